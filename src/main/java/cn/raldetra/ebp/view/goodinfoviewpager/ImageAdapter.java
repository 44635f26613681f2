package cn.raldetra.ebp.view.goodinfoviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager adapter over a list of ImageViews, one page each (the product photos). Like
 * HdViewpagerImageAdapter, each ImageView is its own page object and is detached from any old
 * parent before it is added again.
 */
public class ImageAdapter extends PagerAdapter {

    private ArrayList<ImageView> viewlist;

    public ImageAdapter(ArrayList<ImageView> views) {
        viewlist = views;
    }

    @Override
    public int getCount() {
        return viewlist.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = viewlist.get(position % viewlist.size());
        ViewParent vp = iv.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(iv);
        }
        container.addView(iv);
        return iv;
    }
}
