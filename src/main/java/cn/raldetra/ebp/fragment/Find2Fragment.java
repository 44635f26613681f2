/*
 * Fetches the find screen's data for the user's location and lays it out as a banner area, a
 * category grid and an article list. requestHome sends the location to "api/V1/ArticleFind?" with
 * request code 1, and onSuccess parses the reply's articlelist, topbanner and category arrays into
 * fields that the two inner adapters and the click listeners read by position. Refresh starts from
 * pull-to-refresh, through a 1500 ms delayed message on mHandler, or from the "com.flushfind.main"
 * broadcast. With two or more banners, viewHandler runs the carousel: a runnable posts the next
 * page index as a message, and each page selection moves the dots and restarts the 4500 ms timer.
 */
package cn.raldetra.ebp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.FIndWebAcitivty;
import cn.raldetra.ebp.activity.NewsClassnitifationActivity;
import cn.raldetra.ebp.adapter.ViewpagerAdapter;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.ArticleList;
import cn.raldetra.ebp.entity.CategoryFind;
import cn.raldetra.ebp.entity.UserLatLng;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.WindowManager;
import cn.raldetra.ebp.view.MyFindList;
import cn.raldetra.ebp.view.MyGridView;
import cn.raldetra.ebp.view.goodinfoviewpager.FixedSpeedScroller;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both refresh handlers run requestHome on the main thread, and onDestroy clears them along with
 * the broadcast receiver.
 */
public class Find2Fragment extends BaseHttpFragment implements  SwipeRefreshLayout.OnRefreshListener{
    ViewpagerAdapter adapter;
	

    MyFindList find_lv;
    MyGVAdapter gv_adapter;
    MyListAdapter list_adapter;
  ArticleList article;
    /**
     * Replaced with a new list on each successful response; MyListAdapter and the list click
     * listener index into it directly.
     */
    public  List<ArticleList> articleList;  //资讯列表数据
    CategoryFind category;
    public  List<CategoryFind> categoryList;
    /*
	 * 定义轮播图的资源
	 */
	  List<String> iv_path;
	  /**
	   * Holds the banner link URLs at the same indexes as iv_path, so a page index picks both the
	   * image and its link.
	   */
	  List<String> iv_link;
	private ArrayList<View> items;
	/*
	 * 轮播上的点
	 */
	private ImageView[] dots;
	private ImageView dot;
	private LinearLayout viewGroup;
	private ArrayList<Bitmap> Views;
	/*
	 * 大标题的点击事件，进入轮播
	 */
	ImageView  hand_iv;


	private MyGridView gv;
	ViewPager find_viewpager; //头部轮播


	UserLatLng userlatlng; //定位信息
	Runnable runnable;

