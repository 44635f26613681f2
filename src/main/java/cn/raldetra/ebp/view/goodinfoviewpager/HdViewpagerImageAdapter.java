/*
 * Supplies a ViewPager with a fixed list of ImageViews, one per ad, and makes each page's tap open
 * either a web page screen or a shop screen. Pages are never built: instantiateItem takes the view
 * at position modulo the list size, detaches it from any old parent and adds it to the container,
 * and destroyItem does nothing. The ad list, context and shop id are shared by every click
 * listener.
 */
package cn.raldetra.ebp.view.goodinfoviewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.entity.MainAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环viewpager的pageradapter
 */
public class HdViewpagerImageAdapter extends PagerAdapter {
    /**
     * The same ImageView objects are handed out again on each instantiateItem call, so one view
     * can be asked for while still attached.
     */
    private ArrayList<ImageView> viewlist;
    private Context context;
    private List<MainAd> main_list;
    private String shopId;

    public HdViewpagerImageAdapter(ArrayList<ImageView> viewList, Context fragmentActivity, List<MainAd> mainAd_list, String shop_id) {
        super();
        viewlist = viewList;
        this.context = fragmentActivity;
        this.main_list = mainAd_list;
        shopId = shop_id;
    }

    @Override
    public int getCount() {

        return viewlist.size();
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison
        // matches a page to its view.
        return arg0 == arg1;
    }

    /**
     * 销毁一个条目
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * 初始化一个条目，向容器添加一个条目
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 无限循环的效果

        final int index = position % viewlist.size();

        //为了防止索引时越界，（position是从0开始计算的）
        // 取模结果为负数时加上viewlist.size()
        int newIndex = (index < 0) ? (index + viewlist.size()) : index;

        //避免直接添加到容器中的view存在父节点，必须先删除--为了复用而造成的bug
        ImageView iv  = viewlist.get(newIndex);
        // Android's addView throws IllegalStateException for a child that already has a parent,
        // which a reused ImageView may still have.
        ViewParent vp = iv.getParent();
        if (vp != null){
            ViewGroup parent = (ViewGroup)vp;
            parent.removeView(iv);
        }

        //set listener
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = main_list.get(position).getLink_url();
                // A URL containing "http" opens the web page screen; only if it does not, one
                // containing "ebpapp" opens the shop screen; any other URL does nothing.
                if (url.indexOf("http") != -1) {
                    Intent intent = new Intent(context, TheHotActivity.class);
                    intent.putExtra("linkUrl",url);
                    intent.putExtra("title", main_list.get(position).getTitle());
                    intent.putExtra("shopid", shopId);
                    context.startActivity(intent);
                } else if (url.indexOf("ebpapp") != -1) {
                    String categridId = null;
                    if (url.indexOf("categoryid") > 0)
                        categridId = url.substring(url.indexOf("=") + 1);
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("shopid", shopId);
                    intent.putExtra("commodityType_h5", categridId);
                    context.startActivity(intent);
                }
            }
        });
        container.addView(iv);  //为了复用
        return iv;
    }
}
