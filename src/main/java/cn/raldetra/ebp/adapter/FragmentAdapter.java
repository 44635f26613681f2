package cn.raldetra.ebp.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pager adapter over a fixed list of fragments, one page each (the main screen's tabs, and the tabbed screens).
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Shows the pages in the pager under a row of tabs: tapping a tab shows its page, and the title of the
     * shown page is orange.
     */
    public static void showTabs(FragmentActivity activity, final ViewPager pager, View[] tabs, final TextView[] titles,
                                Fragment... pages) {
        pager.setAdapter(new FragmentAdapter(activity.getSupportFragmentManager(), new ArrayList<Fragment>(Arrays.asList(pages))));
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }
        ViewPager.SimpleOnPageChangeListener colours = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < titles.length; i++) {
                    titles[i].setTextColor(Color.parseColor(i == position ? "#ff8800" : "#333333"));
                }
            }
        };
        pager.addOnPageChangeListener(colours);
        colours.onPageSelected(0);
    }
}
