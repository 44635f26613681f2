/*
 * Displays string tags from mList, one per row, reusing rows through the HoldView tag. On the
 * first getView call the six built-in labels are appended to mList unless it already contains the
 * first of them.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends MyBaseAdapter<String> {

	HoldView holdView;
	List<String> list = new ArrayList<String>();

	public TagAdapter(List<String> mList, Context context) {
		super(mList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cleared on each call because holdView is a field shared across calls; if it is still
		// null below, the row was recycled.
		holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = mInflater.inflate(R.layout.item_tag, null);
			holdView.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holdView);
		}
		if (holdView == null) {
			holdView = (HoldView) convertView.getTag();
		}
		// Checking only for the first label keeps later calls from appending the whole set a
		// second time.
		if (!mList.contains("今日推荐")) {
		mList.add("今日推荐");
		mList.add("水果");
		mList.add("蔬菜");
		mList.add("干果");
		mList.add("特价促销");
		mList.add("买一送一");
		}
		// position indexes mList, which includes the six labels, appended once above.
		holdView.tv_tag.setText(mList.get(position));
		return convertView;
	}

	public class HoldView {
		TextView tv_tag;

	}

}
