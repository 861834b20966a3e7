package com.mironor.quinielacaliente.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mironor.quinielacaliente.R;

import java.util.ArrayList;

/**
 * \file IntroPagerAdapter.java
 * \brief Class to represent the Intro pager adapter.
 *
 * File name: IntroPagerAdapter.java
 * Description: Class to represent the Intro pager adapter.
 */

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    // Array list to hold each of the intro fragments.
    ArrayList<Fragment> mIntroFragments = new ArrayList<>();

    /**
     * Constructor.
     * @param fm Fragment manager.
     */
    public IntroPagerAdapter(FragmentManager fm) {
        // The three pages are created once, in display order. Index 0 uses the *_1 resources,
        // index 1 the *_2 resources, and index 2 the *_3 resources.
        super(fm);

        // Add the intros views.
        mIntroFragments.add(IntroFragment.newInstance(R.drawable.ic_intro_1, R.string.intro_title_1,
                R.string.intro_description_1));
        mIntroFragments.add(IntroFragment.newInstance(R.drawable.ic_intro_2, R.string.intro_title_2,
                R.string.intro_description_2));
        mIntroFragments.add(IntroFragment.newInstance(R.drawable.ic_intro_3, R.string.intro_title_3,
                R.string.intro_description_3));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, not a new one. IntroActivity.onPageSelected depends on
        // getting the same fragment the pager holds.
        return mIntroFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored from saved state replace the stored ones, so getItem returns what the
        // pager shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mIntroFragments.set(position, fragment);
        return fragment;
    }

    /**
     * The last index, size - 1, is where IntroActivity shows the start button.
     */
    @Override
    public int getCount() {
        // Number of intro fragments.
        return mIntroFragments.size();
    }
}
