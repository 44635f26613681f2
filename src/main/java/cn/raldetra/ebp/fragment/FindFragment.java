/*
 * Builds a discovery screen from three requests to the same article endpoint, told apart by
 * request codes 3, 4 and 5. Code 3 fills an auto-advancing image carousel with dot indicators,
 * code 4 fills a list with up to four entries, and code 5 sets a single promoted image. Each
 * carousel page, the promoted image and each list row opens TheHotActivity with a link taken from
 * the matching response entry, while the shop panel opens NearFoodActivity. The carousel advances
 * through viewHandler: a runnable computes the next index, the handler selects that page, and each
 * page selection reposts the runnable. One delayed timer therefore drives the rotation until
 * onDestroy clears the handler's queue.
 */
package cn.raldetra.ebp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.NearFoodActivity;
import cn.raldetra.ebp.activity.TheHotActivity;
import cn.raldetra.ebp.adapter.FindViewpagerAdapter;
import cn.raldetra.ebp.adapter.NearFood_DetailAdapter;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.NearFood;
import cn.raldetra.ebp.entity.NearFoodResult;
import cn.raldetra.ebp.entity.ShopAdResult;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.WindowManager;
import cn.raldetra.ebp.view.MyFindList;
import cn.raldetra.ebp.view.goodinfoviewpager.FixedSpeedScroller;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseHttpFragment {

	private ImageView dot;
	private LinearLayout viewGroup;
	private ViewPager viewpager;
	private ImageDownLoader loader;
	private DisplayMetrics dm;
	private ImageView[] dots;
	private  ArrayList<Bitmap> Views;
	private  ArrayList<View> items;
	private  ArrayList<String> links_lunbo;
	private Bitmap bitmap;
	private FindViewpagerAdapter adapter;
	/**
	 * Delay in milliseconds between carousel page changes; each page selection restarts the wait,
	 * so a manual swipe also resets it.
	 */
	private int autoChangeTime=4000;
	private Runnable runnable;
	private LinearLayout ll_shops;
	private int[] imgs;
	private MyFindList find_list;
	private ImageView iv_choose;
	private String url;
	private TextView tv_number;
	/**
	 * Category ids sent as the cid parameter: request() uses img_cid for code 3, food_cid for code
	 * 4 and hot_cid for code 5.
	 */
	private String img_cid="c8efcc45-f824-483f-b4ca-c0e76823c9ca";
	private String food_cid="a28a98cb-b259-4233-9b02-c8d112d3fa41";
	private String hot_cid= "e95a4018-b1e0-4c71-ae05-75d1e975551f";
	private JSONObject data_obj;
	private ShopAdResult result;
	private NearFoodResult food_result;
	private String hot_url;
	private String linkUrl_lunbo;
	private String linkUrl_Tuijian;
	private Intent intent;
	private List<NearFood> listEnd;
	/**
	 * Static, so it holds the scroll view of the most recently inflated instance; setDate scrolls
	 * it to the top after filling the list.
	 */
	public static ScrollView findScrollView;

	
	/**
	 * Dispatches on the request code given to getDialog in request(). The three codes are checked
	 * independently, and a parse error in any branch is caught and printed, which leaves the
	 * screen as it was.
	 */
	@Override
	protected void onSuccess(int code, String content) {
		try{
			if(code==3){
				JSONObject obj = new JSONObject(content);
				int json_code = obj.getInt("code");
				String message = obj.getString("message");
				MyLog.e("TAG", "发现页面轮播图成功返回的json数据"+content);
				// Parsed from the whole response so that result.data.size() gives the number of
				// carousel entries expected before the pager is built.
				result = GsonUtils.getSingleBean(content, ShopAdResult.class);
				if(json_code==0&&!obj.isNull("data")){
					JSONArray jsonarray = obj.getJSONArray("data");
						for (int j = 0; j < jsonarray.length(); j++) {
							data_obj = jsonarray.optJSONObject(j);
							String img_url = data_obj.getString("img_url");
							linkUrl_lunbo = data_obj.getString("link_url");
							// Copied into a final local because the download callback below runs
							// later, after linkUrl_lunbo may have moved on to a later entry.
							final String link = linkUrl_lunbo;
							// Any path containing "http" anywhere is used as is; all other paths
							// get the image host prefixed.
							if(img_url.indexOf("http")!=-1){
								url = img_url;
							}else{
								url = "http://image.shop.example" + img_url;
							}
							Log.i("jing", "发现页的轮播图地址："+url);
							// Cached bitmaps are added at once and others after download, so Views
							// and links_lunbo fill in completion order, not response order. Each
							// bitmap is added together with its own link, so the pairs stay
							// matched.
							bitmap = loader.getBitmapCache(url);
							if(bitmap != null){
								Views.add(bitmap);
								links_lunbo.add(link);
								// The pager is built once, when the count of collected bitmaps
								// equals the entry count; for 5 entries with 2 cached, this
								// happens inside the callback for the last of the 3 downloads.
								if(result.data.size() == Views.size()){
									initAllItems();
								}
							}else{
								// Requests an image sized to the screen width and a quarter of its
								// height, e.g. 1080 by 480 on a 1080x1920 display.
								loader.loadImage(url,dm.widthPixels,(dm.heightPixels*1)/4, new ImageDownLoader.AsyncImageLoaderListener() {
									
									@Override
									public void onImageLoader(Bitmap bitmap) {
										Views.add(bitmap);
										links_lunbo.add(link);
										MyLog.i("dada", "Views="+Views.size());
										if(result.data.size() == Views.size()){
											MyLog.i("dada", "find没有缓存");
											initAllItems();
										}
									}
								});
								}
								// Clears the field once the bitmap has been handed to Views or to
								// the loader.
								bitmap=null;
							}
				}
				}
			if(code==4){
				JSONObject obj = new JSONObject(content);
				int json_code = obj.getInt("code");
				String message = obj.getString("message");
				MyLog.e("TAG", "附近美食返回的json"+content);
				if(json_code==0&&!obj.isNull("data")){
					food_result = GsonUtils.getSingleBean(content, NearFoodResult.class);
					MyLog.e("TAG", "附近美食url"+food_result.data.get(0).getLink_url());
					setDate(food_result.data);
				}
			}
			if(code==5){
				JSONObject obj = new JSONObject(content);
				int json_code = obj.getInt("code");
				String message = obj.getString("message");
				if(json_code==0&&!obj.isNull("data")){
					JSONArray jsonarray = obj.getJSONArray("data");
					// Only the first entry of the response is used, matching the page size of 1
					// that request() sends for this code.
					JSONObject obj2 = jsonarray.optJSONObject(0);
					String img =obj2.getString("img_url");
					linkUrl_Tuijian = obj2.getString("link_url");
					if(img.indexOf("http")!=-1){
						hot_url = img;
					}else{
						hot_url = "http://image.shop.example" + img;
					}
					if(!StringUtil.isEmpty(hot_url)){
						Bitmap bitmap = loader.getBitmapCache(hot_url);
						if(bitmap != null){
							iv_choose.setImageBitmap(bitmap);
						}else{
							// Downloaded at 150 by 300, while the view itself is laid out at
							// WindowManager's width and height in initView.
							loader.loadImage(hot_url,150,300, new ImageDownLoader.AsyncImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap) {
									iv_choose.setImageBitmap(bitmap);
									
								}
							});
						}
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Copies at most the first four entries into a new list and binds a new adapter to it; for a
	 * list of 6 the loop stops at a=4, and for 2 at a=2. Row positions therefore match indexes
	 * into food_result.data, which the item click listener relies on.
	 */
	private void setDate(List<NearFood> list) {
		listEnd = new ArrayList<NearFood>();
		NearFood_DetailAdapter food_adapter = new NearFood_DetailAdapter(listEnd, context);
		if(list!=null){
			// show at most the first four entries
			for(int a=0;a<4 && a<list.size();a++){
				listEnd.add(list.get(a));
			}
			// The adapter is attached only for a non-null list; with null, the notify below acts
			// on an adapter that no view uses.
			find_list.setAdapter(food_adapter);
		}
		food_adapter.notifyDataSetChanged();
		findScrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap=null;
			bitmap.recycle();
		}
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the carousel stops with the screen
		viewHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Sends three requests to the same endpoint, differing only in category id and page size (5, 6
	 * and 1) and tagged with codes 3, 4 and 5. Responses may arrive in any order, and onSuccess
	 * handles each one on its own.
	 */
	@Override
	protected void request() {
		Log.e("dada", "findreqeust");
		RequestParams params1 = new RequestParams();
		params1.put("cid", img_cid);
		params1.put("page", 1);
		params1.put("pagesize", 5);
		params1.put("keywords", "");
		getDialog("api/V1/Article", params1, 3);
		RequestParams params2 = new RequestParams();
		params2.put("cid", food_cid);
		params2.put("page", 1);
		params2.put("pagesize", 6);
		params2.put("keywords", "");
		getDialog("api/V1/Article", params2, 4);
		RequestParams params3 = new RequestParams();
		params3.put("cid", hot_cid);
		params3.put("page", 1);
		params3.put("pagesize", 1);
		params3.put("keywords", "");
		getDialog("api/V1/Article", params3, 5);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_find;
	}

	/**
	 * onSuccess writes into these lists and uses loader and dm, so they must exist before any
	 * response arrives. dm holds the display size used for carousel downloads, and both the
	 * carousel and the promoted image are laid out at WindowManager.width by WindowManager.height.
	 */
	@Override
	protected void initView(View contentView) {
		viewpager = (ViewPager) contentView.findViewById(R.id.viewpager);
		viewGroup = (LinearLayout) contentView.findViewById(R.id.viewGroup);
		ll_shops = (LinearLayout) contentView.findViewById(R.id.ll_shops);
		findScrollView = (ScrollView) contentView.findViewById(R.id.find_scrollview);
		find_list = (MyFindList) contentView.findViewById(R.id.find_list);
		tv_number  = (TextView) contentView.findViewById(R.id.tv_number);
		iv_choose = (ImageView) contentView.findViewById(R.id.iv_choose);
		Views = new ArrayList<Bitmap>();
		items = new ArrayList<View>();
		links_lunbo = new ArrayList<String>();
		loader = new ImageDownLoader(getActivity());
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ll_shops.setOnClickListener(listener);
		iv_choose.setOnClickListener(listener);
		find_list.setOnItemClickListener(ItemClickListener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowManager.width, WindowManager.height);
		iv_choose.setLayoutParams(lp);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(WindowManager.width, WindowManager.height);
		viewpager.setLayoutParams(lps);
	}
	
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		}

/**
 * One page per bitmap, in the order the bitmaps were added to Views, each with the link of its own
 * entry from links_lunbo.
 */
private void initAllItems() {
	
	
	for (int i = 0; i < Views.size(); i++) {
		items.add(initPagerItem(Views.get(i), links_lunbo.get(i)));
		}
	initViewPager();
	}
/**
 * The link is captured per page, so a click opens that page's own entry; onPageSelected later
 * replaces this listener with one that reads links_lunbo by the same index, which points to the
 * same link.
 */
private View initPagerItem(Bitmap bitmap, final String link) {	
	View view = getActivity().getLayoutInflater().inflate(R.layout.shuffling_figure, null);
	 ImageView imageView = (ImageView) view.findViewById(R.id.tuijian_header_img);
	 imageView.setImageBitmap(bitmap);
	imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(getActivity(),TheHotActivity.class);
			intent.putExtra("linkUrl", link);
			startActivity(intent);
		}
	});
	return view;
}
private void initViewPager() {
	adapter = new FindViewpagerAdapter(getActivity(), viewpager);
	MyLog.i("wg", "items="+items.size());
	adapter.change(items);
	viewpager.setAdapter(adapter);
	
	// swap in a scroller with a fixed page-change speed
	try {
        // Replaces ViewPager's private mScroller field through reflection so page changes use
        // FixedSpeedScroller; if the field is missing or not writable, the exceptions are
        // swallowed and the default scroller stays.
        Field mScroller = ViewPager.class.getDeclaredField("mScroller");
        mScroller.setAccessible(true);
        FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
        mScroller.set(viewpager, scroller);
}catch(NoSuchFieldException e){
	
}catch (IllegalArgumentException e) {
	
}catch (IllegalAccessException e) {
	
}
	// initDot lights the first dot itself, and this listener updates the dots only on later
	// selections.
	viewpager.setOnPageChangeListener(myOnPageChangeListener);
	initDot(items.size(),viewGroup);
	// advance to the next page, wrapping around at the end
	runnable = new Runnable() {
		public void run() {
		        // With 5 pages, from page 4 the next index is 5, which equals getCount() and wraps
		        // to 0.
		        int next_item = viewpager.getCurrentItem() + 1;
		        if (next_item >= adapter.getCount()) {
		            next_item = 0;
		        }
		        // The index travels as the message's what field, and handleMessage selects that
		        // page.
		        viewHandler.sendEmptyMessage(next_item);
		    }
		};
	// Starts the first delay; later delays are scheduled by onPageSelected, which fires when the
	// handler changes the page.
	viewHandler.postDelayed(runnable, autoChangeTime);
	}
	
