package com.solvifen.aflycn.business.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {


    /**
     * The fragments list
     */
    private List<Fragment> fragments;


    /**
     * Constructor of <code>TabPagerAdapter</code>.
     *
     * @param fragments the <code>Fragment<code> list
     * @param fm the {@link FragmentManager}
     */
    public TabPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);

        this.fragments = fragments;
    }

    /**
     * @see FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

    /**
     * @see FragmentPagerAdapter#getCount()
     */
    @Override
    public int getCount() {

        return (fragments != null && !fragments.isEmpty() ? fragments.size() : 0);
    }


}
