/*
 * Binds orders into rows showing the order number, shop logo, shop name, time, goods count and a
 * price chosen from the status and amounts. The logo is taken from the ImageDownLoader cache when
 * present. Otherwise it is loaded asynchronously, and the callback sets it on the captured holder
 * and has the list rebind its rows.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.MyOrder;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

/**
 * @category	……我的订单……
 *
 */
public class MyOrderAdapter extends MyBaseAdapter<MyOrder>{

	
	/**
	 * These fields are shared across getView calls and reset at the start of each.
	 */
	HoldView holdview;
	String url;
	double price=0;
	
	ImageDownLoader loader ;
	
	public MyOrderAdapter(List<MyOrder> list, Context context) {
		super(list, context);
		loader=new ImageDownLoader( context);
	}
	
	public class HoldView{
		TextView tv_order_id,tv_shop_name,tv_time,tv_number,tv_price;
		ImageView iv_logo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holdview=null;
		// Cleared so that an order with no logo does not reuse the previous row's URL.
		url=null;
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.item_order, null);
			holdview=new HoldView();
			holdview.tv_order_id=(TextView) convertView.findViewById(R.id.tv_order_id);
			holdview.iv_logo=(ImageView) convertView.findViewById(R.id.iv_logo);
			holdview.tv_shop_name=(TextView) convertView.findViewById(R.id.tv_shop_name);
			holdview.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holdview.tv_number=(TextView) convertView.findViewById(R.id.tv_number);
			holdview.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holdview);
		}
		
		if (holdview==null) {
			holdview=(HoldView) convertView.getTag();
		}
		MyOrder node=this.getItem(position);
		
		if (!StringUtil.isEmpty(node.getOrder_no())) {
			holdview.tv_order_id.setText(node.getOrder_no());
		}
		
		if (!StringUtil.isEmpty(node.getShoplogo())) {
			// Any logo containing "http" is used as is; otherwise it is appended to a fixed image
			// host prefix.
			if (node.getShoplogo().indexOf("http")!=-1) {
				url=node.getShoplogo();
			} else {
				url="http://image.mall.example"+node.getShoplogo();
			}
		}
		
		if (!StringUtil.isEmpty(url)) {
			
			// A cache hit sets the bitmap at once and skips the download.
			Bitmap bitmap=loader.getBitmapCache(url);
			if (bitmap!=null) {
				holdview.iv_logo.setImageBitmap(bitmap);
			}else{
				// Copied into a final local because the callback runs later, after the holdview
				// field may point at another row.
				final HoldView holder=holdview;
				loader.loadImage(url, 150, 300, new ImageDownLoader.AsyncImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap) {
						holder.iv_logo.setImageBitmap(bitmap);
						// Rebinding visible rows lets them pick the bitmap from the cache.
						MyOrderAdapter.this.notifyDataSetChanged();
					}
				});
			}
			holdview.iv_logo.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		if (!StringUtil.isEmpty(node.getShopname())) {
			holdview.tv_shop_name.setText(node.getShopname()+"");
		}
		
		if (!StringUtil.isEmpty(node.getAdd_time())) {
			holdview.tv_time.setText(node.getAdd_time());
		}
		
		if (node.getGoods()!=null) {
			// Counts entries in the goods list, e.g. three entries show "共3样商品".
			holdview.tv_number.setText("共"+node.getGoods().size()+"样商品");
		}
		
		// A price is shown only when real_amount is non-empty and is not "0.00", "0.0" or "0";
		// otherwise the price is cleared. Other spellings of zero, such as "0.000", still pass.
		if (!StringUtil.isEmpty(node.getReal_amount())&&!node.getReal_amount().equals("0.00")&&!node.getReal_amount().equals("0.0")&&!node.getReal_amount().equals("0")) {
		// Status must be an integer string. For status 3, 4 and 5, when both are given, the price is
		// final_amount plus paid_amount as doubles, e.g. 12.5 and 3.5 show "￥16.0".
		if ((Integer.parseInt(node.getStatus())==3||Integer.parseInt(node.getStatus())==4||Integer.parseInt(node.getStatus())==5)&&!StringUtil.isEmpty(node.getFinal_amount())&&!StringUtil.isEmpty(node.getPaid_amount())) {
			double final_amount=Double.parseDouble(node.getFinal_amount());
			double paid_amount=Double.parseDouble(node.getPaid_amount());
			holdview.tv_price.setText("￥"+(final_amount+paid_amount));
		}else{
		// Other statuses, or an amount not given, show final_amount as given, falling back to
		// order_amount when it is empty.
		if (!StringUtil.isEmpty(node.getFinal_amount())) {
			holdview.tv_price.setText("￥"+node.getFinal_amount());
		}else{
			holdview.tv_price.setText("￥"+node.getOrder_amount());
		}
		}
		}else{
			// Cleared so that a reused row does not keep another order's price.
			holdview.tv_price.setText("");
		}

		return convertView;
	}

}