	/**
	 * Registered in initView and unregistered in onDestroy; each matching broadcast starts a new
	 * request right away, with no delay.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新数据
			requestHome();

		}
	};

	/**
	 * Message 1 is the delayed refresh posted by onRefresh.
	 */
	private Handler mHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/**
				 * 刷新数据
				 */
				requestHome();
				break;
			}
		}
	};
	SwipeRefreshLayout sfl;
	@Override
	protected void onSuccess(int requestCode, final String jsonStr) {
		try{
			switch (requestCode) {
			case 1:  //成功接收数据
				Log.e("find2", "大接口="+jsonStr);

				final JSONObject json = JSONObjectInstrumentation.init(jsonStr);
				// Both lists are replaced before the "data" check, but the adapters are reattached
				// only inside it.
				articleList = new ArrayList<ArticleList>();
				categoryList = new ArrayList<CategoryFind>();

				if(!json.isNull("data")){
					//解析资讯列表数据

					JSONArray articlelistJson = json.getJSONObject("data").getJSONArray("articlelist");
					for(int i=0;i<articlelistJson.length();i++){
						article = GsonUtils.getSingleBean(articlelistJson.get(i).toString(), ArticleList.class);
						articleList.add(article);

					}

					/*
					 * 轮播出来的图片
					 */
					Views = new ArrayList<Bitmap>();
					items = new ArrayList<View>();
					iv_path = new ArrayList<String>();
					iv_link = new ArrayList<String>();
					JSONArray topbannerJson = json.getJSONObject("data").getJSONArray("topbanner");
					for(int i=0;i<topbannerJson.length();i++){
							iv_path.add(topbannerJson.getJSONObject(i).getString("file_path"));
							Log.e("cece", "filepath="+topbannerJson.getJSONObject(i).getString("file_path"));
							Log.e("cece", "link_url="+topbannerJson.getJSONObject(i).getString("link_url"));
							iv_link.add(topbannerJson.getJSONObject(i).getString("link_url"));
					}

					// Two or more banners become a ViewPager carousel. A single banner is loaded
					// into the static hand_iv, and with none neither is shown.
					if(iv_path.size()>1){
						// The banner keeps a 3:1 aspect ratio at full screen width, so a width of
						// 1080 px gives a height of 360 px.
						int width = WindowManager.width;
						int height = WindowManager.width / 3;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
								height);
						find_viewpager.setLayoutParams(lp);
						initAllItems(); //轮播

					}else if(iv_path.size()>0){
						int width = WindowManager.width;
						int height = WindowManager.width / 3;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
								height);
						hand_iv.setLayoutParams(lp);
						Picasso.with(getActivity()).load(iv_path.get(0)).error(R.drawable.defult).placeholder(R.drawable.defult).into(hand_iv);

					}

					//解析分类数据
					JSONArray categoryJson = json.getJSONObject("data").getJSONArray("category");
					for(int i=0;i<categoryJson.length();i++){
						category = GsonUtils.getSingleBean(categoryJson.get(i).toString(),CategoryFind.class);
						categoryList.add(category);

					}
					// Setting the adapters again makes the grid and list read the new lists.
					gv.setAdapter(gv_adapter);
					find_lv.setAdapter(list_adapter);
					// The pull-to-refresh spinner is stopped here once the data is parsed, or in
					// the catch below when parsing fails.
					if (sfl.isRefreshing()) {
						sfl.setRefreshing(false);

					}

				}
				break;

			}

		}catch (Exception e){
			e.printStackTrace();
			if (sfl.isRefreshing()) {
				sfl.setRefreshing(false);
			}
		}

	}

	@Override
	protected void request() {


	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_find2;
	}
	/**
	 * Reads the latitude and longitude from the shared UserLatLng instance and sends them as
	 * "locx" and "lngy"; the response comes back through onSuccess with code 1.
	 */
	private void requestHome(){
		RequestParams params1 = new RequestParams();
		params1.put("locx", userlatlng.getLat());
		params1.put("lngy", userlatlng.getLng());
		Log.e("find2", "locx="+userlatlng.getLat()+" lngy="+userlatlng.getLng());

		gethome("api/V1/ArticleFind?", params1, 1);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		// the carousel and a pending pull-to-refresh stop with the screen
		viewHandler.removeCallbacksAndMessages(null);
		// Pending refresh messages are dropped as well, so requestHome does not run after the
		// fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initView(View contentView) {
		// The receiver is registered here, before any views are looked up, so it pairs with the
		// unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.flushfind.main");
			getActivity().registerReceiver(myReceiver, filter);
		userlatlng  = UserLatLng.getInstance();
		gv = (MyGridView) contentView.findViewById(R.id.gv);
		find_lv = (MyFindList) contentView.findViewById(R.id.find_lv);

		viewGroup = (LinearLayout) contentView.findViewById(R.id.findviewGroup);
		hand_iv = (ImageView) contentView.findViewById(R.id.hand_iv);
		find_viewpager = (ViewPager) contentView.findViewById(R.id.find_viewPager);
		//SwipeRefreshLayout 下拉刷新
		sfl = (SwipeRefreshLayout) contentView
				.findViewById(R.id.id_swipe_ly);
		sfl.setOnRefreshListener(this);
		sfl.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		gv_adapter = new MyGVAdapter();
		list_adapter = new MyListAdapter();
		// A grid tap opens the category screen, passing that category's id as "articleId" together
		// with its title.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity() , NewsClassnitifationActivity.class);
				intent.putExtra("articleId",categoryList.get(position).getId());
				intent.putExtra("title",categoryList.get(position).getTitle());
				startActivity(intent);

			}

		});
		// A list tap opens the web screen with the article's link, title, getZhaiyao value and
		// image URL taken from articleList at the tapped position.
		find_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), FIndWebAcitivty.class);
				intent.putExtra("linkUrl",articleList.get(position).getLink_url());
				intent.putExtra("title",articleList.get(position).getTitle());
				intent.putExtra("zhaiyao",articleList.get(position).getZhaiyao());
				intent.putExtra("img_url",articleList.get(position).getImg_url());
				startActivity(intent);
			}

		});
		// Returning false leaves the touch event to the ViewPager's own swipe handling, while the
		// ancestor layouts are allowed to intercept it again.
		find_viewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//允许父布局拦截事件
				find_viewpager.getParent().getParent().requestDisallowInterceptTouchEvent(false);
				find_viewpager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
				find_viewpager.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		// The single-banner image always opens the first link, so it only fits the case where
		// onSuccess loaded one banner into hand_iv.
		hand_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FIndWebAcitivty.class);
				intent.putExtra("linkUrl",iv_link.get(0));
				intent.putExtra("tag","1");
				startActivity(intent);
			}
		});


	}

	@Override
	public void onRefresh() {
		// The refresh runs 1.5 seconds after the pull, through message 1 on mHandler.
		mHandler.sendEmptyMessageDelayed(1, 1500L);

	}
	/*
	 * 初始化轮播界面
	 */
	private void initAllItems() {
		// Creates one page per banner path, in order, so page i shows iv_path entry i and links to
		// iv_link entry i.
		for (int i = 0; i < iv_path.size(); i++) {
			items.add(initPagerItem(iv_path.get(i)));
		}
		initViewPager();
	}
	private View initPagerItem(String url) {
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.shuffling_figure, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
		// Unlike the list and grid images, this load sets no placeholder or error image.
		Picasso.with(getActivity()).load(url).into(imageView);

		return layout;

	}

	private void initViewPager() {
		// The adapter gets the page views built by initAllItems, so items must already be filled.
		adapter = new ViewpagerAdapter(getActivity(), find_viewpager);
		adapter.change(items);
		find_viewpager.setAdapter(adapter);
		try {
			// 通过反射替换ViewPager的mScroller，控制切换速度
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(find_viewpager.getContext());
			// If the field is not found or cannot be set, the exception is ignored and the
			// ViewPager keeps its default scroller.
			mScroller.set(find_viewpager, scroller);

		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		find_viewpager.setOnPageChangeListener(myOnPageChangeListener);
		initDot(items.size(), viewGroup);
		Log.e("cece", "iv_path.size()"+iv_path.size());
		// The timer starts once here; after that, onPageSelected posts the runnable again on each
		// page change.
		if(iv_path.size()>1) {
			runnable = new Runnable() {
				@Override
				public void run() {
					// Moves to the next page and wraps to the first one at the end; with a count
					// of 3 and page 2 showing, index becomes 3 and then 0.
					int index = find_viewpager.getCurrentItem() + 1;
					if (index >= adapter.getCount()) {
						index = 0;
					}
					// The page index travels as the message's what value, and viewHandler passes
					// it to setCurView.
					viewHandler.sendEmptyMessage(index);
				}
			};

			// 启动轮播
			viewHandler.postDelayed(runnable, autoChangeTime);
		}
	}

	/*
	 * 间隔时间
	 */
	int autoChangeTime = 4500;
	ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// The position is reduced modulo the number of banners, so with 3 banners, position 4
			// maps to dot and link 1.
			int index = position % items.size();
			Log.e("mainviewpager", "dianjiindex" + index);
			setCurDot(index);
			// 页面切换时先取消轮播，然后重新开始计时
			viewHandler.removeCallbacks(runnable);
			viewHandler.postDelayed(runnable, autoChangeTime);
			View view = items.get(index);
			// Only the selected page's image gets a click listener, and it is set again each time
			// a page is selected. The link is taken from iv_link at the reduced index.
			view.findViewById(R.id.tuijian_header_img).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									FIndWebAcitivty.class);
							intent.putExtra("linkUrl",iv_link.get(index));
							intent.putExtra("tag","1");
							startActivity(intent);
						}
					});

		}
	};
	/*
	 * 画出不同个数的轮播点
	 */
	private void initDot(int Count, LinearLayout viewGroup) {
		// Clears the dots from a previous load before drawing the new ones.
		viewGroup.removeAllViews();
		Log.e("cece", "Count=" + Count);
		// The size and margins are in pixels, not dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);  //轮播点的大小和间距
		layoutParams.setMargins(6, 3, 6, 3);

		dots = new ImageView[Count];
		for (int i = 0; i < Count; i++) {
			dot = new ImageView(getActivity());
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;
			dots[i].setTag(i);

			// The first dot starts highlighted to match page 0, which is shown first.
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.org);
			} else {
				dots[i].setBackgroundResource(R.drawable.hui);
			}
			viewGroup.addView(dots[i]);
		}
	}
	/**
	 * 设置当前view
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setCurView(msg.what);
		}
	};
	private void setCurView(int position) {
		// Ignores ticks when there are no pages or the index is negative.
		if (items.size() <= 0 || position < 0 || position > adapter.getCount()) {
			return;
		} else {
			find_viewpager.setCurrentItem(position);
		}
	}
	/**
	 * 选中当前轮播点
	 *
	 * @param position
	 */
	private void setCurDot(int position) {
		// Highlights one dot and greys all the others, so exactly one dot is lit when position is
		// in range.
		for (int i = 0; i < dots.length; i++) {
			if (position == i) {
				dots[i].setBackgroundResource(R.drawable.org);
			} else {
				dots[i].setBackgroundResource(R.drawable.hui);
			}
		}
	}
	/**
	 * Renders articleList rows, and the row count follows that list at each layout pass.
	 */
	class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return articleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so click handlers read articleList by position instead of calling
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			View view;
			// A recycled row already holds its ViewHolder in its tag, so its views are found only
			// once, when the row is first inflated.
			if(convertView == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.find_list_item, null);
				viewholder = new ViewHolder();
				viewholder.find_item_iv = (ImageView) view.findViewById(R.id.find_item_iv);
				viewholder.find_item_content= (TextView) view.findViewById(R.id.find_item_content);
				viewholder.find_item_num = (TextView) view.findViewById(R.id.find_item_num);
				viewholder.find_item_title = (TextView) view.findViewById(R.id.find_item_title);
				view.setTag(viewholder);
			}else{
				view = convertView;
				viewholder = (ViewHolder) view.getTag();
			}
			viewholder.find_item_title.setText(articleList.get(position).getTitle());
			Picasso.with(getActivity()).load(articleList.get(position).getImg_url()).error(R.drawable.defult).placeholder(R.drawable.defult).into(viewholder.find_item_iv);


			// The rounded background is set on each bind, including recycled rows.
			viewholder.find_item_iv.setBackgroundResource(R.drawable.fillet_find_iv);
			viewholder.find_item_num.setText(articleList.get(position).getClick());
			viewholder.find_item_content.setText(articleList.get(position).getZhaiyao());

			return view;
		}
		class ViewHolder{
			ImageView find_item_iv;
			TextView find_item_title;
			TextView find_item_num;
			TextView find_item_content;
		}
	}

	/**
	 * Renders the category grid, one image per CategoryFind entry.
	 */
	class MyGVAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return categoryList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder;
			View view;
			if(convertView == null){
				viewholder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.gv_item, null);
				viewholder.gv_iv = (ImageView) view.findViewById(R.id.gv_iv);
				view.setTag(viewholder);
			}else{
				view = convertView;
				viewholder = (ViewHolder) view.getTag();
			}
			// Picasso loads into the recycled ImageView, so a row's image follows the current
			// position.
			Picasso.with(getActivity()).load(categoryList.get(position).getImg_url()).error(R.drawable.defult).placeholder(R.drawable.defult).into(viewholder.gv_iv);

			return view;
		}
		class ViewHolder{
			ImageView gv_iv;
		}

	}


}
