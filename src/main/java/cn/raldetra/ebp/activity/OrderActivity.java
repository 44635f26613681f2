/*
 * Shows two order pages, status and details, through FragmentAdapter.showTabs. When the Intent
 * carries both huodong_url and activity_url, it builds a dialog whose image is loaded from
 * activity_url. The dialog is shown by OrderImageLoaderListener once the bitmap exists, whether
 * from the cache or from a download. Clicks on the image go to OrderHuodongClickListener and
 * bt_cancel to OrderDialogDismissListener, and onDestroy dismisses a dialog still showing.
 */
package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.fragment.Order_Details_Fragment;
import cn.raldetra.ebp.fragment.Order_Status_Fragment;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;

/**
 * 订单页：订单状态和订单详情两页，两页都从本页的Intent读取orderid/order_id。
 * 刚下单时带有huodong_url和activity_url，图片加载好后弹出活动对话框。
 */
public class OrderActivity extends BaseHttpActivity {

    /**
     * Null unless both URLs were given.
     */
    Dialog subdialog; // 下单后的活动对话框
    String huodong_link_url; // 活动链接
    ImageView submit_order_img; // 活动图片

    @Override
    protected int getContentView() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        TextView[] tabs = new TextView[] { (TextView) findViewById(R.id.tv_status), (TextView) findViewById(R.id.tv_details) };
        // The same two TextViews serve as both the clickable tabs and the titles.
        FragmentAdapter.showTabs(this, (ViewPager) findViewById(R.id.order_viewPager), tabs, tabs,
                new Order_Status_Fragment(), new Order_Details_Fragment());

        huodong_link_url = getIntent().getStringExtra("huodong_url");
        String activity_url = getIntent().getStringExtra("activity_url");
        // Both extras are needed; with either missing no dialog is built and the fields stay null.
        if (!StringUtil.isEmpty(huodong_link_url) && !StringUtil.isEmpty(activity_url)) {
            subdialog = new Dialog(this, R.style.dialog);
            subdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subdialog.setContentView(R.layout.submit_order_dialog);
            submit_order_img = (ImageView) subdialog.findViewById(R.id.submit_order_img);
            submit_order_img.setOnClickListener(new OrderHuodongClickListener(this));
            ((Button) subdialog.findViewById(R.id.bt_cancel)).setOnClickListener(new OrderDialogDismissListener(this));
            // The dialog shows once the image is there.
            ImageDownLoader loader = new ImageDownLoader(this);
            Bitmap bitmap = loader.getBitmapCache(activity_url);
            // One listener serves both paths, so the cached and the downloaded image are shown the
            // same way.
            OrderImageLoaderListener listener = new OrderImageLoaderListener(this);
            if (bitmap != null) {
                listener.onImageLoader(bitmap);
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The image is decoded for the full width and half the screen height.
                loader.loadImage(activity_url, dm.widthPixels, dm.heightPixels / 2, listener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would stay attached to a window
        // that no longer exists.
        if (subdialog != null && subdialog.isShowing()) {
            subdialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
