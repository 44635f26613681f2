/*
 * Drives an endlessly scrolling ViewPager carousel over a list of views supplied through change.
 * getCount reports Integer.MAX_VALUE, and instantiateItem maps any page position onto the list by
 * modulo. It detaches the view from its old parent before adding it to the pager. destroyItem
 * removes nothing, so views stay attached until they are reused.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @category 轮播图Adapter
 * 
 */

public class ViewpagerAdapter extends PagerAdapter {
	/** 上下文对象 */
	private Context mContext;
	private List<Bitmap> mPaths;

	private ViewPager viewPager;
	private ArrayList<View> itemss = new ArrayList<View>();

	public ViewpagerAdapter(Context cx, ViewPager pager) {
		this.mContext = cx;
		this.viewPager = pager;
	}

	public void change(ArrayList<View> items) {
		this.itemss = items;
	}

	@Override
	public int getCount() {
		// The huge page count lets swiping go on practically without end while the views are
		// reused.
		return Integer.MAX_VALUE;
	}

	/**
	 * 判断出去的view是否等于进来的view 如果为true直接复用
	 */

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (obj);
	}

	/**
	 * 添加position对应的view, 先从原来的父容器中移除
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with three views, position 7 gives index 1. change must supply a non-empty list
		// before pages are created, since the modulo throws ArithmeticException with zero views.
		int index = position % itemss.size();
		View layout = itemss.get(index);
		ViewGroup parent = (ViewGroup) layout.getParent();
		// A view can have only one parent, so it is removed before being added again; this is how
		// one view serves many positions.
		if (parent != null) {
			container.removeView(itemss.get(index));
		}
		viewPager.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

}