/**
 * Adds one 20 by 20 dot per page, tagged with its index so that a tap selects that page. Dot 0
 * starts with the org drawable and the rest with hui, and the dots are appended to viewGroup
 * without clearing it first.
 */
private void initDot(int Count, LinearLayout viewGroup) {
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
	layoutParams.setMargins(4, 3, 4, 3);
	dots = new ImageView[Count];
	for(int i = 0;i<Count  ; i++){
		dot = new ImageView(getActivity());
		dot.setLayoutParams(layoutParams);
		dots[i] = dot;
		dots[i].setTag(i);
		dots[i].setOnClickListener(onClick);
		if(i==0){
			dots[i].setBackgroundResource(R.drawable.org);	
			}else {
			dots[i].setBackgroundResource(R.drawable.hui);
				}
		viewGroup.addView(dots[i]);}
			
	}
View.OnClickListener onClick =new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		int position =  (Integer) v.getTag();
		setCurView(position);
		}
	};
	
private void setCurView(int position) {
	// Ignores negative positions and positions above the page count.
	if (position < 0 || position > adapter.getCount()) {
		return;
		}
		viewpager.setCurrentItem(position);
		
	}
ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
	// Lights the dot for the new page and restarts the auto-advance delay, so the next change
	// comes a full autoChangeTime later. It then rebinds the page image's click to the link at the
	// same index in links_lunbo.
	public void onPageSelected(int arg0) {
		
		setCurDot(arg0);
		
		viewHandler.removeCallbacks(runnable);
		viewHandler.postDelayed(runnable, autoChangeTime);
		
		View view = items.get(arg0);
		ImageView iv = (ImageView) view.findViewById(R.id.tuijian_header_img);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arg0==0){
				}else if(arg0==1){
				}else{
				}
				intent = new Intent(getActivity(),TheHotActivity.class);
				intent.putExtra("linkUrl", links_lunbo.get(arg0));
				startActivity(intent);
			}
		});
	}
	
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	public void onPageScrollStateChanged(int arg0) {
		}
};
/**
 * Only the dot at positon gets org and all others get hui, so exactly one dot is lit while positon
 * is in range.
 */
