/*
 * Fills address list rows from MyAddress items and lets each row's edit button open
 * AddAddressActivity with that address. getView reuses recycled rows through a HoldView stored as
 * the view tag. It sets each text only when the value is non-empty, greys the text when the
 * address is unusable, and installs a click listener tied to the row's position.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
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

/**
 * 会员地址
 */

public class AddressAdapter extends MyBaseAdapter<MyAddress> {

	/**
	 * Overwritten on every getView call, so it only holds the item bound last. The click listener
	 * reads its own item by position instead.
	 */
	MyAddress node;

	public AddressAdapter(List<MyAddress> mList, Context context) {
		super(mList, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Stays null on the recycled path, which is the signal to read the holder from the tag
		// below.
		HoldView holdview = null;
		if (convertView == null) {
			holdview = new HoldView();
			convertView = mInflater.inflate(R.layout.itme_address, null);
			holdview.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdview.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holdview.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holdview.iv_change = (ImageButton) convertView.findViewById(R.id.iv_change);
			holdview.ll_myaddress = (LinearLayout) convertView.findViewById(R.id.ll_myaddress);
			holdview.tv_arrid = (TextView) convertView.findViewById(R.id.tv_arrid);
			holdview.ll = (android.widget.LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holdview);
		}
		// 2.获取布局文件中的子控件，并设置相应的数据
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}

		node = getItem(position);
		// Each field is only set when non-empty, so a recycled row keeps the previous item's text
		// for any empty value.
		if (!StringUtil.isEmpty(node.getId() + "")) {
			holdview.tv_arrid.setText(node.getId() + "");
		}
		if (!StringUtil.isEmpty(node.getAccept_name())) {
			holdview.tv_name.setText(node.getAccept_name());
		}
		if (!StringUtil.isEmpty(node.getMobile())) {
			holdview.tv_phone.setText(node.getMobile());
		}
		if (!StringUtil.isEmpty(node.getArea())) {
			// Area and street are joined with no separator.
			holdview.tv_address.setText(node.getArea() + node.getAddress());
		}
		if (!StringUtil.isEmpty(node.getIs_default())) {
			if (node.getIs_default().equals("1")) {
				holdview.ll_myaddress.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				holdview.ll_myaddress.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
		}
		if (!StringUtil.isEmpty(node.getIsCanUse() + "")) {
			
			int isCanUse = node.getIsCanUse();
			// A value of 0 greys the text (#aaaaaa) and any other value sets #333333. Because both
			// branches set a colour, a recycled row does not keep a grey tint from another item.
			if(isCanUse==0){
				// 不可用的地址文字置灰
				holdview.tv_name.setTextColor(Color.parseColor("#aaaaaa"));
				holdview.tv_phone.setTextColor(Color.parseColor("#aaaaaa"));
				holdview.tv_address.setTextColor(Color.parseColor("#aaaaaa"));
				
			}else{
				holdview.tv_name.setTextColor(Color.parseColor("#333333"));
				holdview.tv_phone.setTextColor(Color.parseColor("#333333"));
				holdview.tv_address.setTextColor(Color.parseColor("#333333"));
			}
		}
		

		// Reattached on every bind so that a recycled row's button acts on the current position
		// rather than the one it was first built for.
		holdview.iv_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("ebp", "哪个item上的编辑按钮");
				MyAddress code = getItem(position);
				// 数据传入下一页面
				Intent intent = new Intent(context, AddAddressActivity.class);
				intent.putExtra("name", code.getAccept_name());
				intent.putExtra("phone", code.getMobile());
				intent.putExtra("area", code.getArea());
				intent.putExtra("address", code.getAddress());
				// These extra keys are what the editing screen receives, so renaming one here
				// breaks the hand-off. lat comes from getRealx and lng from getRealy.
				intent.putExtra("addrid", code.getId());
				intent.putExtra("isdefault", code.getIs_default());
				intent.putExtra("lat", code.getRealx());
				intent.putExtra("lng", code.getRealy());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public class HoldView {
		TextView tv_name, tv_phone, tv_address, tv_arrid;
		ImageButton iv_change;
		LinearLayout ll_myaddress;
		LinearLayout ll;

	}

}
