/*
 * Fills one row per SearchAddress with its key, latitude, longitude and city plus district,
 * reusing recycled rows through the HoldView tag. Each field is written only when its text passes
 * the StringUtil.isEmpty check.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.SearchAddress;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

public class SearchAddressAdapter extends MyBaseAdapter<SearchAddress>{

	public SearchAddressAdapter(List<SearchAddress> mList, Context context) {
		super(mList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = mInflater.inflate(
					R.layout.itme_search_address, null);
			holdView.tv_address = (TextView) convertView.findViewById(R.id.tv_address_item);
			holdView.tv_lat = (TextView) convertView.findViewById(R.id.tv_lat_item);
			holdView.tv_lng = (TextView) convertView.findViewById(R.id.tv_lng);
			holdView.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holdView);
		}
		if (holdView == null) {
			holdView = (HoldView) convertView.getTag();
		}
		SearchAddress node = getItem(position);
		if(!StringUtil.isEmpty(node.getKey())){
			holdView.tv_address.setText(node.getKey());
		}
		// String.valueOf returns non-empty text for any argument, including "null" for a null
		// object, so whether latitude is written depends only on how StringUtil.isEmpty judges
		// that text.
		if(!StringUtil.isEmpty(String.valueOf(node.getLat()))){
			holdView.tv_lat.setText(String.valueOf(node.getLat()));
		}
		if(!StringUtil.isEmpty(String.valueOf(node.getLng()))){
			holdView.tv_lng.setText(String.valueOf(node.getLng()));
		}
		// Written when either part is present; the parts are joined with no separator, e.g. "City"
		// and "District" give "CityDistrict", and a null part appears as the text "null".
		if(!StringUtil.isEmpty(node.getCity()) ||!StringUtil.isEmpty(node.getDistrict())){
			holdView.tv_location.setText(node.getCity()+node.getDistrict());

		}
		return convertView;
	}

	private class HoldView {
		TextView tv_address;
		TextView tv_lat;
		TextView tv_lng;
		TextView tv_location;
	}

}
