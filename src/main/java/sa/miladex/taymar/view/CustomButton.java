/*
 * Button that applies the Andalus font through the FontAdapter singleton in each of its three
 * constructors, so instances built in code and ones inflated from XML both get it. FontAdapter is
 * given the application context, not the caller's.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import sa.miladex.taymar.controller.adapter.FontAdapter;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }
}
