/*
 * Binds shop settings from the base adapter's list into list rows and caches each row's child
 * views in a HoldView tag so reused rows skip the lookups. For each position, getView inflates or
 * reuses the row and wires a click that opens ShopActivity for that shop. It then loads the logo
 * with Picasso at screen width by half and fills in the grade, name, address, distance, sales and
 * free-delivery text. getItemViewType gives positions 0, 1 and 2 their own types; later positions
 * take the base adapter's type.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Wxshop_setting;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.WindowManager;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Main_ShopsAdapter extends MyBaseAdapter<Wxshop_setting> {

	/**
	 * Overwritten at the start of every getView call, so it only holds the current row's holder
	 * during one bind.
	 */
	private HoldView holdView;
	/**
	 * Reassigned on every bind from the node's logo, since both branches of the http test set it.
	 */
	private String url;
	private ImageDownLoader loader;
	private Context mContext;
	
	private static final int TYPE_HEADER = 0;//广告轮播
	private static final int TYPE_GRID = 1;//九格
	private static final int TYPE_LIST = 2;//week
	/**
	 * ListView expects every value from getItemViewType to lie in 0 to TYPE_COUNT - 1, so this
	 * count must stay above the largest type returned.
	 */
	private static final int TYPE_COUNT = 3;

	public Main_ShopsAdapter(List<Wxshop_setting> mList, Context context) {
		super(mList, context);
		loader=new ImageDownLoader(context);
		this.mContext=context;
	}
	
	@Override
	public int getViewTypeCount() {//总共的项目种数
		return TYPE_COUNT;
	}

	/**
	 * For example, position 1 gives TYPE_GRID and position 5 falls through to the base adapter's
	 * type.
	 */
	public int getItemViewType(int position){
		int type = 0;
		if(position==0){
			type = TYPE_HEADER; //广告栏
		}else if(position==1){
			type = TYPE_GRID; //九格
		}else if(position==2){
			type = TYPE_LIST; //周
		}else{
        	type =super.getItemViewType(position); //餐厅
		}
		return type;
	}
	
	/**
	 * Every position inflates the same item_shop layout, whatever type it reports.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		
		// Cleared so that the null test below can tell a freshly inflated row from a recycled one.
		holdView = null;
		if(null==convertView){
			holdView = new HoldView();
			convertView = mInflater.inflate(cn.raldetra.ebp.R.layout.item_shop,null);
			holdView.tv_id = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_id);
			holdView.iv_shop_img = (ImageView) convertView.findViewById(cn.raldetra.ebp.R.id.iv_shop_img);
			holdView.tv_shop_name = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_shop_name);
			holdView.tv_score = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_score);
			holdView.ll = (LinearLayout) convertView.findViewById(cn.raldetra.ebp.R.id.main_list_ll);
			holdView.shopcarnumber = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.shopcarnumber);
			holdView.tv_distance = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_distance);
			holdView.tv_salas = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_salas);
			holdView.tv_address = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_address);
			holdView.ratingbar = (RatingBar) convertView.findViewById(cn.raldetra.ebp.R.id.ratingbar);
			holdView.tv_lowest_price = (TextView) convertView.findViewById(cn.raldetra.ebp.R.id.tv_lowest_price);
			holdView.shopcar_ll = (RelativeLayout) convertView.findViewById(cn.raldetra.ebp.R.id.shopcar);
			holdView.tv_shopcarnumber = (TextView)convertView.findViewById(cn.raldetra.ebp.R.id.shopcarnumber);
			// The tag carries the holder into later binds of this reused view.
			convertView.setTag(holdView);
		}
		if (holdView == null) {
			holdView = (HoldView) convertView.getTag();
		}
		// Final so the click listener can capture it; the listener is replaced on each bind, so a
		// recycled row opens the shop it now shows.
		final Wxshop_setting node = getItem(position);
	    holdView.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ShopActivity.class);
				intent.putExtra("shopid", node.getId());
				mContext.startActivity(intent);
			}
		});
		if (!StringUtil.isEmpty(node.getId())) {
			holdView.tv_id.setText(node.getId());
		}
		// A logo containing "http" anywhere is used as is; any other value is treated as a path
		// and appended to a fixed image host prefix.
		if (node.getLogo().indexOf("http") != -1) {
			url=node.getLogo(); 
		}else{
			url="http://image.mall.example"+node.getLogo(); 
		}
		// The image is as wide as WindowManager.width and half as tall, e.g. 1080 gives 1080 by
		// 540.
		RelativeLayout.LayoutParams ps=new RelativeLayout.LayoutParams(WindowManager.width, WindowManager.width/2);
		holdView.iv_shop_img.setLayoutParams(ps);
		if (!StringUtil.isEmpty(node.getHavcart())) {
			
		}
		if (!StringUtil.isEmpty(url)) {
			
			Picasso.with(mContext)
			.load(url)
			.into(holdView.iv_shop_img);
		}
		if (!StringUtil.isEmpty(node.getShop_grade())) {
			// The grade must be a float string, e.g. "4.5" sets a 4.5 rating.
			float grade=Float.parseFloat(node.getShop_grade());
			holdView.ratingbar.setRating(grade);
		}
		holdView.tv_score.setText(node.getShop_grade()+"分");
		if (!StringUtil.isEmpty(node.getShopName())) {
			holdView.tv_shop_name.setText(node.getShopName());
		}
		if (!StringUtil.isEmpty(node.getShop_address())) {
			holdView.tv_address.setText(node.getShop_address());
		}
	    
		// Locale.US keeps '.' as the decimal separator, so Double.valueOf can parse the formatted
		// text below.
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		if (!StringUtil.isEmpty(node.getDiskm())) {
		    double distance=Double.parseDouble(node.getDiskm());
		    // Under 1 km the distance is shown in metres with two decimals, e.g. 0.35 becomes
		    // "350.00m".
		    if (distance < 1) {
		    	holdView.tv_distance.setText("距离:"+df.format(distance*1000)+"m");
			}else{
				// The distance is rounded to two decimals before the test, so 5.004 shows "5.00km"
				// while 5.006 rounds to 5.01 and shows the over-5km text.
				if (Double.valueOf(df.format(distance))>5) {
					holdView.tv_distance.setText("大于5km");
				} else {
					holdView.tv_distance.setText(df.format(distance)+"km");
				}
			}
		}
		
		if (!StringUtil.isEmpty(node.getSales())) {
			// Sales must be an integer string; 100 is added before display, so "20" shows as 120.
			holdView.tv_salas.setText("月销量 : "+(Integer.parseInt(node.getSales())+100));
		}
		
		if (!StringUtil.isEmpty(node.getDelivery_price()+"")){
			holdView.tv_lowest_price.setText("满"+node.getDelivery_price()+"元免运费");
		}
		
		return convertView;
	}

	private class HoldView {
		TextView tv_id;
		ImageView iv_shop_img;
		TextView  tv_shop_name,tv_score,tv_distance,tv_salas,tv_address,tv_lowest_price,shopcarnumber,tv_shopcarnumber;
		LinearLayout ll;
		RatingBar ratingbar;
		RelativeLayout shopcar_ll;
	}

}
