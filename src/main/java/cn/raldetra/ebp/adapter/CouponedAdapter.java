/*
 * Binds claimed coupons to rows, showing the name, the low amount in 元, a "spend at least" line
 * built from the money value, and the end date cut to its date part. Rows are reused through a
 * HoldView tag, and each text is set only when its value is present.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

/**
 * 已领代金券
 */

public class CouponedAdapter extends MyBaseAdapter<Coupon> {
	/**
	 * Kept as a field but reset at the start of each getView, so it never carries over between
	 * rows.
	 */
	HoldView holdview;

	public CouponedAdapter(List<Coupon> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取元素
		holdview = null;
		if (convertView == null) {
			// 2.映射布局文件
			convertView = mInflater.inflate(R.layout.item_coupon_g, null);
			// 3.创建ViewHoder,缓存映射好的布局文件
			holdview = new HoldView();
			// 4.获取布局文件中的字控件
			holdview.tv_coupon_use = (TextView) convertView.findViewById(R.id.tv_coupon_use);
			holdview.tv_coupon_lowmoney = (TextView) convertView.findViewById(R.id.tv_coupon_lowmoney);
			holdview.tv_coupon_money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
			holdview.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);

			convertView.setTag(holdview);
		}
		// 2.获取布局文件中的子控件，并设置相应的数据
		if (holdview == null) {
			// Recycled rows skip the findViewById lookups by taking the cached holder from the
			// tag.
			holdview = (HoldView) convertView.getTag();
		}

		Coupon node = getItem(position);
		if (!StringUtil.isEmpty(node.getCardName())) {
			holdview.tv_coupon_use.setText(node.getCardName() + "");
		}
		// Values are shown as given with a 元 suffix. No rounding or formatting is applied.
		if (!StringUtil.isEmpty(node.getLowMoney() + "")) {
			holdview.tv_coupon_lowmoney.setText(node.getLowMoney() + "元");
		}
		if (!StringUtil.isEmpty(node.getMoney() + "")) {
			holdview.tv_coupon_money.setText("满" + node.getMoney() + "元使用");
		}

		// Keeps up to three characters past the last '-' of the end time, which turns "yyyy-MM-dd
		// HH:mm:ss" into "yyyy-MM-dd"; no end time gives "".
		String date = StringUtil.isEmpty(node.getEndTime()) ? "" : node.getEndTime().substring(0, node.getEndTime().lastIndexOf("-") + 3);
		Log.i("ebp", "有效期至：" + date);

		// With no end time the date text is left untouched, so a recycled row can still show
		// another coupon's date.
		if (!StringUtil.isEmpty(node.getEndTime())) {
			holdview.tv_coupon_time.setText(date);
		}
		return convertView;
	}

	public class HoldView {
		TextView tv_coupon_use, tv_coupon_lowmoney, tv_coupon_money, tv_coupon_time;
	}
}
