/*
 * Binds each PayMode item to a row with a title and a circular image. The image address is built
 * the same way as in the other adapters, then looked up in ImageDownLoader's bitmap cache. On a
 * miss the loader fetches the image at 150 by 300, and the callback sets the bitmap on the
 * captured holder and calls notifyDataSetChanged.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.PayMode;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

import com.tarena.utils.ImageCircleView;

import java.util.List;

public class PayModeAdapter extends MyBaseAdapter<PayMode> {

	HoldView holdview;
	ImageDownLoader loader;
	String url;

	public PayModeAdapter(List<PayMode> list, Context context) {
		super(list, context);
		loader = new ImageDownLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both are fields, so they are reset per call; url must start null so that an item without
		// an address loads nothing.
		holdview = null;
		url = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_paymode, null);
			holdview = new HoldView();
			holdview.tv_paymode = (TextView) convertView.findViewById(R.id.tv_paymode);
			holdview.iv_paymode = (ImageCircleView) convertView.findViewById(R.id.iv_paymode);
			convertView.setTag(holdview);
		}
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}
		PayMode node = getItem(position);
		if(!StringUtil.isEmpty(node.getTitle())){
			holdview.tv_paymode.setText(node.getTitle());
		}
		if(!StringUtil.isEmpty(node.getImg_url())){
			if(node.getImg_url().indexOf("http")!=-1){
				url = node.getImg_url();
			}else {
				url = "http://image.shop.example"+node.getImg_url();
			}
		}
		if(!StringUtil.isEmpty(url)){
			Bitmap bitmap = loader.getBitmapCache(url);
			if (bitmap != null) {
				holdview.iv_paymode.setImageBitmap(bitmap);
			} else {
				// The callback needs a final local copy, because the holdview field is overwritten
				// by later getView calls before the download finishes.
				final HoldView holder = holdview;
				loader.loadImage(url,150,300,new ImageDownLoader.AsyncImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap) {
						holder.iv_paymode.setImageBitmap(bitmap);
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}

	public class HoldView {
		TextView tv_paymode;
		ImageCircleView iv_paymode;

	}

}
