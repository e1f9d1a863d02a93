/*
 * Supplies a three-page intro pager: position 1 gives the about page, 2 the menu page, and every
 * other position the map page, each created fresh when the pager asks.
 */
package lv.cube.daba.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import lv.cube.daba.fragment.IntroAboutFragment;
import lv.cube.daba.fragment.IntroMapFragment;
import lv.cube.daba.fragment.IntroMenuFragment;

public class IntroAdapter extends FragmentStatePagerAdapter {

    public IntroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        switch (position) {
            case 1:
                f = new IntroAboutFragment();
                break;
            case 2:
                f = new IntroMenuFragment();
                break;
            // Position 0, and any position outside 1 and 2, falls through to the map page.
            default:
                f = new IntroMapFragment();
                break;
        }

        return f;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
