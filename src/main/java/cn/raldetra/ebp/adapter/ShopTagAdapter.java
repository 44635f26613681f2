/*
 * Lists ShopTag categories, showing each title and its cate_id. The row at selectIndex gets orange
 * text and a visible indicator image, and every other row gets dark grey text and a hidden
 * indicator. selectIndex is a public field read on each getView, so callers change it and refresh
 * the list for the highlight to move.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.ShopTag;

import java.util.List;

public class ShopTagAdapter extends MyBaseAdapter<ShopTag> {

	/**
	 * 选中的item 商店进来时默认为第一个热推选中 -1时表示为啥都不需要选中
	 */
	public int selectIndex;

	HoldView holdview;
	/** 商品类型 */
	private String commodityType;

	public ShopTagAdapter(String commodityType, List<ShopTag> list,
			Context context) {
		super(list, context);
		this.commodityType =commodityType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holdview = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tag, null);
			holdview = new HoldView();
			holdview.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_tag);
			holdview.tv_id = (TextView) convertView
					.findViewById(R.id.tv_id);
			holdview.iv_tag = (ImageView) convertView
					.findViewById(R.id.iv_tag);
			convertView.setTag(holdview);
		} else {
			holdview = (HoldView) convertView.getTag();
		}
		// Both branches set colour and visibility because a recycled row may carry the other
		// state. selectIndex starts at 0, so the first row is highlighted until it is changed, and
		// with -1 no position matches.
		if (selectIndex == position) {
			holdview.tv_tag.setTextColor(Color.parseColor("#ff8800"));
			holdview.iv_tag.setVisibility(View.VISIBLE);
		} else {
			holdview.tv_tag.setTextColor(Color.parseColor("#333333"));
			holdview.iv_tag.setVisibility(View.GONE);
		}
		ShopTag node = getItem(position);
		holdview.tv_tag.setText(node.getTitle());
		holdview.tv_id.setText(node.getCate_id());
		return convertView;
	}

	public class HoldView {
		TextView tv_tag;
		TextView tv_id;
		ImageView iv_tag;

	}

}
