/*
 * Shows favourite-shop entries (id, title, date) in list rows and reuses recycled rows through a
 * HoldView tag. Each text is only set when non-empty.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.CollectShop;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

public class CollectShopAdapter extends MyBaseAdapter<CollectShop> {

	public CollectShopAdapter(List<CollectShop> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdview;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_collectshop, null);
			holdview = new HoldView();
			holdview.tv_collect_id = (TextView) convertView.findViewById(R.id.tv_collect_id);
			holdview.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
			holdview.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
			convertView.setTag(holdview);
		}else{
			holdview = (HoldView) convertView.getTag();
		}
		
		CollectShop node = getItem(position);
		
		if(!StringUtil.isEmpty(node.getShopid())){
			holdview.tv_collect_id.setText(node.getShopid());
		}
		if(!StringUtil.isEmpty(node.getTitle())){
			holdview.tv_collect_title.setText(node.getTitle());
		}
		if(!StringUtil.isEmpty(node.getCreateDate())){
			// Keeps the text up to three characters past the last '-'. For "yyyy-MM-dd HH:mm:ss"
			// the last '-' is at index 7, so the end is 10 and "yyyy-MM-dd" remains. Text with no
			// '-' keeps only its first two characters.
			String time = node.getCreateDate();
			// 只保留日期部分
			holdview.tv_collect_time.setText(time.substring(0, time.lastIndexOf("-") + 3));
		}
		
		return convertView;
	}
	private class HoldView{
		TextView tv_collect_id,tv_collect_title,tv_collect_time;
		
	}

}
