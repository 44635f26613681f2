/*
 * Shows the shop number from the mobile extra and opens the phone dialer with that number when its
 * row is tapped.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

/**
 * 联系商家：显示Intent中的mobile，点击rl_telphone打开拨号界面。
 */
public class TelPhoneActivity extends BaseHttpActivity {

    private TextView tv_shop_mobile, tv_telphone;
    private RelativeLayout rl_telphone;
    private String mobile;

    @Override
    protected int getContentView() {
        return R.layout.activity_tel_phone;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // The number is read once and used for both labels and for the dial URI.
        mobile = getIntent().getStringExtra("mobile");
        tv_shop_mobile = (TextView) findViewById(R.id.tv_shop_mobile);
        tv_telphone = (TextView) findViewById(R.id.tv_telphone);
        rl_telphone = (RelativeLayout) findViewById(R.id.rl_telphone);
        tv_shop_mobile.setText(mobile);
        tv_telphone.setText("拨打 " + mobile);
        rl_telphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
