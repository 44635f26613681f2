/*
 * Binds nearby food items into rows of image and title, caching child views in a HoldView tag. The
 * image URL is used as is when it contains "http", or else prefixed with a fixed image host. The
 * bitmap comes from the ImageDownLoader cache when present; otherwise it is loaded asynchronously,
 * and the callback sets it on the captured holder and rebinds the list.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.NearFood;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

public class NearFoodAdapter extends MyBaseAdapter<NearFood> {

	Bitmap bitmap;
	HoldView holdview;
	String url;
	ImageDownLoader loader;
	
	public NearFoodAdapter(List<NearFood> list, Context context) {
		super(list, context);
		loader=new ImageDownLoader(context);
	}
	
	public class HoldView{
		ImageView iv_food;
		TextView tv_food;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holdview=null;
		// Cleared so that an item with no image URL does not reuse the previous row's URL.
		url=null;
		if(null==convertView){
			holdview=new HoldView();
			convertView=mInflater.inflate(R.layout.item_food, null);
			holdview.iv_food=(ImageView) convertView.findViewById(R.id.iv_food);
			holdview.tv_food=(TextView) convertView.findViewById(R.id.tv_food);
			convertView.setTag(holdview);
		}
		if (holdview==null) {
			holdview=(HoldView) convertView.getTag();
		}
		NearFood node=this.getItem(position);
		if (!StringUtil.isEmpty(node.getImg_url())) {
			String m=node.getImg_url();
			if (m.indexOf("http")!=-1) {
				url=m;
			} else {
				url="http://image.mall.example"+m;
			}
		}
		if (!StringUtil.isEmpty(url)) {
			// A cache hit sets the image directly and skips the asynchronous load.
			Bitmap bitmap=loader.getBitmapCache(url);
			if (bitmap!=null) {
				holdview.iv_food.setImageBitmap(bitmap);
			} else {
				// Captured as a final local so that the later callback targets this row's views,
				// not whatever the field holds by then.
				final HoldView holder=holdview;
				loader.loadImage(url, 150, 300, new ImageDownLoader.AsyncImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap) {
						holder.iv_food.setImageBitmap(bitmap);
						// Rebinding makes visible rows read the now-cached bitmap.
						NearFoodAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
		if (!StringUtil.isEmpty(node.getTitle())) {
			holdview.tv_food.setText(node.getTitle());
		}
		return convertView;
	}

}
