/*
 * Wraps an app bar view inflated elsewhere and holds it as one static instance. init looks up the
 * title, side texts, side icons, centre image and side containers once and applies the Andalus
 * font; screens then fetch the wrapper with getInstance. Each side shows either text or an icon
 * inside a clickable container, and the centre shows either the title or an image. Most methods
 * return this so calls chain, for example
 * getInstance().setTitle(t).setLeftIcon(r).hideRightContainer().
 */
package sa.miladex.taymar.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.adapter.FontAdapter;

public class MainAppBar {


    private View appBar;
    private CustomTextView tvTitle, tvLeft, tvRight;
    private ImageView imgLeft, imgRight, imgInCenter;
    private View leftContainer, rightContainer;
    /**
     * Holds the bar, and through it the view's context, until the next init replaces it.
     */
    private static MainAppBar instance;

    private MainAppBar(View mainAppBar)
    {
        this.appBar=mainAppBar;
        this.tvTitle=mainAppBar.findViewById(R.id.tvTitleHome);
        this.tvLeft=mainAppBar.findViewById(R.id.tvLeftIcon);
        this.tvRight =mainAppBar.findViewById(R.id.tvRightIcon);

        this.imgLeft=mainAppBar.findViewById(R.id.imgLeftIcon);
        this.imgRight =mainAppBar.findViewById(R.id.imgRightIcon);
        this.imgInCenter=mainAppBar.findViewById(R.id.tvIconCenterHome);

        leftContainer=mainAppBar.findViewById(R.id.ivLeftContainer);
        rightContainer=mainAppBar.findViewById(R.id.ivRightContainer);

        FontAdapter.getInstance(mainAppBar.getContext().getApplicationContext()).applyAndalusFont(tvTitle,tvLeft,tvRight);
    }

    public Activity getActivity() {
        // Casts the view's context, so the bar must be inflated with an Activity as its context;
        // any other context throws ClassCastException here.
        return appBar!=null?(Activity) appBar.getContext():null;
    }

    /**
     * Each call builds a new wrapper; references obtained earlier from getInstance keep pointing
     * at the previous view.
     */
    public static void init(View mainAppBar)
    {
        instance = new MainAppBar(mainAppBar);
    }

    /**
     * Returns null until init has been called.
     */
    public static MainAppBar getInstance()
    {
        return instance;

    }

    public View getAppBar() {
        return appBar;

    }



    public CustomTextView getTvLeft() {
        return tvLeft;
    }

    public CustomTextView getTvRight() {
        return tvRight;
    }

    public CustomTextView getTvTitle() {
        return tvTitle;
    }

    public ImageView getImgLeft() {
        return imgLeft;
    }

    public ImageView getImgRight() {
        return imgRight;
    }

    public View getLeftContainer() {
        return leftContainer;
    }

    /**
     * The show and hide methods null-check their view, so a layout lacking that child gives a
     * no-op rather than a crash.
     */
    public MainAppBar showLeftContainer() {
        if(leftContainer!=null)
            leftContainer.setVisibility(View.VISIBLE);

        return this;
    }
    public MainAppBar hideLeftContainer() {
        if(leftContainer!=null)
            leftContainer.setVisibility(View.GONE);

        return this;
    }

    public MainAppBar showRightContainer() {
        if(rightContainer!=null)
            rightContainer.setVisibility(View.VISIBLE);

        return this;
    }
    public MainAppBar hideRightContainer() {
        if(rightContainer!=null)
            rightContainer.setVisibility(View.GONE);

        return this;
    }


    public MainAppBar showLeftIcon() {
        if(imgLeft!=null)
            imgLeft.setVisibility(View.VISIBLE);
        return this;
    }
    public MainAppBar hideLeftIcon() {
        if(imgLeft!=null)
            imgLeft.setVisibility(View.GONE);
        return this;
    }

    public MainAppBar showLeftText() {
        if(tvLeft!=null)
            tvLeft.setVisibility(View.VISIBLE);
        return this;
    }
    public MainAppBar hideLeftText() {
        if(tvLeft!=null)
            tvLeft.setVisibility(View.GONE);
        return this;
    }


    public MainAppBar showRightText() {
        if(tvRight!=null)
            tvRight.setVisibility(View.VISIBLE);
        return this;
    }
    public MainAppBar hideRightText() {
        if(tvRight!=null)
            tvRight.setVisibility(View.GONE);
        return this;
    }


    public MainAppBar showRightIcon() {
        if(imgRight!=null)
            imgRight.setVisibility(View.VISIBLE);
        return this;
    }
    public MainAppBar hideRightIcon() {
        if(imgRight!=null)
            imgRight.setVisibility(View.GONE);
        return this;
    }

    /**
     * Title and centre image are mutually exclusive: setting a title hides the image, and
     * showImageInCenter hides the title. With no title view, nothing changes.
     */
    public MainAppBar setTitle(String title) {
        if(tvTitle!=null) {
            tvTitle.setText(title);

            tvTitle.setVisibility(View.VISIBLE);
            if(imgInCenter!=null)
                imgInCenter.setVisibility(View.GONE);
        }
        return this;
    }

    public MainAppBar showImageInCenter() {
        if(tvTitle!=null)
            tvTitle.setVisibility(View.GONE);
        if(imgInCenter!=null)
            imgInCenter.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * Switches the left side to text mode: the icon is hidden and the text and its container are
     * shown, so a later setLeftIcon reverses it.
     */
    public MainAppBar setLeftText(String title) {
        if(tvLeft!=null)
            tvLeft.setText(title);

        hideLeftIcon();
        showLeftText();
        showLeftContainer();
        return this;
    }

    public MainAppBar setRightText(String title) {
        if(tvRight !=null)
            tvRight.setText(title);


        hideRightIcon();
        showRightText();
        showRightContainer();
        return this;
    }

    public MainAppBar setLeftIcon(int iconResource) {
        if(imgLeft!=null)
            imgLeft.setImageResource(iconResource);

        hideLeftText();
        showLeftIcon();
        showLeftContainer();
        return this;
    }

    /**
     * Mirrors setRightText for an icon resource, hiding the text on that side.
     */
    public MainAppBar setRightIcon(int iconResource) {
        if(imgRight !=null)
            imgRight.setImageResource(iconResource);

        hideRightText();
        showRightIcon();
        showRightContainer();
        return this;
    }

    public View getRightContainer() {
        return rightContainer;
    }

    /**
     * A null listener is ignored, so this cannot clear a listener already set. rightContainer must
     * exist in the layout, since it is used without a null check.
     */
    public MainAppBar setRightClickListener(View.OnClickListener rightClickListener) {
        if(rightClickListener!=null)
        rightContainer.setOnClickListener(rightClickListener);
        return this;
    }

    public MainAppBar setLeftClickListener(View.OnClickListener leftClickListener) {
        if(leftClickListener!=null)
        leftContainer.setOnClickListener(leftClickListener);
        return this;
    }

    public MainAppBar setBackgroundColor(int color) {
        if(appBar!=null)
            appBar.setBackgroundColor(color);
        return this;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the bar stops taking layout space.
     */
    public MainAppBar hide() {
        if(appBar!=null)
           appBar.setVisibility(View.GONE);
        return this;
    }
    public MainAppBar show() {
        if(appBar!=null)
            appBar.setVisibility(View.VISIBLE);
        return this;
    }
}
