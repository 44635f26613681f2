/*
 * A Task that pairs an image URL with an ImageView. runTask prints a trace line and invalidates
 * the view to request a redraw. The URL is only stored and exposed through its getter and setter.
 */
package cn.raldetra.ebp.util.http;

import android.widget.ImageView;

public class ImageRequest extends Task {
	private String mUrl;
	private ImageView imageview;
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public ImageRequest(String imgUrl,ImageView imageview) {
		this.mUrl = imgUrl;
		this.imageview = imageview;
		
	}
	
	@Override
	public void runTask() {
		System.out.println("ImageRequest#runTask");
		imageview.invalidate();
	}
	

}
