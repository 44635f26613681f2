/*
 * Shows the image named by the Intent's img_url full screen. A bitmap already in the loader's
 * cache is set at once; otherwise the loader fetches it at screen size and BigImageLoaderListener
 * fills iv_img. Clicks on the image go to BigImageClickListener, and no HTTP request is made.
 */
package cn.raldetra.ebp.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

/**
 * 大图：全屏显示Intent中img_url的图片，点击图片关闭。
 */
public class BigImageActivity extends BaseHttpActivity {

    ImageView iv_img; // 由BigImageLoaderListener填图

    @Override
    protected int getContentView() {
        return R.layout.activity_big_image;
    }

    @Override
    protected void initView() {
        iv_img = (ImageView) findViewById(R.id.iv_img);
        iv_img.setOnClickListener(new BigImageClickListener(this));
        String url = getIntent().getStringExtra("img_url");
        // With no img_url the view stays empty.
        if (!StringUtil.isEmpty(url)) {
            ImageDownLoader loader = new ImageDownLoader(this);
            Bitmap bitmap = loader.getBitmapCache(url);
            if (bitmap != null) {
                iv_img.setImageBitmap(bitmap);
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The screen's pixel width and height are the target size for the decoded image.
                loader.loadImage(url, dm.widthPixels, dm.heightPixels, new BigImageLoaderListener(this));
            }
        }
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
