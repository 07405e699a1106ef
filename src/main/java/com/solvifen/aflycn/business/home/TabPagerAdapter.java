package com.solvifen.aflycn.business.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.h;

import java.util.List;

public class TabPagerAdapter extends h {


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
     * @see h#a(int)
     */
    @Override
    public Fragment a(int position) {

        return fragments.get(position);
    }

    /**
     * @see h#getCount()
     */
    @Override
    public int getCount() {

        return (fragments != null && !fragments.isEmpty() ? fragments.size() : 0);
    }


}
