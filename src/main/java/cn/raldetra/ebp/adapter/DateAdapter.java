/*
 * Backs a grid with one page of Activity items. The constructor copies only that page's slice of
 * the full list, and getView shows each title and loads its icon with Picasso. Icon paths without
 * "http" get a fixed image host prepended, and rows are recycled through a HoldView tag.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.entity.Activity;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页适配器
 * 
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private ImageDownLoader loader;
	private HoldView holdview;
	private List<Activity> lstDate;
	private String url;
	/**
	 * Number of items per page, used to compute the slice bounds.
	 */
	public static final int SIZE = 10;

	public DateAdapter(Context mContext, List<Activity> list, int page) {
		this.context = mContext;
		loader = new ImageDownLoader(context);
		lstDate = new ArrayList<Activity>();
		// 只取当前页的数据
		int begin = page * SIZE;
		int end = begin + SIZE;
		for (int i = begin; i < list.size() && i < end; i++) {
			lstDate.add(list.get(i));
		}
	}

	public int getCount() {
		return lstDate.size();
	}

	public Object getItem(int position) {
		return lstDate.get(position);
	}

	/**
	 * Ids are just positions within the page slice.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		holdview = null;
		// Cleared per call, because otherwise an item with no icon would reuse the previous row's
		// URL and load that image.
		url = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main_gridview, null);
			// 3.创建ViewHoder,缓存映射好的布局文件
			holdview = new HoldView();
			// 4.获取布局文件中的字控件
			holdview.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);
			holdview.iv_item = (ImageCircleView) convertView.findViewById(R.id.iv_item);
			convertView.setTag(holdview);
		}
		// 2.设置相应的数据
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}

		if (!StringUtil.isEmpty(lstDate.get(position).getTitle())) {
			holdview.tv_activity_name.setText(lstDate.get(position).getTitle());
		}

		if (!StringUtil.isEmpty(lstDate.get(position).getIco_url())) {
			// Matches "http" anywhere in the path, not only as a prefix. Anything without it is
			// treated as relative to the image host.
			if (lstDate.get(position).getIco_url().indexOf("http") != -1) {
				url = lstDate.get(position).getIco_url();
			} else {
				url = "http://image.shop.example" + lstDate.get(position).getIco_url();

			}

		}

		if (!StringUtil.isEmpty(url)) {
			Picasso.with(context).load(url).into(holdview.iv_item);
		}

		return convertView;
	}

	public class HoldView {
		TextView tv_activity_name;
		ImageCircleView iv_item;

	}
}
