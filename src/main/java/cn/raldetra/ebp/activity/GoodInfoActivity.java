/*
 * Shows one product from a shop, lets the user change how much of it sits in the shop cart, and
 * links to checkout, the cart tab, the shop page and related products. request() reads the shop,
 * product and category ids from the intent and sends a detail request (code 3) and a
 * related-product request (code 1), and onSuccess branches on those codes. The detail reply fills
 * the product fields, rebuilds good_cart_list and cart_info from the server cart, sets the badge
 * and total, then setDataShop updates the views. The plus, minus and add buttons edit
 * good_cart_list through JiaCart or JianCart, then SaveCart posts the list (code 2), whose reply
 * asks for the detail again so the server cart replaces the local edit. A thread started in
 * onResume and stopped in onPause rotates the shop notice lines through mHandler.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.entity.GoodInfo;
import cn.raldetra.ebp.entity.GoodResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.ImageDownLoader.AsyncImageLoaderListener;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.BadgeView;
import cn.raldetra.ebp.view.MyGridView;
import cn.raldetra.ebp.view.goodinfoviewpager.FixedSpeedScroller;
import cn.raldetra.ebp.view.goodinfoviewpager.ImageAdapter;
import cn.raldetra.ebp.view.goodinfoviewpager.ImageHandler;
import cn.raldetra.ebp.view.xiangqing.SlidingMenu;
import cn.raldetra.ebp.view.xiangqing.YsnowScrollViewPageOne;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodInfoActivity extends BaseHttpActivity {

	private SlidingMenu slidingMenu;

	private ImageView good_info_iv_back, good_info_iv_cart;

	private MyGridView gv;

	/**
	 * Static, so it is shared by every instance and is overwritten by whichever page last ran
	 * setDataShop with a product.
	 */
	public static String h5_data;

	private TextView good_info_tv_allprice, good_info_price, good_num, shortDesc, good_info_bt_ok;

	private Button good_info_jia, good_info_jian;

	private LinearLayout llContainer, good_info_jiajian;

	private TextView tuwen, tv_shopname, good_info_jia_n, good_name, tv_goodInfoMan, jin_unit;

	private String shopid, goodid, cid, lat, lng;

	/**
	 * Drives the image pager's auto scroll; it holds the activity only through a WeakReference.
	 */
	public ImageHandler handler = new ImageHandler(new WeakReference<GoodInfoActivity>(GoodInfoActivity.this));

	public ViewPager viewPager;

	private ImageView view1;

	private Bitmap bitmap = null;

	/**
	 * Read by the notice thread on each pass; false ends the loop after its current sleep.
	 */
	private boolean runFlag = true;

	private Animation anim_out, anim_in;

	/**
	 * Position of the notice line shown now; it is advanced and wrapped to 0 by the notice thread.
	 */
	private int index = 0;

	private TextView jiesuan;

	private Handler mHandler;

	private MyAdapter adaptergv;

	private YsnowScrollViewPageOne good_info_scrollview;

	private Users user;

	private GoodInfo good;

	private GoodResult good_result;

	/**
	 * Cart entries from the last detail reply, or null when that reply had no cart; checkout needs
	 * it non-null and non-empty.
	 */
	private JSONArray cart_info;

	private BadgeView buyNumView;

	/**
	 * Local copy of the cart as Good objects, which JiaCart and JianCart edit and SaveCart posts.
	 */
	private List<Good> good_cart_list = new ArrayList<Good>();

	private ArrayList<ImageView> views;

	private Good good_cart;

	private ImageDownLoader loader = new ImageDownLoader(this);

	private RelativeLayout rll_shop;

	private String promotednotice, categrid_id, shopname, delivery_price, delivery_time, delivery_dis, shop_deliver_fee;// /店铺名称,公告,起送价格,配送时间,店铺距离

	/**
	 * Quantity of this product in the cart as text from the server, or null when it is not there;
	 * setDataShop turns null into "0".
	 */
	private String db_num;

	/**
	 * Formats totals with two decimals and at least one integer digit, e.g. 11 becomes "11.00" and
	 * 0.5 becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	private ImageView iv_gif;// 鲜 , 热 ,荐,促 ,杀
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = null;
			bitmap.recycle();
		}
		System.gc();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_good_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view comes from getContentView, so the views can be looked up right after
		// the super call.
		super.onCreate(savedInstanceState);

		slidingMenu = (SlidingMenu) findViewById(R.id.expanded_menu);
		iv_gif = (ImageView) findViewById(R.id.goodinfo_gif);

		jiesuan = (TextView) findViewById(R.id.jiesuan);
		good_info_jian = (Button) findViewById(R.id.good_info_jian);
		good_name = (TextView) findViewById(R.id.good_info_name);
		good_info_jia = (Button) findViewById(R.id.good_info_jia);
		good_info_scrollview = (YsnowScrollViewPageOne) findViewById(R.id.good_info_scrollview);
		good_info_jia_n = (TextView) findViewById(R.id.good_info_jia_n);
		tv_shopname = (TextView) findViewById(R.id.good_info_shopname);
		rll_shop = (RelativeLayout) findViewById(R.id.good_info_shop);

		tv_goodInfoMan = (TextView) findViewById(R.id.good_info_man);
		llContainer = (LinearLayout) findViewById(R.id.good_info_ll_container);
		shortDesc = (TextView) findViewById(R.id.shortDesc);
		jin_unit = (TextView) findViewById(R.id.good_info_unit);
		good_num = (TextView) findViewById(R.id.good_num);
		good_info_jiajian = (LinearLayout) findViewById(R.id.good_info_jiajian);
		gv = (MyGridView) findViewById(R.id.good_info_gv);
		tuwen = (TextView) findViewById(R.id.tuwen);
		good_info_iv_back = (ImageView) findViewById(R.id.good_info_iv_back);
		good_info_tv_allprice = (TextView) findViewById(R.id.good_info_tv_allprice);
		good_info_price = (TextView) findViewById(R.id.good_info_price);
		good_info_iv_cart = (ImageView) findViewById(R.id.good_info_iv_cart);
		good_info_bt_ok = (TextView) findViewById(R.id.good_info_bt_ok);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		slidingMenu.scrollBy(0, 0);

		// Badge drawn on the cart icon; onSuccess sets its text to the number of cart entries.
		buyNumView = new BadgeView(this, good_info_iv_cart);
		buyNumView.setBackgroundResource(R.drawable.jiaobiao);

		buyNumView.setTextColor(Color.BLACK);
		buyNumView.setTextSize(12f);

		// Edits the local list first, then posts it, so the saved cart already holds the new
		// quantity.
		good_info_jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JiaCart();
				SaveCart();
			}
		});
		good_info_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JianCart();
				SaveCart();
			}
		});

		good_info_iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.elzsc.goshop"));
				finish();
			}
		});

		// The single page of the image pager; onSuccess fills it from the cache or an async
		// download.
		view1 = new ImageView(this);
		view1.setScaleType(ScaleType.FIT_XY);

		// 替换 ViewPager 的滚动器以固定翻页速度
		try {
			// Swaps the pager's private scroller for one with a fixed scroll speed; if the field
			// is missing or inaccessible the exceptions are ignored and the default scroller
			// stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		good_info_iv_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a logged-in user the page opens login and closes itself.
				if (user == null) {
					Intent intent1 = new Intent(GoodInfoActivity.this, LoginActivity.class);
					startActivity(intent1);
					finish();
				} else {
					Intent intent = new Intent(GoodInfoActivity.this, MainActivity.class);
					// Selects the cart tab directly through MainActivity's static views before
					// starting it, then broadcasts the shop id.
					MainActivity.ll_main.setSelected(false);
					MainActivity.ll_find.setSelected(false);
					MainActivity.ll_my.setSelected(false);
					MainActivity.ll_cart.setSelected(true);
					MainActivity.viewPager.setCurrentItem(1);
					MainActivity.tv_main.setTextColor(Color.parseColor("#333333"));
					MainActivity.tv_find.setTextColor(Color.parseColor("#333333"));
					MainActivity.tv_my.setTextColor(Color.parseColor("#333333"));
					MainActivity.tv_cart.setTextColor(Color.parseColor("#ff8800"));
					startActivity(intent);
					sendBroadcast(new Intent("com.goodinfo.cart").putExtra("shopid", shopid));
					finish();
				}
			}
		});

		good_info_bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					Intent intent1 = new Intent(GoodInfoActivity.this, LoginActivity.class);
					startActivity(intent1);
					finish();
				} else {
					JiaCart();
					SaveCart();
				}
			}
		});

		jiesuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					Intent intent1 = new Intent(GoodInfoActivity.this, LoginActivity.class);
					startActivity(intent1);
					finish();
				} else {
					// Checkout only goes ahead when the last detail reply had a non-empty cart;
					// otherwise a toast asks the user to pick goods.
					if (cart_info != null && cart_info.length() > 0) {
						Intent intent = new Intent(GoodInfoActivity.this, SubmitOrderActivity.class);
						intent.putExtra("shop_name", shopname);
						intent.putExtra("shopid", shopid);
						intent.putExtra("delivery_price", delivery_price);
						intent.putExtra("yunfei", shop_deliver_fee);
						intent.putExtra("delivery_time", delivery_time);
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng);
						intent.putExtra("delivery_dis", delivery_dis);
						startActivity(intent);
					} else {
						Toast.makeText(GoodInfoActivity.this, "请选择购买商品", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps parent scroll views from taking the drag so the pager can swipe; returning
				// false lets the pager handle the event as usual.
				viewPager.requestDisallowInterceptTouchEvent(true); // 设置父布局不截获触摸事件.由子view完全处理后续事件
				return false;
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Auto scroll messages are sent only when there are more than two images.
				if (views.size() > 2) {
					handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, arg0, 0));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// States follow ViewPager: 0 idle, 1 dragging, 2 settling; idle restarts auto
				// scroll after the delay and dragging pauses it.
				switch (arg0) {
				case 0:// 什么都没做
					if (views.size() > 2) {
						handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);// 间隔2秒重新开始滑动
					}
					break;
				case 1:// 正在滑动
					if (views.size() > 2) {
						handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);// 暂停滑动
					}
					break;
				case 2:
					break;
				}
			}

		});

	}

	public void toggleMenu(View v) {
		slidingMenu.toggleMenu();
	}

	/**
	 * Builds a set of two endless 1500 ms scale animations about the view centre, one from 0.5 to
	 * 1.5 and one from 1.5 to 0.5; AnimationSet(true) gives both one shared interpolator and runs
	 * them together.
	 */
	private AnimationSet iv_anim() {
		ScaleAnimation scaleAnimout = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimout.setDuration(1500);
		scaleAnimout.setRepeatCount(Integer.MAX_VALUE);
		ScaleAnimation scaleAnimin = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimin.setDuration(1500);
		scaleAnimin.setRepeatCount(Integer.MAX_VALUE);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnimin);
		set.addAnimation(scaleAnimout);
		return set;
	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			// Code 1 is the related-product reply; its list feeds the grid through MyAdapter.
			if (requestCode == 1) {
				JSONObject json = new JSONObject(jsonStr);
				// getJSONArray throws if "data" is absent or not an array, and the outer catch
				// then skips the rest of this method.
				json.getJSONArray("data");

				if (!json.isNull("data")) {
					good_result = GsonUtils.getSingleBean(jsonStr, GoodResult.class);
					List<Good> data = good_result.data;
					adaptergv = new MyAdapter(data);
					gv.setAdapter(adaptergv);

				}

			}
			// Code 2 is the SaveCart reply: it broadcasts the shop id and asks for the detail
			// again with code 3 so the server's cart is shown.
			if (requestCode == 2) {
				Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();

				sendBroadcast(new Intent("com.goodinfo.cart").putExtra("shopid", shopid));

				new JSONObject(jsonStr);

				RequestParams re = new RequestParams();
				re.put("shopid", shopid);
				String userId = "";
				if (user != null)
					userId = user.getId();
				re.put("userid", userId);
				re.put("productid", goodid);
				getCart("api/V1/MallProductV10?", re, 3);

			}
			// Code 3 is the detail reply, carrying the product under data.info, the cart under
			// data.cart, the shop under data.shopinfo and the category under data.category.
			if (requestCode == 3) {

				JSONObject good_json = new JSONObject(jsonStr);// 全部的json

				Log.e("goodinfo", "商品详情=====" + jsonStr);

				String data = good_json.getString("data");// data

				JSONObject good_info = new JSONObject(data).getJSONObject("info");// good对象json

				good = GsonUtils.getSingleBean(good_info.toString(), GoodInfo.class);// good对象

				// Each reply's cart replaces the one before.
				good_cart_list.clear();
				if (!new JSONObject(data).isNull("cart")) {
					// 有购物车数据

					cart_info = new JSONObject(data).getJSONArray("cart");

					for (int i = 0; i < cart_info.length(); i++) {

						JSONObject jsonObject = cart_info.getJSONObject(i);

						good_cart = GsonUtils.getSingleBean(jsonObject.toString(), Good.class);

						good_cart_list.add(good_cart);

						Log.e("goodinfo", "good_cart===" + good_cart_list.get(i).toString());
					}
					// The badge counts cart entries, not quantities: two entries of 3 and 1 show
					// "2".
					buyNumView.setText(cart_info.length() + "");
					buyNumView.setBadgePosition(2);
					buyNumView.show();

					// Sums quantity times price over all entries, e.g. 2 × 3.5 + 1 × 4 = 11, shown
					// as "￥11.00".
					Double jin = 0.00;
					db_num = null;
					for (int i = 0; i < cart_info.length(); i++) {

						Double productnum = Double.valueOf(cart_info.getJSONObject(i).getDouble("productnum"));
						Double price = Double.valueOf(cart_info.getJSONObject(i).getDouble("price"));

						jin = jin + (productnum * price);

						// The entry for this product is found by matching product names; its
						// quantity fills good_num and db_num.
						if (good.getProductName().equals(cart_info.getJSONObject(i).getString("productname"))) {
							good_num.setText(cart_info.getJSONObject(i).getString("productnum") + good.getUnit());
							db_num = cart_info.getJSONObject(i).getString("productnum");
						}
					}
					String zong = df.format(jin);
					good_info_tv_allprice.setText("￥" + zong);

				} else {
					// No cart: nothing to check out, no badge, and this product not in it.
					cart_info = null;
					buyNumView.hide();
					db_num = null;
					good_info_tv_allprice.setText("￥0.00");
				}

				// Only the first element of the shopinfo array is used.
				JSONObject shop_info = new JSONObject(data).getJSONArray("shopinfo").getJSONObject(0);// 店铺名称,配送时间
				JSONObject category_info = new JSONObject(data).getJSONObject("category");// 分类id

				categrid_id = category_info.getString("id");// 分类id
				shopname = shop_info.getString("shopName");// 店铺名称
				promotednotice = shop_info.getString("promotednotice");// 店铺公告
				delivery_price = shop_info.getString("delivery_price");// 起送价格
				delivery_time = shop_info.getString("delivery_time");// 配送时间
				delivery_dis = shop_info.getString("delivery_dis");// 店铺位置
				shop_deliver_fee = shop_info.getString("shop_deliver_fee");// 店铺运费
				lat = shop_info.getString("realx");// 地址坐标lat
				lng = shop_info.getString("realy");// 地址坐标lng
				// Notice text is split on '|', one line per part.
				String[] strs = promotednotice.split("\\|");

				// Uses the cached bitmap when there is one; otherwise a 150 by 300 download sets
				// the image in its callback.
				bitmap = loader.getBitmapCache(good.getFocusImgUrl());
				if (bitmap != null) {
					view1.setImageBitmap(bitmap);

				} else {
					loader.loadImage(good.getFocusImgUrl(), 150, 300, new AsyncImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap) {
							view1.setImageBitmap(bitmap);
						}
					});
				}
				// The image view keeps the bitmap, so the field is cleared.
				bitmap = null;

				// The list holds just view1, so the size check below and in the page listener is
				// false for pages built here.
				views = new ArrayList<ImageView>();
				views.add(view1);

				viewPager.setAdapter(new ImageAdapter(views));

				if (views.size() > 2) {
					handler.sendEmptyMessageDelayed(ImageHandler.MSG_BREAK_SILENT, ImageHandler.MSG_DELAY);
				}

				anim_in = AnimationUtils.loadAnimation(this, R.anim.anim_tv_marquee_in);
				anim_out = AnimationUtils.loadAnimation(this, R.anim.anim_tv_marquee_out);

				// A reload adds only the notice lines not shown yet.
				for (int i = llContainer.getChildCount(); i < strs.length; i++) {
					TextView tvTemp = new TextView(this);
					tvTemp.setTextSize(12);
					tvTemp.setTextColor(Color.parseColor("#777777"));
					tvTemp.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					tvTemp.setGravity(Gravity.CENTER);
					tvTemp.setText(strs[i]);
					// Ids start at 10000 plus the part index, which the handler logs.
					tvTemp.setId(i + 10000);
					llContainer.addView(tvTemp);
				}
				// Created on the main thread inside this callback, so the notice thread's messages
				// run on the main thread: 0 hides a line with the out animation, 1 shows one with
				// the in animation.
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						TextView tvTemp;
						switch (msg.what) {
						case 0:
							tvTemp = (TextView) msg.obj;
							Log.d("tag", "out->" + tvTemp.getId());
							tvTemp.startAnimation(anim_out);
							tvTemp.setVisibility(View.GONE);
							break;
						case 1:
							tvTemp = (TextView) msg.obj;
							Log.d("tag", "in->" + tvTemp.getId());
							tvTemp.startAnimation(anim_in);
							tvTemp.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				};

				// Runs after good, db_num and the shop fields are set, since setDataShop reads
				// them all.
				setDataShop();

				good_info_scrollview.smoothScrollBy(0, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDataShop() {

		// A product with no cart entry counts as quantity "0".
		if (db_num == null)
			db_num = "0";

		// Quantity "0" or "0.0" shows the single add button; any other value shows the plus and
		// minus group with that quantity.
		if (db_num.equals("0") || db_num.equals("0.0")) {
			good_info_bt_ok.setVisibility(View.VISIBLE);
			good_info_jiajian.setVisibility(View.GONE);
			good_info_jia_n.setText("0");

			good_num.setText("0" + good.getUnit());
		} else {

			good_info_bt_ok.setVisibility(View.GONE);
			good_info_jiajian.setVisibility(View.VISIBLE);
			good_info_jia_n.setText(db_num + "");
		}

		if (good != null)
			h5_data = good.getDescription();
		// An empty or missing description shows a placeholder message in the detail text.
		if (h5_data == null || h5_data.equals("")) {
			tuwen.setText("更多详情敬请期待");
		}

		tv_shopname.setText(shopname);
		good_name.setText(good.getProductName());// 商品名称
		shortDesc.setText(good.getShortDesc());// 商品介绍
		jin_unit.setText("/" + good.getUnit());// 商品单位
		good_info_price.setText(good.getSalePrice());// 价钱
		tv_goodInfoMan.setText("满" + delivery_price + "元免配送费");// 满多少元配送费

		// The first flag equal to 1 picks the animated badge, checked in this order: latest, hot
		// sale, recommended, special offer, seckill; with none, the badge is hidden.
		AnimationSet set = iv_anim();
		if (good.getLatest() == 1) {
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.xin);
			iv_gif.destroyDrawingCache();
			iv_gif.setAnimation(set);
			set.startNow();
		} else if (good.getHotsale() == 1) {
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.hot);
			iv_gif.destroyDrawingCache();
			iv_gif.setAnimation(set);
			set.startNow();
		} else if (good.getRecommended() == 1) {
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.tuijian);
			iv_gif.destroyDrawingCache();
			iv_gif.setAnimation(set);
			set.startNow();
		} else if (good.getSpecialOffer() == 1) {
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.cuxiao);
			iv_gif.destroyDrawingCache();
			iv_gif.setAnimation(set);
			set.startNow();
		} else if (good.getPromoteSecKill() == 1) {
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.seckill);
			iv_gif.destroyDrawingCache();
			iv_gif.setAnimation(set);
			set.startNow();
		} else {
			iv_gif.setVisibility(View.GONE);
			iv_gif.setImageResource(R.drawable.ppng);
			iv_gif.destroyDrawingCache();

		}

		// Opens the shop page with the shop id and this product's category id.
		rll_shop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodInfoActivity.this, ShopActivity.class);
				intent.putExtra("shopid", shopid);
				intent.putExtra("commodityType_h5", categrid_id);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void request() {
		shopid = getIntent().getStringExtra("shopid");

		goodid = getIntent().getStringExtra("goodid");

		cid = getIntent().getStringExtra("cid");

		Log.e("goodinfo", "shopid==" + shopid);
		user = BamsApplication.getInstance().getUser_2();
		String userId = "";
		if (user != null)
			userId = user.getId();

		RequestParams re = new RequestParams();
		re.put("shopid", shopid);
		re.put("userid", userId);
		re.put("productid", goodid);

		Log.e("goodinfo", "大接口参数" + shopid + "userId===" + userId + "productid===" + goodid);

		// Code 3 marks the detail reply in onSuccess.
		getCart("api/V1/MallProductV10?", re, 3);

		RequestParams re1 = new RequestParams();

		// Code 1 asks for the first page of six products of this category in this shop.
		re1.put("type", 6);
		re1.put("page", 0);
		re1.put("pagesize", 6);
		re1.put("keywords", "");
		re1.put("cid", cid);
		re1.put("shopid", shopid);
		getCart("api/V1/shopproduct", re1, 1);

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the notice thread, which ends after its current two-second sleep.
		stopEffect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a fresh notice thread each time the page comes back.
		startEffect();
	}

	private void stopEffect() {
		runFlag = false;
	}

	/**
	 * Every two seconds the thread hides the current line, moves index on, wrapping to 0 when it
	 * reaches the child count (with 3 lines, 2 goes to 0), and shows the next line.
	 */
	private void startEffect() {
		runFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (runFlag) {
					try {
						Thread.sleep(2000);

						// mHandler is null until the first detail reply, so the thread just sleeps
						// until then.
						if (runFlag && llContainer != null && mHandler != null) {

							TextView tvTemp = (TextView) llContainer.getChildAt(index);

							mHandler.obtainMessage(0, tvTemp).sendToTarget();

							if (index < llContainer.getChildCount()) {
								index++;
								if (index == llContainer.getChildCount()) {
									index = 0;
								}
								final TextView tvTemp1 = (TextView) llContainer.getChildAt(index);
								// Makes the next line visible on the main thread, since views may
								// only be changed there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										llContainer.getChildAt(index).setVisibility(View.VISIBLE);
									}
								});
								mHandler.obtainMessage(1, tvTemp1).sendToTarget();
							}
						}
					} catch (InterruptedException e) {
						runFlag = false;
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 减号之后重新组装数据
	 */
	private void JianCart() {

		good.getCategoryid();

		// Minimum quantity and step size come as text from the product and are parsed here.
		Double weight = Double.parseDouble(good.getWeight());
		Double steps = Double.parseDouble(good.getSteps());

		for (int i = 0; i < good_cart_list.size(); i++) {

			Good cartGood = good_cart_list.get(i);

			if (cartGood.getProductname().equals(good.getProductName())) {

				String num = cartGood.getProductnum();
				String price = cartGood.getPrice();

				// At or below the minimum the quantity drops to zero, otherwise by one step: with
				// minimum 0.5 and step 0.5, 2.5 becomes 2.0 and 0.5 becomes "0".
				if (Double.parseDouble(num) <= weight)
					num = "0";
				else
					num = String.valueOf((Double.parseDouble(num) - steps));

				// The entry's price becomes its old price times the new quantity.
				price = String.valueOf((Double.parseDouble(price)) * (Double.parseDouble(num)));

				cartGood.setProductnum(num);
				cartGood.setPrice(price);
				good_cart_list.set(i, cartGood);// 被替换的数据
			}

		}

	}

	/**
	 * 加号之后重新组装数据
	 */
	private void JiaCart() {

		good.getCategoryid();

		// Stays true when no cart entry matches this product, so a new entry is added after the
		// loop.
		boolean boo = true;

		String weight = good.getWeight();
		String steps = good.getSteps();
		String limitweight = good.getLimitweight();

		String num = null;
		String price = null;

		for (int i = 0; i < good_cart_list.size(); i++) {

			Good cartGood = good_cart_list.get(i);

			if (cartGood.getProductname().equals(good.getProductName())) {

				num = cartGood.getProductnum();
				price = cartGood.getPrice();

				// A quantity below the minimum jumps to the minimum: 0 with minimum 0.5 becomes
				// "0.5".
				if (Double.parseDouble(num) < Double.parseDouble(weight)) {
					num = String.valueOf(Double.parseDouble(weight));
				} else {

					// A limit of "0" means no limit; otherwise a step that would pass the limit
					// shows a toast and returns without changes, e.g. 1.0 + 0.5 > 1.2.
					if (!limitweight.equals("0") && (Double.parseDouble(num) + Double.parseDouble(steps)) > Double.parseDouble(limitweight)) {
						Toast.makeText(this, "当前商品限购" + limitweight + "哦~", Toast.LENGTH_SHORT).show();
						return;
					} else
						num = String.valueOf((Double.parseDouble(num) + (Double.parseDouble(steps))));

				}

				price = String.valueOf((Double.parseDouble(price)) * (Double.parseDouble(num)));

				cartGood.setProductnum(num);
				cartGood.setPrice(price);
				good_cart_list.set(i, cartGood);// 被替换的数据
				boo = false;
			}

		}

		// A new entry starts at the minimum quantity and the sale price, copying the product's
		// fields.
		if (boo) {

			Good good_info = new Good();

			// 创建新的Good对象添加到good_cart_list

			good_info.setProductname(good.getProductName());

			Log.e("goodinfo", "good.getWeight()===" + good.getWeight());

			good_info.setProductnum(good.getWeight());

			good_info.setPrice(good.getSalePrice());

			good_info.setCategoryid(good.getCategoryid());
			good_info.setDescription(good.getDescription());
			good_info.setExpressdays(good.getExpressdays());
			good_info.setId(good.getId());
			good_info.setHotsale(good.getHotsale() == 0 ? false : true);
			good_info.setLatest(good.getLatest() == 0 ? false : true);
			good_info.setPromoteseckill(good.getPromoteSecKill());
			good_info.setFocusimgurl(good.getFocusImgUrl());
			good_info.setFunceffect(good.getFunceffect());
			good_info.setRecommended(good.getRecommended() == 0 ? false : true);
			good_info.setOtype(good.getOtype());
			good_info.setLimitseed(good.getLimitseed());
			good_info.setRownum(good.getRownum());
			good_info.setShopid(good.getShopid());
			good_info.setShortdesc(good.getShortDesc());
			good_info.setWeight(good.getWeight());
			good_info.setUnit(good.getUnit());
			good_info.setThumbnailsurll(good.getThumbnailsUrll());
			good_info.setSteps(good.getSteps());
			good_info.setSku(good.getSku());
			good_info.setSpecialoffer(good.getSpecialOffer() == 0 ? false : true);

			good_info.setLimitweight(good.getLimitweight());// 限购设置

			good_info.setSort_id(good.getSort_id());

			good_cart_list.add(good_info);

		}

	}

	/**
	 * 保存购物车的商品并掉用大接口
	 */
	private void SaveCart() {
		// The request carries the user id, the shop id, and one parameter per cart entry keyed by
		// product id with its quantity.
		RequestParams re = new RequestParams();

		if (user != null)
			re.put("userid", user.getId());
		else
			re.put("userid", "");

		re.put("shopid", shopid);

		if (good_cart_list.size() > 0) {

			for (int i = 0; i < good_cart_list.size(); i++) {

				String id = good_cart_list.get(i).getId();

				Log.e("plpl", "商品" + good_cart_list.get(i).getProductname());

				String n = good_cart_list.get(i).getProductnum();

				// Entries at "0" or "0.0" are left out, so lowering a product to zero drops it
				// from the saved cart.
				if (!n.equals("0") && !n.equals("0.0"))
					re.put(id, n);

			}
		} else {
			// An empty list sends only this product's id with an empty value.
			re.put(goodid, "");
		}

		// Code 2 marks the save reply, which triggers a fresh detail request.
		postCart("api/V1/SaveCart?", re, 2);

	}

	/**
	 * Grid adapter for related products; it reads the list passed in and keeps no copy.
	 */
	class MyAdapter extends BaseAdapter {

		private ViewHolder viewHolder;

		List<Good> good_result = new ArrayList<Good>();

		public MyAdapter(List<Good> good_result) {
			this.good_result = good_result;
		}

		@Override
		public int getCount() {
			return good_result.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row and its ViewHolder when convertView is given, and inflates a new row
		 * otherwise.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder = null;
			View view = convertView;
			if (convertView == null) {

				view = LayoutInflater.from(GoodInfoActivity.this).inflate(R.layout.good_info_grid_item, null);

				viewHolder = new ViewHolder();
				view.setTag(viewHolder);

				viewHolder.tv_name = (TextView) view.findViewById(R.id.good_name);

				viewHolder.tv_price = (TextView) view.findViewById(R.id.good_price);

				viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img_gv);

				viewHolder.good_unit = (TextView) view.findViewById(R.id.good_unit);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Thumbnails load only for non-empty URLs; the default image shows while loading and
			// on error.
			if (!StringUtil.isEmpty(good_result.get(position).getThumbnailsurll()))
				Picasso.with(GoodInfoActivity.this).load(good_result.get(position).getThumbnailsurll()).placeholder(R.drawable.defultss).error(R.drawable.defultss).into(viewHolder.iv_img);

			viewHolder.good_unit.setText(" /" + good_result.get(position).getUnit());
			viewHolder.tv_name.setText(good_result.get(position).getProductname());
			viewHolder.tv_price.setText(good_result.get(position).getPrice());

			// Tapping a product opens this page again for that product and closes the current one.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodInfoActivity.this, GoodInfoActivity.class);
					intent.putExtra("shopid", shopid);
					intent.putExtra("goodid", good_result.get(position).getId());
					intent.putExtra("cid", good_result.get(position).getCategoryid());
					startActivity(intent);
					finish();
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Unlike the pager, grid rows let the parent take the touch, so the page can
					// still scroll over the grid.
					gv.getParent().requestDisallowInterceptTouchEvent(false); // 允许父布局截获触摸事件
					return false;
				}
			});

			return view;
		}

		private AnimationSet iv_anim() {
			ScaleAnimation scaleAnimout = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimout.setDuration(1500);
			scaleAnimout.setRepeatCount(Integer.MAX_VALUE);
			ScaleAnimation scaleAnimin = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimin.setDuration(1500);
			scaleAnimin.setRepeatCount(Integer.MAX_VALUE);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scaleAnimin);
			set.addAnimation(scaleAnimout);
			return set;
		}

		/**
		 * Views found once per inflated row, stored with setTag and read back with getTag.
		 */
		class ViewHolder {
			TextView gv_item_title, tv_name, tv_price, good_unit;
			ImageView iv_img;
		}

	}

}
