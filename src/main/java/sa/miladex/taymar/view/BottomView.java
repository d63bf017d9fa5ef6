/*
 * Builds a bottom tab bar from the bottom_view layout with three visible tabs: main, favourites
 * and account. The orders tab stays in the layout but is hidden. A tap on a tab calls select with
 * the tab's position in itemsList, which highlights that tab, resets the others through
 * deselectAllExcept and reports the position to the listener. The main tab also switches an
 * OfferListFragment between list and map, using its own label as the state. toggleMainButton reads
 * fragments.get(0), so setFragments must supply that fragment before such a tap.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.fragment.OfferListFragment;

public class BottomView extends LinearLayout {

    private RelativeLayout actionMain, actionOrders, actionFavourites, actionAccount;
    /**
     * These indices are static and mutable, so every instance shares them. Each constructor call
     * overwrites them (main 0, favourites 1, account 2), so the values before any BottomView
     * exists differ from the ones select and deselectAllExcept compare against.
     */
    public static int TAB_MAIN_INDEX=0;
    public static int TAB_ORDERS_INDEX=1;
    public static int TAB_FAV_INDEX=2;
    public static int TAB_ACCOUNTS_INDEX=3;

    public List<RelativeLayout> getItemsList() {
        return itemsList;
    }

    /**
     * Replacing the list changes which views select, deselectAllExcept and toggleMainButton act
     * on. The click listeners set in the constructor stay on the original tab views and keep
     * passing their original positions.
     */
    public BottomView setItemsList(List<RelativeLayout> itemsList) {
        this.itemsList = itemsList;
        return this;
    }

    private List<RelativeLayout> itemsList;
    private int lastSelectedPosition=-1;

    public interface OnBottomItemSelectedListener {
        void onBottomItemSelected(int position);
    }
    private View rootView;
    private LayoutInflater inflater;

    private OnBottomItemSelectedListener listener;
    public BottomView(Context context, OnBottomItemSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rootView = inflater.inflate(R.layout.bottom_view, this, true);
        itemsList = new ArrayList<>();

        //get outer rl
        actionMain = rootView.findViewById(R.id.action_map);
        actionOrders = rootView.findViewById(R.id.action_orders);
        actionFavourites = rootView.findViewById(R.id.action_fav);
        actionAccount = rootView.findViewById(R.id.action_account);

        //set title
        ((CustomTextView)actionMain.findViewById(R.id.tvAction)).setText(R.string.list);
        ((ImageView)actionMain.findViewById(R.id.imgAction)).setImageResource(R.drawable.listicon);


        ((CustomTextView)actionOrders.findViewById(R.id.tvAction)).setText(R.string.orders);
        ((CustomTextView)actionFavourites.findViewById(R.id.tvAction)).setText(R.string.favourite);
        ((CustomTextView)actionAccount.findViewById(R.id.tvAction)).setText(R.string.title_account);


        itemsList.add(actionMain);
        // orders tab is hidden, so its index is moved out of range
        actionOrders.setVisibility(View.GONE);
        // Values follow the order in which tabs are added to itemsList below: main first,
        // favourites second, account third.
        TAB_MAIN_INDEX=0;
        TAB_ORDERS_INDEX=100;
        TAB_FAV_INDEX=1;
        TAB_ACCOUNTS_INDEX=2;

        itemsList.add(actionFavourites);
        itemsList.add(actionAccount);


        for(int i=0; i< itemsList.size(); ++i) {
            RelativeLayout item = itemsList.get(i);
            FontAdapter.getInstance(context.getApplicationContext()).applyAndalusFont(item.findViewById(R.id.tvAction));
            // Passes the list position, not a TAB_* constant; the two agree only because of the
            // reassignment above.
            final int finalI = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change icon and mark as selected
                    select(finalI);

                }
            });
        }

        // Highlights main at start-up. The constructor's listener is already set, so it receives
        // -1 here, not 0.
        select(-1);
    }

    /**
     * position is an itemsList index, or -1 for the start-up default, which highlights item 0
     * without changing the list/map mode.
     */
    private void select(int position)
    {
        RelativeLayout itemHolder = null;

        if(position==-1){
            //bydefault select main
            itemHolder =  itemsList.get(0);
        }
        else
        itemHolder =  itemsList.get(position);


            ImageView imgAction = itemHolder.findViewById(R.id.imgAction);
            final CustomTextView tvAction = itemHolder.findViewById(R.id.tvAction);


            tvAction.setTextColor(Color.WHITE);
            itemHolder.findViewById(R.id.imageViewBgBottom).setBackgroundResource(R.drawable.tabbg);

        if(position==-1){
            //bydefault select main
            imgAction.setImageResource(R.drawable.listicon);

        }

        else

        if(position==TAB_MAIN_INDEX)
        {
            // A tap on main flips the mode only while Utilities.currentShownFragment is an
            // OfferListFragment. Otherwise the label stays as it is and only the matching on icon
            // is set from it.
            if( Utilities.currentShownFragment instanceof OfferListFragment) {

                toggleMainButton(true);

            }
            else
            {

                String selection = tvAction.getText().toString();
                if(selection.equals(getResources().getString(R.string.map)))
                    imgAction.setImageResource(R.drawable.mapiconon);
                else
                    imgAction.setImageResource(R.drawable.listicon);


            }
        }

        else {
            if(position==TAB_ORDERS_INDEX)
            imgAction.setImageResource(R.drawable.orderson);
            else if(position==TAB_FAV_INDEX )
                imgAction.setImageResource(R.drawable.favwhite);
            else if(position==TAB_ACCOUNTS_INDEX )
            {
                imgAction.setImageResource(R.drawable.useron);
            }
        }

        lastSelectedPosition = position;

        if(position==-1)
            deselectAllExcept(0);
        else
        deselectAllExcept(position);




        //notify
        if(listener!=null)
            listener.onBottomItemSelected(position);

    }

    /**
     * Resets every other tab to no background, colorPrimaryLight text and its off icon. Main is
     * reset by toggleMainButton(false), which reads fragments, so a tap on favourites or account
     * needs setFragments to have run.
     */
    private void deselectAllExcept(int position)
    {
        for( int i=0; i< itemsList.size();++i)
            if(i!=position)
            {
                //deselect
                RelativeLayout layout = itemsList.get(i);
                layout.findViewById(R.id.imageViewBgBottom).setBackgroundResource(0);


                CustomTextView tv = layout.findViewById(R.id.tvAction);
                ImageView imgAction = layout.findViewById(R.id.imgAction);
                //set color
                tv.setTextColor(getResources().getColor(R.color.colorPrimaryLight));


                if(i==TAB_MAIN_INDEX) {

                    //handle toggle map button separate
                    toggleMainButton(false);
                }
                 else {

                    if(i==TAB_ORDERS_INDEX)
                        imgAction.setImageResource(R.drawable.ordersoff);
                    else if(i==TAB_FAV_INDEX )
                        imgAction.setImageResource(R.drawable.favon);
                    else if(i==TAB_ACCOUNTS_INDEX )
                        imgAction.setImageResource(R.drawable.useroff);
                }

            }
    }

    /*
    Select=> Map->List , List->Map
    Deselect=> keeps the label, shows the matching off icon
     */
    private void toggleMainButton(boolean select) {
       final RelativeLayout layout = itemsList.get(0);

       final ImageView imgAction = layout.findViewById(R.id.imgAction);
       final CustomTextView tvAction = layout.findViewById(R.id.tvAction);


        if (!select) {
            layout.findViewById(R.id.imageViewBgBottom).setBackgroundResource(0);

            if(tvAction.getText().toString().equals(getResources().getString(R.string.map)))
            imgAction.setImageResource(R.drawable.mapiconoff);
            else
                imgAction.setImageResource(R.drawable.listiconoff);
        }
        else
        {
            layout.findViewById(R.id.imageViewBgBottom).setBackgroundResource(R.drawable.tabbg);

            if(tvAction.getText().toString().equals(getResources().getString(R.string.map))) {
                tvAction.setText(R.string.list);
                imgAction.setImageResource(R.drawable.listicon);
            }
            else {
                tvAction.setText(R.string.map);
                imgAction.setImageResource(R.drawable.mapiconon);
            }
        }



        // Runs on both select and deselect, so the fragment view always follows the label: label
        // 'map' gives LIST, any other label gives MAP. Example: a select with label 'list' turns
        // it into 'map', so LIST is applied; on deselect the label is kept and the same view is
        // applied again.
        if(tvAction.getText().toString().equals(getResources().getString(R.string.map))) {
            //in list mode
            ((OfferListFragment)fragments.get(0)).setView(OfferListFragment.LIST);
        }
        else {
            //in map mode

            ((OfferListFragment)fragments.get(0)).setView(OfferListFragment.MAP);
        }


    }


    /**
     * Replaces the listener given to the constructor and returns this for chaining. The start-up
     * -1 notification has already gone to the earlier listener.
     */
    public BottomView setItemSelectedListener(OnBottomItemSelectedListener listener)
    {
        this.listener=listener;
        return this;
    }

    /**
     * Element 0 must be an OfferListFragment because toggleMainButton casts it. Another type
     * throws ClassCastException, and an empty list throws IndexOutOfBoundsException.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }



    private List<Fragment> fragments;


}
