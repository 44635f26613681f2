/*
 * Home tab that fills four areas from four requests and can refresh them all on demand. initView
 * finds the views and registers a receiver for the refresh broadcast. Each request() call first
 * updates the shared UserLatLng from the last known position, then sends the ad, icon, nearby-shop
 * and default-shop requests with codes 1 to 4. onSuccess routes each reply by that code, and the
 * ad list and default shop id meet in showAds, which builds the carousel as soon as either of them
 * arrives.
 */
package cn.raldetra.ebp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.MainActivityActivity;
import cn.raldetra.ebp.activity.MainSearchActivity;
import cn.raldetra.ebp.adapter.MainActivityAdapter;
import cn.raldetra.ebp.adapter.Main_ShopsAdapter;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.Activity;
import cn.raldetra.ebp.entity.ActivityResult;
import cn.raldetra.ebp.entity.MainAd;
import cn.raldetra.ebp.entity.MainAdResult;
import cn.raldetra.ebp.entity.UserLatLng;
import cn.raldetra.ebp.entity.Wxshop_settingResult;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.MyFindList;
import cn.raldetra.ebp.view.MyGridView;
import cn.raldetra.ebp.view.goodinfoviewpager.HdViewpagerImageAdapter;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页：广告轮播、图标入口、附近商家和搜索入口。首页按钮发出的广播"com.flushCart.main"会重新定位并刷新。
 */
public class MainFragment extends BaseHttpFragment {

    private ViewPager heard_viewpager; // 广告轮播
    private MyGridView gridview; // 图标入口
    private MyFindList tuijian_main; // 附近商家
    private TextView tv_search; // 搜索入口
    private UserLatLng userlatlng; // 定位信息
    private List<MainAd> ads; // 广告
    private String shopId; // 默认商家，广告中的分类链接打开它

    /**
     * Every refresh broadcast repeats the whole request(), including a new location lookup.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新数据
            request();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View contentView) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.flushCart.main");
        getActivity().registerReceiver(myReceiver, filter);
        userlatlng = UserLatLng.getInstance();
        heard_viewpager = (ViewPager) contentView.findViewById(R.id.heard_viewpager);
        gridview = (MyGridView) contentView.findViewById(R.id.gridview);
        tuijian_main = (MyFindList) contentView.findViewById(R.id.tuijian_main);
        tv_search = (TextView) contentView.findViewById(R.id.tv_search);
        // The carousel is a third of the screen width tall.
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 1080 px wide gives a carousel 1080 x 360.
        heard_viewpager.setLayoutParams(new LinearLayout.LayoutParams(width, width / 3));

        tv_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainSearchActivity.class);
                // Both values are null until some position has been found, so the search screen
                // can receive null extras.
                intent.putExtra("lat", userlatlng.getLat());
                intent.putExtra("lng", userlatlng.getLng());
                startActivity(intent);
            }
        });
        // 图标打开活动页
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity node = (Activity) parent.getItemAtPosition(position);
                // Icons without a link are ignored.
                if (StringUtil.isEmpty(node.getLink_url())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MainActivityActivity.class);
                intent.putExtra("linkUrl", node.getLink_url());
                intent.putExtra("title", node.getTitle() == null ? "" : node.getTitle());
                // shopId stays null until the default-shop reply (code 4) has arrived.
                intent.putExtra("shopid", shopId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void request() {
        // Runs first so that the locx/locy values read below hold the freshest known position.
        locate();
        RequestParams params = new RequestParams();
        params.put("nums", 5);
        // The last argument is the request code that onSuccess switches on: 1 for ads (five asked
        // for), 2 for icons, 3 for nearby shops, 4 for the default shop.
        gethome(Constant.MaiAd, params, 1);

        gethome(Constant.MActivity, new RequestParams(), 2);

        RequestParams params3 = new RequestParams();
        params3.put("locx", userlatlng.getLat());
        params3.put("locy", userlatlng.getLng());
        params3.put("page", 1);
        // Asks for the first page only, up to 30 shops, with an empty keyword.
        params3.put("pagesize", 30);
        params3.put("keywords", "");
        gethome(Constant.Shops, params3, 3);

        RequestParams params4 = new RequestParams();
        params4.put("locx", userlatlng.getLat());
        params4.put("locy", userlatlng.getLng());
        gethome(Constant.GETDEF_SHOPID, params4, 4);
    }

    /**
     * Puts the newest last known position into UserLatLng. With none (or no permission) the
     * previous value stays.
     */
    private void locate() {
        try {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the newest fix wins by its timestamp; for
            // example, a GPS fix at time 1000 loses to a network fix at time 2000.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                userlatlng.setLatLng(String.valueOf(best.getLatitude()), String.valueOf(best.getLongitude()));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSuccess(int requestCode, String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            int code = json.getInt("code");
            // A non-zero code or a null data field drops the reply without notice, leaving
            // whatever was shown before.
            if (code != 0 || json.isNull("data")) {
                return;
            }
            switch (requestCode) {
            case 1: // 广告
                // Kept in a field because showAds also runs when the default shop id arrives,
                // whichever of the two replies comes first.
                ads = GsonUtils.getSingleBean(jsonStr, MainAdResult.class).data;
                showAds();
                break;
            case 2: // 图标
                List<Activity> icons = GsonUtils.getSingleBean(jsonStr, ActivityResult.class).data;
                if (icons != null) {
                    gridview.setAdapter(new MainActivityAdapter(icons, context));
                }
                break;
            case 3: // 附近商家
                Wxshop_settingResult shops = GsonUtils.getSingleBean(jsonStr, Wxshop_settingResult.class);
                if (shops.data != null) {
                    tuijian_main.setAdapter(new Main_ShopsAdapter(shops.data, context));
                }
                break;
            case 4: // 默认商家
                // Here data is a plain string rather than an object, so it is read straight from
                // the JSON.
                shopId = json.getString("data");
                showAds();
                break;
            }
        } catch (Exception e) {
            // Any parse failure is only printed, and the affected area keeps its old content.
            e.printStackTrace();
        }
    }

    /**
     * One page per ad. Built again when the default shop id arrives, since the adapter keeps it.
     */
    private void showAds() {
        // With no ads, or none received yet, the carousel is hidden instead of showing an empty
        // pager.
        if (ads == null || ads.isEmpty()) {
            heard_viewpager.setVisibility(View.GONE);
            return;
        }
        heard_viewpager.setVisibility(View.VISIBLE);
        ArrayList<ImageView> views = new ArrayList<ImageView>();
        for (MainAd ad : ads) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = ad.getFile_path();
            // An ImageView is added even when there is no image path, so the views list keeps the
            // same length and order as ads.
            if (!StringUtil.isEmpty(path)) {
                // A path that contains "http" anywhere is used as it is; otherwise it is appended
                // to the image host, so /upload/a.jpg becomes the host followed by /upload/a.jpg.
                String url = path.indexOf("http") != -1 ? path : "http://image.shop.example" + path;
                Picasso.with(context).load(url).into(iv);
            }
            views.add(iv);
        }
        heard_viewpager.setAdapter(new HdViewpagerImageAdapter(views, context, ads, shopId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        getActivity().unregisterReceiver(myReceiver);
    }
}
