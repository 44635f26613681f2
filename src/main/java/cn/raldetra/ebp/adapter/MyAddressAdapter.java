/*
 * Binds saved delivery addresses into rows and caches child views in a HoldView tag. getView shows
 * the id, name, phone and area plus address. It marks the default address with a drawable
 * background and gives other addresses a white one. Each row's change button opens
 * AddAddressActivity with that address's fields as extras.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.AddAddressActivity;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.MyAddress;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

public class MyAddressAdapter extends MyBaseAdapter<MyAddress> {

	
	public MyAddressAdapter(List<MyAddress> mList, Context context) {
		super(mList, context);
		
	}
	
	public class HoldView{  
		TextView tv_name,tv_phone,tv_address,tv_arrid;
		ImageButton iv_change;
		LinearLayout ll_myaddress,ll;
    }
	
	/**
	 * Overwritten on every bind, so it holds only the last bound item; the click listener re-reads
	 * the item by position instead.
	 */
	MyAddress node;

	@Override
	public View getView(final int  position, View convertView, ViewGroup parent) {
		// Staying null after the inflate block means the view was recycled, so the holder comes
		// from its tag.
		HoldView holdview=null;
		if(null==convertView){
			holdview=new HoldView();
			convertView=mInflater.inflate(R.layout.itme_address, null);
			holdview.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holdview.tv_phone=(TextView) convertView.findViewById(R.id.tv_phone);
			holdview.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			holdview.iv_change=(ImageButton) convertView.findViewById(R.id.iv_change);
			holdview.ll_myaddress=(LinearLayout) convertView.findViewById(R.id.ll_myaddress);
			holdview.tv_arrid=(TextView) convertView.findViewById(R.id.tv_arrid);
			holdview.ll=(LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holdview);
		}
		if (holdview==null) {
			holdview=(HoldView)convertView.getTag();
		}
		
		 node=this.getItem(position);
		
		// Appending "" turns the id into text before the empty check and display.
		if (!StringUtil.isEmpty(node.getId()+"")) {
			holdview.tv_arrid.setText(node.getId()+"");
		}
		
		if (!StringUtil.isEmpty(node.getAccept_name())) {
			holdview.tv_name.setText(node.getAccept_name());
		}
		if (!StringUtil.isEmpty(node.getMobile())) {
			holdview.tv_phone.setText(node.getMobile());
		}
		if (!StringUtil.isEmpty(node.getArea())) {
			// Area and address are joined with no separator, and only when the area is non-empty.
			holdview.tv_address.setText(node.getArea()+node.getAddress());
		}
		//是否为默认地址，1为默认地址，0非默认地址
		if (!StringUtil.isEmpty(node.getIs_default())) {
			// Only the exact string "1" gets the drawable; any other non-empty value takes the
			// white background.
			if (node.getIs_default().equals("1")) {
				holdview.ll_myaddress.setBackgroundResource(R.drawable.letter);
			}else{
				// 0xFFFFFFFF is opaque white; setting it here stops a recycled row from keeping
				// the default row's drawable.
				holdview.ll_myaddress.setBackgroundColor(0xFFFFFFFF);
			}
		}
		
		if (!StringUtil.isEmpty(node.getIsCanUse()+"")) {
			int isCanUse=node.getIsCanUse();
			//1在配送范围内,0不在配送范围内
			if (isCanUse==0) {
				holdview.tv_name.setTextColor(Color.parseColor("#333333"));
				holdview.tv_phone.setTextColor(Color.parseColor("#333333"));
				holdview.tv_address.setTextColor(Color.parseColor("#333333"));
			}else{
				holdview.tv_name.setTextColor(Color.parseColor("#333333"));
				holdview.tv_phone.setTextColor(Color.parseColor("#333333"));
				holdview.tv_address.setTextColor(Color.parseColor("#333333"));
			}
		}
		
		holdview.iv_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looked up when clicked, using the captured position, so the extras come from the
				// list as it is at click time.
				MyAddress code=getItem(position);
				Intent intent=new Intent(context,AddAddressActivity.class);
				intent.putExtra("name", code.getAccept_name());
				intent.putExtra("phone", code.getMobile());
				intent.putExtra("area", code.getArea());
				intent.putExtra("address", code.getAddress());
				intent.putExtra("addrid", code.getId());
				intent.putExtra("isdefault", code.getIs_default());
				// realx is sent as "lat" and realy as "lng" for the edit screen.
				intent.putExtra("lat", code.getRealx());
				intent.putExtra("lng", code.getRealy());
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

}
