package cn.raldetra.ebp.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.fragment.Coupon_None_Fragment;
import cn.raldetra.ebp.fragment.Coupon_OutDate_Fragment;
import cn.raldetra.ebp.fragment.Coupon_Use_Fragment;

import java.util.ArrayList;

/**
 * 我的优惠券：未使用、已使用、已过期三页，每页自己请求优惠券列表。
 */
public class MyCouponActivity extends BaseHttpActivity {

    private ViewPager coupon_viewPager;
    private TextView[] titles;

    @Override
    protected int getContentView() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        coupon_viewPager = (ViewPager) findViewById(R.id.coupon_viewPager);
        LinearLayout[] tabs = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.ll_none),
                (LinearLayout) findViewById(R.id.ll_use),
                (LinearLayout) findViewById(R.id.ll_outdate) };
        titles = new TextView[] {
                (TextView) findViewById(R.id.tv_none),
                (TextView) findViewById(R.id.tv_use),
                (TextView) findViewById(R.id.tv_outdate) };
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    coupon_viewPager.setCurrentItem(page);
                }
            });
        }

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new Coupon_None_Fragment());
        fragments.add(new Coupon_Use_Fragment());
        fragments.add(new Coupon_OutDate_Fragment());
        coupon_viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        coupon_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < titles.length; i++) {
            titles[i].setTextColor(Color.parseColor(i == position ? "#ff8800" : "#333333"));
        }
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
