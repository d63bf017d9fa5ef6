/*
 * Text view that applies the Andalus font via FontAdapter in each constructor, covering code and
 * XML creation alike. BottomView, CitiesList and MainAppBar look up their labels as this type, so
 * those layouts must declare it.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import sa.miladex.taymar.controller.adapter.FontAdapter;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(this);
    }
}
