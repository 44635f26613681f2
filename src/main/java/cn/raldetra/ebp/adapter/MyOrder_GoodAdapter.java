/*
 * Binds the goods of an order into rows, each showing the title, the ordered quantity with its
 * unit and amount, and the real quantity with its unit and amount. Each amount is the quantity
 * times the goods price, rounded to two decimals by df and parsed back to a double before it is
 * shown.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.MyOrder_Good;
import cn.raldetra.ebp.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * @category	……我的订单……
 *
 */
public class MyOrder_GoodAdapter extends MyBaseAdapter<MyOrder_Good> {

	
	/**
	 * Reset on every getView and filled from a new holder or the view's tag.
	 */
	HoldView holdview;
	/**
	 * Rounds to two decimals and keeps at least one integer digit, with a '.' in any locale so
	 * that the text parses back.
	 */
	private DecimalFormat df=   new DecimalFormat( "######0.00", new DecimalFormatSymbols(Locale.US));
	
	public MyOrder_GoodAdapter(List<MyOrder_Good> list, Context context) {
		super(list, context);
	}
	
	public class HoldView{
		TextView tv_good_name,tv_order_number,tv_order_amount,tv_final_number,tv_final_amount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holdview=null;
		if(null==convertView){
			convertView=mInflater.inflate(R.layout.item_order_details, null);
			holdview=new HoldView();
			holdview.tv_good_name=(TextView) convertView.findViewById(R.id.tv_good_name);
			holdview.tv_order_number=(TextView) convertView.findViewById(R.id.tv_order_number);
			holdview.tv_order_amount=(TextView) convertView.findViewById(R.id.tv_order_amount);
			holdview.tv_final_number=(TextView) convertView.findViewById(R.id.tv_final_number);
			holdview.tv_final_amount=(TextView) convertView.findViewById(R.id.tv_final_amount);
			convertView.setTag(holdview);
		}
		if(holdview==null){
			holdview=(HoldView) convertView.getTag();
		}
		MyOrder_Good node=this.getItem(position);
		
		if (!StringUtil.isEmpty(node.getGoods_title())) {
			holdview.tv_good_name.setText(node.getGoods_title());
		}
		if (!StringUtil.isEmpty(node.getQuantity())&&!StringUtil.isEmpty(node.getGoods_unit())) {
			// Quantity and unit are joined directly, e.g. "2" and "kg" give "2kg".
			holdview.tv_order_number.setText(node.getQuantity()+""+node.getGoods_unit());
		}
		if (!StringUtil.isEmpty(node.getQuantity())&&!StringUtil.isEmpty(node.getGoods_price())) {
			double n=Double.parseDouble(node.getQuantity());
			double p=Double.parseDouble(node.getGoods_price());
			double m=n*p;
			// Parsing the formatted text back drops trailing zeros, e.g. 3 × 0.1 =
			// 0.30000000000000004 formats as "0.30" and shows "￥0.3".
			m=Double.parseDouble(df.format(m));
			holdview.tv_order_amount.setText("￥"+m);
		}
		if (!StringUtil.isEmpty(node.getReal_qty())&&!StringUtil.isEmpty(node.getGoods_unit())) {
			holdview.tv_final_number.setText(node.getReal_qty()+""+node.getGoods_unit());
		}
		
		// Same computation as the ordered amount, using real_qty in place of quantity with the
		// same unit price.
		if (!StringUtil.isEmpty(node.getReal_qty())&&!StringUtil.isEmpty(node.getGoods_price())) {
			double n=Double.parseDouble(node.getReal_qty());
			double p=Double.parseDouble(node.getGoods_price());
			double m=n*p;
			m=Double.parseDouble(df.format(m));
			holdview.tv_final_amount.setText("￥"+m);
		}
		return convertView;
	}

}
