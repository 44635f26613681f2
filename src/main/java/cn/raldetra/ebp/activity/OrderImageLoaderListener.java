/*
 * Image-loader callback: it puts the bitmap into submit_order_img and makes its background
 * transparent. Only after that does it show subdialog, so the dialog opens with the image in
 * place.
 */
package cn.raldetra.ebp.activity;

import android.graphics.Bitmap;

import cn.raldetra.ebp.util.ImageDownLoader;

class OrderImageLoaderListener implements ImageDownLoader.AsyncImageLoaderListener
{
    final OrderActivity orderActivity;

    OrderImageLoaderListener(OrderActivity activity)
    {
        this.orderActivity = activity;
    }

    public void onImageLoader(Bitmap bitmap)
    {
        this.orderActivity.submit_order_img.setImageBitmap(bitmap);
        this.orderActivity.submit_order_img.setBackgroundColor(0);
        this.orderActivity.subdialog.show();
    }
}
