/*
 * Shows five order pages, waiting, preparing, in progress, finished and cancelled, in a ViewPager
 * driven by FragmentAdapter.showTabs. Each page fetches its own list, so request and onSuccess
 * here are empty.
 */
package cn.raldetra.ebp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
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

/**
 * 我的订单：待接单、准备中、进行中、已完成、已取消五页，每页自己请求订单列表。
 */
public class MyOrderActivity extends BaseHttpActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // The five tab views, five titles and five fragments are given in the same order; index 0
        // is waiting and index 4 is cancelled, so adding or moving a page means changing all three
        // lists together.
        FragmentAdapter.showTabs(this, (ViewPager) findViewById(R.id.viewpager),
                new View[] { findViewById(R.id.ll_wait), findViewById(R.id.ll_zhunbei), findViewById(R.id.ll_on),
                        findViewById(R.id.ll_finish), findViewById(R.id.ll_cancel) },
                new TextView[] { (TextView) findViewById(R.id.tv_wait), (TextView) findViewById(R.id.tv_zhunbei),
                        (TextView) findViewById(R.id.tv_on), (TextView) findViewById(R.id.tv_finish),
                        (TextView) findViewById(R.id.tv_cancel) },
                new Order_Wait_Fragment(), new Order_ZhunBei_Fragment(), new Order_On_Fragment(),
                new Order_Finish_Fragment(), new Order_Cancel_Fragment());
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
