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
import cn.raldetra.ebp.fragment.Order_Cancel_Fragment;
import cn.raldetra.ebp.fragment.Order_Finish_Fragment;
import cn.raldetra.ebp.fragment.Order_On_Fragment;
import cn.raldetra.ebp.fragment.Order_Wait_Fragment;
import cn.raldetra.ebp.fragment.Order_ZhunBei_Fragment;

import java.util.ArrayList;

/**
 * 我的订单：待接单、准备中、进行中、已完成、已取消五页，每页自己请求订单列表。
 */
public class MyOrderActivity extends BaseHttpActivity {

    private ViewPager viewpager;
    private TextView[] titles;

    @Override
    protected int getContentView() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout[] tabs = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.ll_wait),
                (LinearLayout) findViewById(R.id.ll_zhunbei),
                (LinearLayout) findViewById(R.id.ll_on),
                (LinearLayout) findViewById(R.id.ll_finish),
                (LinearLayout) findViewById(R.id.ll_cancel) };
        titles = new TextView[] {
                (TextView) findViewById(R.id.tv_wait),
                (TextView) findViewById(R.id.tv_zhunbei),
                (TextView) findViewById(R.id.tv_on),
                (TextView) findViewById(R.id.tv_finish),
                (TextView) findViewById(R.id.tv_cancel) };
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewpager.setCurrentItem(page);
                }
            });
        }

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new Order_Wait_Fragment());
        fragments.add(new Order_ZhunBei_Fragment());
        fragments.add(new Order_On_Fragment());
        fragments.add(new Order_Finish_Fragment());
        fragments.add(new Order_Cancel_Fragment());
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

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
