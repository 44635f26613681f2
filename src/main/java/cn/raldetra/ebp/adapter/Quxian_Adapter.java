/*
 * Shows each Quxian item's name in a single text row from the item_yanse layout, reusing recycled
 * rows through the HoldView tag.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Quxian;

import java.util.List;

public class Quxian_Adapter extends MyBaseAdapter<Quxian> {

	public Quxian_Adapter(List<Quxian> mList, Context context) {
		super(mList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = mInflater.inflate(
					R.layout.item_yanse, null);
			holdView.tv_id = (TextView) convertView
					.findViewById(R.id.tv_yanse1);
			convertView.setTag(holdView);
		}
		// holdView is still null only for a recycled row, so it is read from the tag stored when
		// the row was inflated.
		if (holdView == null) {
			holdView = (HoldView) convertView.getTag();
		}
		Quxian node = getItem(position);
		// The name is set on every call, so a reused row is always overwritten.
		holdView.tv_id.setText(node.getName());
		return convertView;
	}
	
	private class HoldView{
		TextView tv_id;
		TextView tv_fenlei;
	}

}
