package sa.miladex.taymar.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Shows count pages; the given fragments fill the last pages and the pages before them are blank.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private final int count;
    private final List<Fragment> fragments;

    public IntroPagerAdapter(FragmentManager fm, int count, List<Fragment> fragments) {
        super(fm);
        this.count = count;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        int index = position - (count - fragments.size());
        return index >= 0 ? fragments.get(index) : new Fragment();
    }

    @Override
    public int getCount() {
        return count;
    }
}
