/*
 * Shows three coupon pages, unused, used and expired, in a ViewPager driven by
 * FragmentAdapter.showTabs. The activity itself requests nothing, so request and onSuccess are
 * empty.
 */
package cn.raldetra.ebp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.fragment.Coupon_None_Fragment;
import cn.raldetra.ebp.fragment.Coupon_OutDate_Fragment;
import cn.raldetra.ebp.fragment.Coupon_Use_Fragment;

/**
 * 我的优惠券：未使用、已使用、已过期三页，每页自己请求优惠券列表。
 */
public class MyCouponActivity extends BaseHttpActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // The tab views, their titles and the fragments are passed in the same order, so the i-th
        // tab, title and page belong together; a new page needs an entry in all three.
        FragmentAdapter.showTabs(this, (ViewPager) findViewById(R.id.coupon_viewPager),
                new View[] { findViewById(R.id.ll_none), findViewById(R.id.ll_use), findViewById(R.id.ll_outdate) },
                new TextView[] { (TextView) findViewById(R.id.tv_none), (TextView) findViewById(R.id.tv_use),
                        (TextView) findViewById(R.id.tv_outdate) },
                new Coupon_None_Fragment(), new Coupon_Use_Fragment(), new Coupon_OutDate_Fragment());
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
