package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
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

import java.util.ArrayList;

/**
 * 订单页：订单状态和订单详情两页，两页都从本页的Intent读取orderid/order_id。
 * 刚下单时带有huodong_url和activity_url，图片加载好后弹出活动对话框。
 */
public class OrderActivity extends BaseHttpActivity implements View.OnClickListener {

    private TextView tv_status, tv_details;
    private ViewPager order_viewPager;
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
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_details = (TextView) findViewById(R.id.tv_details);
        order_viewPager = (ViewPager) findViewById(R.id.order_viewPager);
        tv_status.setOnClickListener(this);
        tv_details.setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new Order_Status_Fragment());
        fragments.add(new Order_Details_Fragment());
        order_viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        order_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);

        huodong_link_url = getIntent().getStringExtra("huodong_url");
        String activity_url = getIntent().getStringExtra("activity_url");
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
            OrderImageLoaderListener listener = new OrderImageLoaderListener(this);
            if (bitmap != null) {
                listener.onImageLoader(bitmap);
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                loader.loadImage(activity_url, dm.widthPixels, dm.heightPixels / 2, listener);
            }
        }
    }

    private void selectTab(int position) {
        tv_status.setTextColor(Color.parseColor(position == 0 ? "#ff8800" : "#333333"));
        tv_details.setTextColor(Color.parseColor(position == 1 ? "#ff8800" : "#333333"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_status:
            order_viewPager.setCurrentItem(0);
            break;
        case R.id.tv_details:
            order_viewPager.setCurrentItem(1);
            break;
        }
    }

    @Override
    protected void onDestroy() {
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
