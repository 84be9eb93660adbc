/*
 * Feeds a ViewPager an effectively endless run of pages that cycle through three fragments,
 * building a fresh fragment for each position the pager asks for.
 */
package com.obbero.helpbuild.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbero.helpbuild.view.main.MainOneFragment;
import com.obbero.helpbuild.view.main.MainThreeFragment;
import com.obbero.helpbuild.view.main.MainTwoFragment;

import java.util.ArrayList;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter{

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
		// Positions wrap modulo 3: position 7 gives 7 % 3 = 1, so it gets a MainTwoFragment.
		switch (position % 3) {
		case 0:
			fragment = new MainOneFragment();
			break;
		case 1:
			fragment = new MainTwoFragment();
			break;
		case 2:
			fragment = new MainThreeFragment();
			break;
		}
		return fragment;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
    
    @Override
    public int getItemPosition(Object object) {
    	// POSITION_NONE tells the ViewPager that every item is gone, so notifyDataSetChanged makes
    	// it destroy and re-add each page.
    	return POSITION_NONE;
	}
}
