/*
 * Binds each NearFood item to a row showing an image and a title. getView reuses a recycled row
 * through the HoldView stored in its tag and builds the image address from the item. It sizes the
 * image to WindowManager.width and height, then hands loading to Picasso with one drawable for
 * both placeholder and error. The holder and url fields are shared across calls and are reset at
 * the start of each one.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.NearFood;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.WindowManager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NearFood_DetailAdapter extends MyBaseAdapter<NearFood> {

	HoldView holdview;
	Context context;
	Bitmap bitmap;
	ImageDownLoader loader;
	ACache ache;
	String url;

	public NearFood_DetailAdapter(List<NearFood> list, Context context) {
		super(list, context);
		this.context = context;
		loader = new ImageDownLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both are fields that outlive a call, so they are cleared first; otherwise an item with
		// no image address would pick up the previous row's url.
		holdview = null;
		url = null;
		if (convertView == null) {
			holdview = new HoldView();
			convertView = mInflater.inflate(R.layout.item_food_detail, null);
			holdview.iv_food = (ImageView) convertView
					.findViewById(R.id.iv_food);
			holdview.tv_food = (TextView) convertView.findViewById(R.id.tv_food);
			convertView.setTag(holdview);
		}
		// Still null only when convertView was recycled, so the holder is read back from the tag
		// set at inflation.
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}
		NearFood node = getItem(position);
		if(!StringUtil.isEmpty(node.getImg_url())){
			String imgUrl = node.getImg_url();
			// relative paths are resolved against the image host
			if(imgUrl.indexOf("http")!=-1){
				url = imgUrl;
			}else {
				url = "http://image.shop.example"+imgUrl;
			}
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.width, WindowManager.height);
		holdview.iv_food.setLayoutParams(lp);
		// Picasso is called only when an address was built for this item.
		if(!StringUtil.isEmpty(url))
		Picasso.with(context).load(url).placeholder(R.drawable.defultss).error(R.drawable.defultss).into(holdview.iv_food);
		if(!StringUtil.isEmpty(node.getTitle())){
			holdview.tv_food.setText(node.getTitle());
		}
		return convertView;
	}

	public class HoldView {
		ImageView iv_food;
		TextView tv_food;

	}

}
