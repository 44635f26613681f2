/*
 * Binds Coupon items to voucher rows: name, amounts and colours chosen by card type, a usage-scope
 * line, the end date, and an expiry marker. The marker compares the end date with today, with both
 * parsed through the same yyyy-MM-dd format, and it shows when they are at most one whole day
 * apart in either direction. Rows are recycled through a HoldView tag kept in a field that is
 * reset on each call.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 代金券
 */

public class CouponAdapter extends MyBaseAdapter<Coupon> {
	HoldView holdview;

	public CouponAdapter(List<Coupon> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取元素
		holdview = null;
		if (convertView == null) {
			// 2.映射布局文件
			convertView = mInflater.inflate(R.layout.item_coupon, null);
			// 3.创建ViewHoder,缓存映射好的布局文件
			holdview = new HoldView();
			// 4.获取布局文件中的字控件
			holdview.tv_coupon_none = (TextView) convertView.findViewById(R.id.tv_coupon_none);
			holdview.tv_lowmoney = (TextView) convertView.findViewById(R.id.tv_lowmoney);
			holdview.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holdview.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holdview.iv_outdate = (ImageView) convertView.findViewById(R.id.iv_outdate);
			holdview.tv_where = (TextView) convertView.findViewById(R.id.user_where);

			convertView.setTag(holdview);
		}
		// 2.获取布局文件中的子控件，并设置相应的数据
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}

		Coupon node = getItem(position);
		if (!StringUtil.isEmpty(node.getCardName())) {
			holdview.tv_coupon_none.setText(node.getCardName() + "");
		}
		// Type "0" shows the low amount plus a "spend at least" line in orange. Type "1" shows the
		// same money value in both texts in teal. Any other type leaves both texts as the recycled
		// row had them.
		if (node.getCardType().equals("0")) { //普通券
			if (!StringUtil.isEmpty(node.getLowMoney() + "")) {
				holdview.tv_lowmoney.setText(node.getLowMoney() + "元");
				holdview.tv_lowmoney.setTextColor(Color.parseColor("#FF8800"));
			}
			if (!StringUtil.isEmpty(node.getMoney() + "")) {
				holdview.tv_money.setText("满" + node.getMoney() + "元使用");
				holdview.tv_money.setTextColor(Color.parseColor("#FF8800"));
			}
			holdview.tv_coupon_none.setBackgroundResource(R.drawable.shape_textview);
		}else if(node.getCardType().equals("1")){ //抵价券
			holdview.tv_coupon_none.setBackgroundResource(R.drawable.shape_textview_dj);
			if (!StringUtil.isEmpty(node.getMoney() + "")) {
				holdview.tv_lowmoney.setText(node.getMoney() + "元");
				holdview.tv_money.setText("最多可抵" + node.getMoney() + "元");
				holdview.tv_lowmoney.setTextColor(Color.parseColor("#33cbcc"));
				holdview.tv_money.setTextColor(Color.parseColor("#33cbcc"));
			}
		}
		
		// A useType of 0 means every category. Any other value names the allowed scope from
		// getUseWhere.
		if(node.getUseType()!=0){
			holdview.tv_where.setText("仅限于" + node.getUseWhere());
		}else{
			holdview.tv_where.setText("全品类可使用");
		}
		
		// Trims the end time to "yyyy-MM-dd" so it matches the pattern parsed below; no end time gives "".
		String date = StringUtil.isEmpty(node.getEndTime()) ? "" : node.getEndTime().substring(0, node.getEndTime().lastIndexOf("-") + 3);
		Log.i("ebp", "有效期至：" + date);
		
		
		// Formatting today and parsing it back drops the time of day, so both dates are midnight
		// and the difference counts whole calendar days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(new Date());
		Log.i("ebp", "系统当前时间：" + time);
		
		try {
			// 离有效期不超过一天时显示即将过期标记
		    java.util.Date d1 = sdf.parse(date);
			java.util.Date d2 = sdf.parse(time);
			// Integer division truncates. An end date two days ahead gives 2 and hides the marker,
			// while tomorrow or yesterday gives 1 and shows it. Because of abs, an end date three
			// days past also hides it.
			if (Math.abs((d1.getTime() - d2.getTime()) / 86400000L) > 1) {
				holdview.iv_outdate.setVisibility(View.GONE);
			}else if(Math.abs((d1.getTime() - d2.getTime()) / 86400000L) <= 1){
				holdview.iv_outdate.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// An empty date makes parse throw, so the marker keeps whatever visibility the
			// recycled row last had.
			e.printStackTrace();
		}

		// Without an end time the date text is not updated and may show a previous item's date.
		if (!StringUtil.isEmpty(node.getEndTime())) {
			holdview.tv_date.setText(date);
		}
		return convertView;
	}

	public class HoldView {
		TextView tv_coupon_none, tv_lowmoney, tv_money, tv_date,tv_where;
		ImageView iv_outdate;
	}
}