private void setCurDot(int positon) {
	for(int i=0;i<dots.length;i++){
		if(positon==i){
			dots[i].setBackgroundResource(R.drawable.org);
		}else {
			dots[i].setBackgroundResource(R.drawable.hui);
			}
		}
	}
@SuppressLint("HandlerLeak")
private final Handler viewHandler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		setCurView(msg.what);
		};
	};
	
View.OnClickListener  listener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Dispatches on view id, since one listener serves both the shop panel and the promoted
		// image; iv_choose passes linkUrl_Tuijian, which stays null until the code 5 response is
		// handled.
		switch (v.getId()) {
		case R.id.ll_shops:
			intent = new Intent(getActivity(),NearFoodActivity.class);				
			startActivity(intent);
			break;
		case R.id.iv_choose:
			intent = new Intent(getActivity(), TheHotActivity.class);
			intent.putExtra("linkUrl", linkUrl_Tuijian);
			startActivity(intent);
			break;
		}

	}
};

private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		intent = new Intent(getActivity(),TheHotActivity.class);
		// arg2 indexes food_result.data directly, which matches the rows because setDate copies
		// the first entries in their original order.
		intent.putExtra("linkUrl", food_result.data.get(arg2).getLink_url());
		startActivity(intent);
	}
};
	}
