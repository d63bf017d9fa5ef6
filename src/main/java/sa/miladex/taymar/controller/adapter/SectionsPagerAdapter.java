/*
 * Serves a fixed list of ready-made image pages and attaches the tap listener as each page is
 * handed to the pager.
 */
package sa.miladex.taymar.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.fragment.ImageFragment;

/**
 * Pages of images, one ImageFragment each; a tap on a page reaches the given listener.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<ImageFragment> fragments;
    private final OnListInteractionListener listener;

    public SectionsPagerAdapter(FragmentManager fm, List<ImageFragment> fragments, OnListInteractionListener listener) {
        super(fm);
        this.fragments = fragments;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = fragments.get(position);
        // setListener returns the same fragment, so its result is returned directly; with no
        // listener the page is returned as it was built.
        return listener != null ? fragment.setListener(listener) : fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the list as given, so an empty list gives a pager with no pages.
        return fragments.size();
    }
}
