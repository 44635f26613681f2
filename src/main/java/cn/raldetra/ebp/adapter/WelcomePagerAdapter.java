/*
 * Shows a fixed list of views as ViewPager pages, adding each view to the pager's container when
 * its page is created and removing it when the page is destroyed.
 */
package cn.raldetra.ebp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of views, one page each (the welcome guide pages).
 */
public class WelcomePagerAdapter extends PagerAdapter {

    private List<View> views;

    public WelcomePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the view itself as the page key, so identity is enough to match
        // them.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // addView throws if the view still has a parent, so it relies on destroyItem having
        // removed it before the page is created again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
