/*
 * Supplies rows for a list of Good items from the shop_item layout. It caches the layout's views
 * in a HoldView on first inflation and reads them back from the tag on reuse. Each call sets a
 * one-second fade-in on the row before returning it. The ImageDownLoader is created with the
 * adapter, and the holder is a field reset on every call.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.util.ImageDownLoader;

import java.util.List;

public class ShopAdapter extends MyBaseAdapter<Good> {
	private ImageDownLoader loader;

	private HoldView holdView;

	public ShopAdapter(List<Good> mList, Context context) {
		super(mList, context);
		loader = new ImageDownLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cleared first so that the null check below can tell a fresh inflation from a recycled
		// row.
		holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = mInflater.inflate(R.layout.shop_item, null);
			holdView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holdView.tv_activity = (TextView) convertView
					.findViewById(R.id.tv_activity);
			holdView.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
			holdView.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holdView.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			holdView.bt_short = (Button) convertView.findViewById(R.id.bt_short);
			holdView.bt_more = (Button) convertView.findViewById(R.id.bt_more);
			holdView.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(holdView);
		}
		if (holdView == null) {
			holdView = (HoldView) convertView.getTag();
		}
		// Alpha goes from 0.1 to 1.0 over 1000 ms, and fill-after keeps the row fully opaque once
		// the animation ends. A new animation object is set on each call.
		final AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(1000);
		alpha.setFillAfter(true);
		convertView.setAnimation(alpha);
		return convertView;
	}

	private class HoldView {
		ImageView iv_img;
		TextView tv_activity;
		TextView tv_good;
		TextView tv_price;
		TextView tv_detail;
		TextView tv_number;
		Button bt_short;
		Button bt_more;
	}

}
