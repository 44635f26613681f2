package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Carousel adapter for the find page, like ViewpagerAdapter but with exactly one page per view:
 * FindFragment uses the page index directly as an index into its views and dots.
 */
public class FindViewpagerAdapter extends PagerAdapter {

    private ArrayList<View> items = new ArrayList<View>();

    /** The arguments match ViewpagerAdapter's; pages are added to the container the pager gives. */
    public FindViewpagerAdapter(Context cx, ViewPager pager) {
    }

    public void change(ArrayList<View> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = items.get(position);
        // A View can have only one parent, so it is detached before being added again.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
