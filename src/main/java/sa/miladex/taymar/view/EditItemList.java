/*
 * Compound form row: every constructor inflates edit_item_list into this RelativeLayout and keeps
 * references to its edit field, hint label, arrow image and bottom divider. Callers then set text,
 * hint, row type, divider visibility and length limit through the methods here, and read the
 * entered text back with getText.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sa.miladex.taymar.R;

public class EditItemList extends RelativeLayout {


    public static final int TYPE_TEXT =0;
    public static final int TYPE_TEXT_IMAGE =1;
    private CustomEditText editText; //et for displaying text
    private View bottomDivider; // horizontal line
    private TextView txt_hint;
    private ImageView imgArrow;

    public EditItemList(Context context) {
        super(context);
        init(context);
    }



    public EditItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditItemList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Callable only on API 21 and later, matching the four-argument RelativeLayout constructor it
     * delegates to.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EditItemList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attached to this view, so the findViewById calls below search the inflated children
        // directly.
        LayoutInflater.from(context).inflate(R.layout.edit_item_list,this,true);
        editText=findViewById(R.id.editItem_et_itemTitle);
        imgArrow=findViewById(R.id.editItem_img_Arrow);
        bottomDivider=findViewById(R.id.editItem_bottomDivider);
        txt_hint=findViewById(R.id.editItem_txt_hint);

    }


    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        txt_hint.setText(hint);
    }
    public void setHint(@StringRes int hint) {
        txt_hint.setText(getContext().getString(hint));
    }



    public String getText() {
        return editText.getText().toString();
    }

    /*
    TYPE_TEXT- only text is shown without image
    TYPE_TEXT_IMAGE-image is also shown
     */
    public void setType(int type)
    {
        // Any value other than the two constants leaves the arrow's visibility as it was.
        if(type==TYPE_TEXT)
            imgArrow.setVisibility(View.GONE);
        else if(type==TYPE_TEXT_IMAGE)
            imgArrow.setVisibility(View.VISIBLE);

    }
    public void showHideBottomDivider(boolean show)
    {
        if(show)
            bottomDivider.setVisibility(View.VISIBLE);
        else
            bottomDivider.setVisibility(View.GONE);

    }

    public void setMaxLengthOnEditText(int max)
    {
         // setFilters replaces every filter already on the field with this one. For example, with
         // max 10, input beyond ten characters is cut off.
         editText.setFilters(new InputFilter[] {
                 new InputFilter.LengthFilter(max)});

    }
}
