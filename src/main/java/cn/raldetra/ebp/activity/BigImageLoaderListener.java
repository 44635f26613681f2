/*
 * Takes the bitmap delivered by ImageDownLoader's async load and shows it in the iv_img view of
 * the given BigImageActivity.
 */
package cn.raldetra.ebp.activity;

import android.graphics.Bitmap;

import cn.raldetra.ebp.util.ImageDownLoader;

class BigImageLoaderListener implements ImageDownLoader.AsyncImageLoaderListener
{
	final BigImageActivity bigImageActivity;

	BigImageLoaderListener(BigImageActivity activity)
	{
		bigImageActivity = activity;
	}

	@Override
	public void onImageLoader(Bitmap bitmap)
	{
		bigImageActivity.iv_img.setImageBitmap(bitmap);
	}
}
