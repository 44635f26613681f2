/*
 * Shows each ordered Good as a row with its name, its quantity followed by its unit, and a line
 * total of price times quantity. The total is formatted to two decimals with a yuan sign. Rows are
 * reused through the HoldView tag, and the quantity passes through the nmb field from the number
 * step to the price step.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单商品adapter
 * 
 */
public class SubmitOrder_GoodAdapter extends MyBaseAdapter<Good> {

	HoldView holdview;
	private String nmb;
	/**
	 * Always prints two decimals and at least one integer digit, e.g. 3.5 becomes "3.50" and 0.456
	 * becomes "0.46".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	
	public SubmitOrder_GoodAdapter(List<Good> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holdview = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods, null);
			holdview = new HoldView();
			holdview.tv_sumber_good_name = (TextView) convertView
					.findViewById(R.id.tv_sumber_good_name);
			holdview.tv_sumber_number = (TextView) convertView
					.findViewById(R.id.tv_sumber_number);
			holdview.tv_sumber_price = (TextView) convertView
					.findViewById(R.id.tv_sumber_price);
			convertView.setTag(holdview);
		} else {
			holdview = (HoldView) convertView.getTag();
		}
		Good node = getItem(position);
		if(!StringUtil.isEmpty(node.getProductnum())){
			nmb = node.getProductnum();
			// Quantity and unit are joined with no space, e.g. "3" and "kg" give "3kg".
			holdview.tv_sumber_number.setText(new StringBuilder().append(node.getProductnum()).append(node.getUnit()).toString());
		}
		if(!StringUtil.isEmpty(node.getProductname())){
			holdview.tv_sumber_good_name.setText(node.getProductname());
		}
		// Runs only when the quantity check above also passed, so nmb holds this item's quantity.
		// Example: price "2.5" and quantity "3" give 7.5, shown as ￥7.50. Text that
		// Double.parseDouble cannot read throws NumberFormatException.
		if(!StringUtil.isEmpty(node.getPrice())&&!StringUtil.isEmpty(node.getProductnum())){
			double price = Double.parseDouble(node.getPrice());
			double nmbTemp =Double.parseDouble(nmb);
			double countPrice = price*nmbTemp;
			holdview.tv_sumber_price.setText("￥"+df.format(countPrice));
		}
		return convertView;
	}

	private class HoldView {
		TextView tv_sumber_good_name;
		TextView tv_sumber_number;
		TextView tv_sumber_price;

	}

}
