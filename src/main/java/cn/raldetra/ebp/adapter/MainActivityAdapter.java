/*
 * Fills main-screen grid rows from Activity items with a title and a round icon, resolving
 * relative icon paths against a fixed image host. Icons come from ImageDownLoader: a cached bitmap
 * is set at once, and otherwise an asynchronous load with arguments 150 and 300 sets the bitmap in
 * its callback and refreshes the adapter.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Activity;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

import com.tarena.utils.ImageCircleView;

import java.util.List;

/**
 * 主页适配器
 * 
 */
public class MainActivityAdapter extends MyBaseAdapter<Activity> {

	private ImageDownLoader loader;

	public MainActivityAdapter(List<Activity> list, Context context) {
		super(list, context);
		loader = new ImageDownLoader(context);
	}

	private HoldView holdview;
	/**
	 * Reset at the start of each getView, so an item without an icon does not reuse the previous
	 * row's URL.
	 */
	private String url;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holdview = null;
		url = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_gridview, null);
			// 3.创建ViewHoder,缓存映射好的布局文件
			holdview = new HoldView();
			// 4.获取布局文件中的字控件
			holdview.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);
			holdview.iv_item = (ImageCircleView) convertView.findViewById(R.id.iv_item);
			convertView.setTag(holdview);
		}
		// 2.设置相应的数据
		if (holdview == null) {
			holdview = (HoldView) convertView.getTag();
		}

		Activity node = getItem(position);
		if (!StringUtil.isEmpty(node.getTitle())) {
			holdview.tv_activity_name.setText(node.getTitle());
		}

		if (!StringUtil.isEmpty(node.getIco_url())) {
			if (node.getIco_url().indexOf("http") != -1) {
				url = node.getIco_url();
			} else {
				url = "http://image.shop.example" + node.getIco_url();

			}

		}
		if (!StringUtil.isEmpty(url)) {
			// 先取缓存，没有再异步加载
			Bitmap bitmap = loader.getBitmapCache(url);
			if (bitmap != null) {
				holdview.iv_item.setImageBitmap(bitmap);
			} else {
				// The callback needs a final reference, and the holdview field is replaced on the
				// next getView call. The local copy pins the holder of the row that made the
				// request.
				final HoldView holder = holdview;
				loader.loadImage(url, 150, 300, new ImageDownLoader.AsyncImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap) {
						holder.iv_item.setImageBitmap(bitmap);
						// Refreshing makes the grid rebind its rows, and on that pass
						// getBitmapCache is checked before any new load starts.
						notifyDataSetChanged();

					}
				});
			}
		}
		return convertView;
	}

	public class HoldView {
		TextView tv_activity_name;
		ImageCircleView iv_item;

	}

}
