/*
 * Runs one shop's storefront screen. The start-up requests for ad photos, categories, shop details
 * and coupons each come back to onSuccess, keyed by request code. Many replies send the next
 * request: categories lead to the first product page, a product page leads to the cart, and a cart
 * save leads to a product or next-page request. Plus, minus and delete on product rows and cart
 * rows all edit one local cart, list_good, along with its total allprice, the cart badge and the
 * per-category variety counts in good_map, which are checked against seed_map. Quantities are
 * copied by hand into good_result and good_search_result so both lists agree.
 */
package cn.raldetra.ebp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.ShopTagAdapter;
import cn.raldetra.ebp.adapter.ViewpagerAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.entity.CouponResult;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.entity.GoodResult;
import cn.raldetra.ebp.entity.ShopAdResult;
import cn.raldetra.ebp.entity.ShopInfo;
import cn.raldetra.ebp.entity.ShopTag;
import cn.raldetra.ebp.entity.ShopTagResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.BadgeView;
import cn.raldetra.ebp.view.HorizontalListView;
import cn.raldetra.ebp.view.MyTextView;
import cn.raldetra.ebp.view.ShopListPullToRefreshView;
import cn.raldetra.ebp.view.goodinfoviewpager.FixedSpeedScroller;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends BaseHttpActivity implements
		ShopListPullToRefreshView.OnFooterRefreshListener {
	public static int cart;
	/**
	 * True until the first cart reply has been folded into good_map by setShopCart. After that the
	 * server cart is not counted again, so later cart reloads do not inflate the per-category
	 * variety counts.
	 */
	private boolean isFirstCart = true;
	private View moreView;

	/**
	 * Set when opening the cart panel has hidden the sticky category bar (lv_shop2, zhiding and
	 * shop_lv_view). Every path that closes the panel checks it, shows the bar again and clears
	 * it, so the bar is restored only when the panel was what hid it.
	 */
	private boolean boo_zhiding_fenlei = false;
	private int buyNum = 0;

	private String cart_number;
	private BadgeView buyNumView;
	private ACache acache;
	/**
	 * Two-decimal pattern with US symbols, so the output uses a dot on any device locale and can
	 * be read back with Double.parseDouble. Totals are rounded by formatting and then parsing,
	 * e.g. 12 gives "12.00", which parses back to 12.0.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
	private DisplayMetrics dm;
	private ShopListPullToRefreshView mPullToRefreshView;
	public TextView tv_allprice;
	private Handler handler;
	private Button bt_ok;
	private ImageView iv_close;
	private ImageView iv_cart;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_freight;// 配送费
	private RatingBar shop_ratingbar;
	private ImageView iv_null;
	private ImageView iv_full;
	private LinearLayout ll_shops;
	private LinearLayout ll_shop_search;
	private TextView tv_shop_search;
	private ListView lv_shop_search;
	private HorizontalListView lv_shop;
	private HorizontalListView lv_shop2;
	private ImageView iv_shop_search;
	private ImageView iv_search_back;
	private EditText et_shop_search;
	/**
	 * Public and static, so it can be reached without an instance. initView reassigns it for each
	 * new screen.
	 */
	public static ScrollView shop_scrollview;
	private TextView tv_yunfei;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private Button bt;
	private ProgressBar pg;
	private int pageStop;
	/**
	 * Delay in milliseconds between automatic carousel page changes. It is also used to restart
	 * the countdown after each page selection.
	 */
	private int autoChangeTime = 4000;
	private String cart_num;
	private ImageView buyImg;
	private ViewGroup anim_mask_layout;
	private TextView tv_man;
	private LinearLayout shop_dianpu;
	private View shop_lv_view;
	private boolean isShop = true;

	private ViewpagerAdapter adapter;
	private ViewPager viewpager;
	private LinearLayout viewGroup;
	private Runnable runnable;
	private ImageView dot;
	private ImageView[] dots;
	private ArrayList<Bitmap> Views;
	private ArrayList<View> items;
	private Bitmap bitmap;
	private ImageDownLoader loader;
	private ShopAdapter shop_adapter;
	private ShopCartAdapter shopcart_adapter;
	private ShopTagAdapter shopTag_adapter;
	private String url;
	private String cate_id;
	/**
	 * Running cart total. Every change is rounded through df and written to tv_allprice as "￥"
	 * plus the value. Several handlers read the total back from that text by dropping the first
	 * character, so the label and this field must stay in step.
	 */
	private double allprice = 0.0;
	/**
	 * Reset to 1 for a new category or when leaving search, and pre-incremented before each
	 * next-page request, so it holds the number of the page last asked for. The product replies
	 * compare it with the last page.
	 */
	private int page = 1;// 下拉时返回报文的page
	/**
	 * The scroll listener removes the footer when the list reaches this many rows plus the footer,
	 * i.e. 301 items. The load-more paths only request more while fewer rows than this are shown.
	 */
	private int MaxDateNum = 300;// 最大数据条数，当获得的数据大于这个数字时，滚动不添加数据，用于优化

	private boolean boo;
	private TextView tv_shop_time;
	private TextView tv_score;
	private TextView tv_shop_msg, tv_msg;

	/**
	 * First object of the shop-detail reply's data array. It is held only while that reply is
	 * handled and is cleared afterwards.
	 */
	private JSONObject info_obj;
	private int lastVisibleIndex;// 用来标记最后一条数据的位置
	private String promotednotice;
	private Animation anim_in;
	private Animation anim_out;
	/**
	 * Loop guard for the notice ticker thread. startEffect sets it and starts a thread; stopEffect
	 * clears it, so that thread leaves its loop after its current sleep.
	 */
	private boolean runFlag = true;
	private Handler mHandler;
	/**
	 * Index into llContainer of the notice the ticker is currently showing. It wraps back to 0
	 * after the last child.
	 */
	private int index = 0;
	private double price;
	private ListView shop_listview, lv_shop_cart;
	private ImageView zhiding;
	private TextView delete_cart;
	private LinearLayout animation_ll;
	private RelativeLayout ll_shop_cart;
	private Button bt_clear;
	private LayoutInflater mInflater;
	/**
	 * Category title passed in the launching intent. It is a key of mapCitCtitle (title to
	 * category id) and is also handed to ShopTagAdapter.
	 */
	private String CommodityType;
	private GoodResult cart_result;
	private String cartgood_id;
	private String cartgood_nmb;
	/**
	 * Holds a later product page only long enough for its rows to be appended to good_result.
	 */
	private GoodResult goodResult;
	private String good_id;
	/**
	 * Products of the current category, accumulated over pages. It is set to null on a category
	 * change so the next product reply starts a new list.
	 */
	private GoodResult good_result;
	/**
	 * Last search reply. While it is non-null, plus and minus on product rows read their limits
	 * from the search list; leaving search clears it.
	 */
	private GoodResult good_search_result;
	private HorizontalScrollView hs_shop;
	/**
	 * Id of the last clicked category. When an empty cart is saved, this id is also used as the
	 * single parameter name.
	 */
	private String id;
	private int[] imgs;
	private ShopAdResult shopAd_result;
	private ShopTagResult shopTag_result;
	private ShopInfo shop_info;
	private String shopid;
	/**
	 * Listens for the action registered in initView. On each broadcast, a logged-in user's cart
	 * for this shop is fetched again under request code 9, whose reply rebuilds the cart and
	 * redraws the lists. Without a user nothing happens.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elzsc.goshop")) {
				if (user != null) {
					RequestParams p = new RequestParams();
					p.put("userid", user.getId());
					p.put("shopid", shopid);
					Log.e("plpl", "shopid=" + shopid + "    userid="
							+ user.getId());
					getDialog("api/V1/Cart", p, 9);
				}
			}
		}
	};

	/**
	 * Sum of the whole-number parts of all cart quantities, rebuilt by setShopCart; e.g.
	 * quantities "2.5" and "3" give 5.
	 */
	private int cartCount = 0;
	/**
	 * Whole-number part of one cart quantity string, as cut out in setShopCart.
	 */
	private String pdt;
	/**
	 * One click handler for the toolbar, cart panel, follow icons and search controls, dispatched
	 * by view id. initView attaches it to each of those views.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_cart:
				// The label itself is the edit-mode state. While it reads 编辑 (edit), a tap
				// switches it to 完成 (done) and shows the delete icon in each cart row; tapping
				// again hides them. Only rows currently laid out as children of lv_shop_cart are
				// changed.
				if (delete_cart.getText().toString().equals("编辑")) {
					delete_cart.setText("完成");
					for (int i = 0; i < lv_shop_cart.getChildCount(); i++) {
						View b = lv_shop_cart.getChildAt(i).findViewById(
								R.id.iv_delete);
						b.setVisibility(View.VISIBLE);
					}
				} else {
					delete_cart.setText("编辑");
					for (int i = 0; i < lv_shop_cart.getChildCount(); i++) {
						View b = lv_shop_cart.getChildAt(i).findViewById(
								R.id.iv_delete);
						b.setVisibility(View.GONE);
					}
				}
				break;
			// A logged-in user's cart is posted first (request code 12) so the edits made here are
			// sent before the screen closes. A guest just leaves.
			case R.id.iv_back:
				if (user == null) {
					finish();
				} else {
					insertShopcart();
					finish();
				}
				break;
			// Checkout. The cart panel is closed first. A guest is sent to LoginActivity with
			// request code 3, and onActivityResult then saves the cart and continues the checkout.
			case R.id.bt_ok:
				if (ll_shop_cart.getVisibility() == View.VISIBLE) {
					ll_shop_cart.setVisibility(View.GONE);
				}
				if (user == null) {
					intent = new Intent(ShopActivity.this, LoginActivity.class);
					intent.putExtra("isShop", true);
					startActivityForResult(intent, 3);
				} else {
					if (list_good.size() > 0) {
						// The total is read back from the label by dropping the currency sign,
						// e.g. "￥35.5" gives 35.5.
						double zongmoney = Double.valueOf(tv_allprice.getText()
								.toString().substring(1));
						// monsy is 0 until the coupons arrive. Until then monsyD is never above
						// 0 and the cart is saved directly.
						double monsyD = Double.valueOf(monsy) - zongmoney;
						// When a coupon needs more spending, the reminder dialog shows the gap.
						// Example: monsy 50 and a total of 35.5 give 14.5, formatted as "14.50",
						// so endLength is 5. The span then runs from 6 to 11, because the fixed
						// prefix before the number is 6 characters long, and it colours exactly
						// the number red.
						if (monsyD > 0) {
							String monsyS = df.format(monsyD);
							endLength = monsyS.length();
							SpannableStringBuilder style = new SpannableStringBuilder("亲,您再添加"
									+ monsyS + "元的商品就可以使用优惠卷了呦!");
							TextView tv = (TextView) dialog
									.findViewById(R.id.dialog_money);
							style.setSpan(new ForegroundColorSpan(getResources()
									.getColor(R.color.red)), 6,
									endLength + 6,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
							tv.setText(style);
							// The dialog from createDialog lists the coupons. Its confirm button
							// saves the cart and checks out anyway; the other button only closes
							// it.
							dialog.show();
						} else {
							// The cart is sent with each good's id as a parameter name and its
							// quantity as the value. The reply under code 8 opens
							// SubmitOrderActivity.
							RequestParams r = new RequestParams();
							r.put("userid", user.getId());
							r.put("shopid", shopid);
							for (int i = 0; i < list_good.size(); i++) {
								String id = list_good.get(i).getId();
								String n = list_good.get(i).getProductnum();
								r.put(id, n);
							}
							postDialog("api/V1/SaveCart?", r, 8);
						}
					} else {
						showToast("请选购商品");
					}
				}
				break;
			// Closing the panel restores the sticky category bar only if opening the panel had
			// hidden it.
			case R.id.iv_close:
				ll_shop_cart.setVisibility(View.GONE);
				if (boo_zhiding_fenlei) {
					lv_shop2.setVisibility(View.VISIBLE);
					zhiding.setVisibility(View.VISIBLE);
					shop_lv_view.setVisibility(View.VISIBLE);
					Log.e("dada", "显示");
					boo_zhiding_fenlei = false;
				}
				break;
			// The follow icons swap at once, before any reply. A guest goes to LoginActivity with
			// request code 4, and the follow request is sent from onActivityResult once the login
			// succeeds.
			case R.id.iv_null:
				iv_null.setVisibility(View.GONE);
				iv_full.setVisibility(View.VISIBLE);
				if (user == null) {
					intent = new Intent(ShopActivity.this,
							LoginActivity.class);
					intent.putExtra("isShop", true);
					startActivityForResult(intent, 4);
				} else {
					RequestParams rp = new RequestParams();
					rp.put("shopid", shopid);
					rp.put("user_id", user.getId());
					postDialog("api/V1/saveshopfav?", rp, 10);
				}
				break;
			// Unfollow uses the same endpoint and parameters as follow and is told apart here only
			// by request code 13, whose reply shows its own message. For a guest, only the icons
			// swap.
			case R.id.iv_full:
				iv_null.setVisibility(View.VISIBLE);
				iv_full.setVisibility(View.GONE);
				if (user != null) {
					RequestParams rp = new RequestParams();
					rp.put("shopid", shopid);
					rp.put("user_id", user.getId());
					postDialog("api/V1/saveshopfav?", rp, 13);
				}
				break;
			// Tapping the panel container outside its content closes it without restoring the
			// sticky bar.
			case R.id.ll_shop_cart:
				ll_shop_cart.setVisibility(View.GONE);
				break;
			// Opens or closes the cart panel. When the sticky category bar is showing and the cart
			// has goods, the bar is hidden 500 ms later and boo_zhiding_fenlei records that, so
			// the close path can bring it back.
			case R.id.iv_cart:
				Log.e("dada", "iv_cart" + list_good.size() + "  visible"
						+ lv_shop2.getVisibility());
				if (lv_shop2.getVisibility() == View.VISIBLE
						&& list_good.size() > 0) {
					Log.e("dada", "隐藏");
					lv_shop2.postDelayed(new Runnable() {

						@Override
						public void run() {
							lv_shop2.setVisibility(View.GONE);
							zhiding.setVisibility(View.GONE);
							shop_lv_view.setVisibility(View.GONE);
							boo_zhiding_fenlei = true;
						}
					}, 500);
				}
				if (list_good.size() > 0) {
					if (ll_shop_cart.getVisibility() == View.VISIBLE) {
						if (boo_zhiding_fenlei) {
							lv_shop2.setVisibility(View.VISIBLE);
							zhiding.setVisibility(View.VISIBLE);
							shop_lv_view.setVisibility(View.VISIBLE);
							boo_zhiding_fenlei = false;
							Log.e("dada", "显示");
						}
						ll_shop_cart.setVisibility(View.GONE);
					} else {
						ll_shop_cart.setVisibility(View.VISIBLE);
						// A height of 0 means the panel has not been laid out yet, so its size is
						// picked from the item count: 4 or more goods get a fixed 710 px and fewer
						// wrap their content. Once measured, a panel at least 710 px tall is held
						// at 710 px, so it never grows past that.
						if (animation_ll.getHeight() == 0) {
							if (list_good.size() >= 4) {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 710);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							} else {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							}
						} else {
							if (animation_ll.getHeight() >= 710) {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 710);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							} else {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							}
						}
						// Opening the panel always starts outside edit mode.
						if (delete_cart.getText().toString().equals("完成")) {
							delete_cart.setText("编辑");
						}
						// Slides the panel up from 800 px below its place over 500 ms.
						TranslateAnimation animation = new TranslateAnimation(0,
								0, (float) 800.0, (float) 0.0);
						animation.setDuration(500);
						animation_ll.startAnimation(animation);
					}
				} else {
					ll_shop_cart.setVisibility(View.GONE);
					if (boo_zhiding_fenlei) {
						lv_shop2.setVisibility(View.VISIBLE);
						zhiding.setVisibility(View.VISIBLE);
						shop_lv_view.setVisibility(View.VISIBLE);
						Log.e("dada", "显示");
						boo_zhiding_fenlei = false;
					}
				}
				// A new cart adapter is bound on every tap, whichever branch ran. The product list
				// is also refreshed so its quantities match the cart.
				lv_shop_cart.setAdapter(new ShopCartAdapter(list_good, context));
				shop_adapter.notifyDataSetChanged();
				break;

			// Switches to the search layout and hides the category bars. A search runs only for a
			// non-empty keyword: the cart is saved first, then page 1 of up to 20 goods is
			// requested across all categories (cid empty, type 0), with the reply under code 11.
			case R.id.iv_shop_search:
				lv_shop2.setVisibility(View.GONE);
				zhiding.setVisibility(View.GONE);
				shop_lv_view.setVisibility(View.GONE);
				ll_shops.setVisibility(View.GONE);
				ll_shop_search.setVisibility(View.VISIBLE);
				String search_key2 = et_shop_search.getText().toString();
				if (!StringUtil.isEmpty(search_key2)) {
					insertShopcart();
					RequestParams search_params = new RequestParams();
					search_params.put("shopid", shopid);
					search_params.put("cid", "");
					search_params.put("type", 0);
					search_params.put("page", 1);
					search_params.put("pagesize", 20);
					search_params.put("keywords", search_key2);
					getDialog("api/V1/shopproduct", search_params, 11);
				}
				break;

			// Leaves search. It saves the cart, drops the search result, empties the category list
			// in place and requests page 1 of the current category again with the current type t.
			// The reply under code 5 then appends into the emptied good_result.
			case R.id.iv_search_back:
				insertShopcart();
				ll_shops.setVisibility(View.VISIBLE);
				ll_shop_search.setVisibility(View.GONE);
				good_search_result = null;
				good_result.data.clear();
				page = 1;
				RequestParams params3 = new RequestParams();
				params3.put("cid", cate_id);
				params3.put("shopid", shopid);
				params3.put("type", t);
				params3.put("page", page);
				params3.put("pagesize", 10);
				params3.put("keywords", "");
				getDialog("api/V1/shopproduct", params3, 5);
				break;

			// Same search as the icon, except that an empty keyword shows a prompt instead of
			// doing nothing.
			case R.id.tv_shop_search:
				insertShopcart();
				String search_key = et_shop_search.getText().toString();
				if (StringUtil.isEmpty(search_key)) {
					showToast("请输入商品名称搜索");
				} else {
					RequestParams search_params = new RequestParams();
					search_params.put("shopid", shopid);
					search_params.put("cid", "");
					search_params.put("type", 0);
					search_params.put("page", 1);
					search_params.put("pagesize", 20);
					search_params.put("keywords", search_key);
					getDialog("api/V1/shopproduct", search_params, 11);
				}
				break;
			}
		}
	};
	/**
	 * The local cart: one entry per distinct good, each carrying its quantity as a string. The
	 * badge shows its size, and every SaveCart post sends its entries.
	 */
	private List<Good> list_good;
	private int monsy;// 获得最小金额的优惠券
	private Handler list_mHandler;
	/**
	 * Coupon reminder dialog, built once in createDialog during initView.
	 */
	private Dialog dialog;
	/**
	 * List inside the reminder dialog. The coupon reply under code 15 binds a discountAdapter to
	 * it.
	 */
	private ListView lv_remind_disocunt;
	private discountAdapter lv_remind_adapter;
	private String cart_number1;
	/**
	 * Length of the formatted missing amount; it marks where the red span in the reminder text
	 * ends.
	 */
	private int endLength;
	// 指更新分类下的商品
	private void setOneGood(List<Good> goods) {
		// Binds goods to the main list and sizes it. The adapter is created once, and later calls
		// swap its list. On this path the load-more button gets an empty listener, so it does
		// nothing. The list's height is then set to the sum of every row's measured height plus
		// the dividers between rows, so the whole list is laid out at full height inside
		// shop_scrollview.
		if (shop_adapter == null) {
			shop_adapter = new ShopAdapter(goods, context);
			shop_listview.setAdapter(shop_adapter);
		} else {
			shop_adapter.replaceList(goods);
		}
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// The list's adapter includes the footer added in initView, so the footer is measured too;
		// e.g. 3 goods plus the footer give 4 rows and 3 divider gaps.
		int totalHeight = 0;
		ListAdapter adapter = shop_listview.getAdapter();
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, shop_listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = shop_listview.getLayoutParams();
		params.height = totalHeight
				+ (shop_listview.getDividerHeight() * (shop_listview.getCount() - 1));
		shop_listview.setLayoutParams(params);
	}

	// 设置商品数据
	private void setGood(List<Good> goods) {
		// Used on the normal paging path; the list is sized the same way as in setOneGood. While
		// dragging, the sticky copy of the category bar is hidden whenever any part of the in-page
		// bar lv_shop is on screen, and shown otherwise. On release, the same check runs again
		// after 500 ms, once the scroll has had time to settle. Returning false lets the scroll
		// view handle the touch itself.
		shop_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Rect rect = new Rect();
					boolean bs = lv_shop.getLocalVisibleRect(rect);
					if (bs) {
						zhiding.setVisibility(View.GONE);
						lv_shop2.setVisibility(View.GONE);
						shop_lv_view.setVisibility(View.GONE);
					} else {
						zhiding.setVisibility(View.VISIBLE);
						lv_shop2.setVisibility(View.VISIBLE);
						shop_lv_view.setVisibility(View.VISIBLE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					lv_shop2.postDelayed(new Runnable() {

						@Override
						public void run() {
							Rect rect = new Rect();
							boolean bs = lv_shop.getLocalVisibleRect(rect);
							if (bs) {
								zhiding.setVisibility(View.GONE);
								lv_shop2.setVisibility(View.GONE);
								shop_lv_view.setVisibility(View.GONE);
							} else {
								zhiding.setVisibility(View.VISIBLE);
								lv_shop2.setVisibility(View.VISIBLE);
								shop_lv_view.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
				return false;
			}
		});
		if (shop_adapter == null) {
			shop_adapter = new ShopAdapter(goods, context);
			shop_listview.setAdapter(shop_adapter);
		} else {
			shop_adapter.replaceList(goods);
		}
		// Load more. The button turns into a progress bar; after 2 s the cart is saved and, while
		// fewer than MaxDateNum rows are shown, the next page is requested under code 5. When
		// commodityType_h5 is set it is used as the category id, and CommodityType becomes the
		// title mapped to it.
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						insertShopcart();
						int count = shop_adapter.getCount();
						if (count < MaxDateNum) {
							RequestParams params3 = new RequestParams();
							if (commodityType_h5 != null) {
								params3.put("cid",
										commodityType_h5);
								CommodityType = getKeyByValue(mapCitCtitle,
										commodityType_h5);
							} else {
								params3.put("cid", cate_id);
							}
							params3.put("shopid", shopid);
							params3.put("type", t);
							// Pre-increment, so page holds the page just requested; e.g. after
							// page 1, this asks for page 2. The reply compares it with the last
							// page computed from the total count.
							params3.put("page", ++page);
							params3.put("pagesize", 10);
							params3.put("keywords", "");
							getDialog("api/V1/shopproduct", params3, 5);
						}
					}
				}, 2000);
			}
		});
		int totalHeight = 0;
		ListAdapter adapter = shop_listview.getAdapter();
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, shop_listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = shop_listview.getLayoutParams();
		params.height = totalHeight
				+ (shop_listview.getDividerHeight() * (shop_listview.getCount() - 1));
		shop_listview.setLayoutParams(params);
	}

	// 搜索商品数据
	private void setSearchGood(List<Good> search_goods) {
		// Shows the search results in lv_shop_search through a new adapter, then rebinds the main
		// list to a fresh adapter over good_result.data. After this call shop_adapter refers to
		// the main-list adapter, so later refreshes through it update the main list.
		if (search_goods != null) {
			shop_adapter = new ShopAdapter(search_goods, context);
			lv_shop_search.setAdapter(shop_adapter);
		} else {
			shop_adapter.replaceList(search_goods);
		}
		shop_adapter = new ShopAdapter(good_result.data, context);
		shop_listview.setAdapter(shop_adapter);
	}

	// 显示购物车详细信息
	private void setShopCart(List<Good> lists) {
		// Rebuilds the local cart from a server cart list. For a non-empty list it clears
		// list_good, recomputes allprice and cartCount good by good, copies each cart quantity
		// into the matching good of the main and search lists, updates the badge and installs its
		// own cart-icon listener. An empty list sets every main-list quantity and the total to
		// zero and hides the badge.
		if (lists.size() > 0) {
			list_good.clear();
			cartCount = 0;
			Log.e("ys", "金额1" + allprice);
			allprice = 0.0;
			for (int i = 0; i < lists.size(); i++) {
				String productnum = lists.get(i).getProductnum();
				if (productnum.indexOf(".") != -1) {
					pdt = productnum.substring(0, productnum.lastIndexOf("."));
				} else {
					pdt = productnum;
				}
				int pdtCount = Integer.parseInt(pdt);
				cartCount += pdtCount;

				double geshu = Double.parseDouble(lists.get(i).getProductnum());
				double jiage = Double.parseDouble(lists.get(i).getPrice());

				// The total is rounded to two places after each good; e.g. 12.5 × 2 gives 25.0,
				// then adding 3.3 × 1 gives 28.3. The label shows "￥28.3", because the double is
				// printed, not the df string.
				allprice += jiage * geshu;
				allprice = Double.parseDouble(df.format(allprice));
				Log.e("ys", "金额2" + allprice);
				tv_allprice.setText("￥" + allprice);

				MyLog.e("TAG", "lists添加" + String.valueOf(lists.get(i)));
				list_good.add(lists.get(i));
				String shop = lists.get(i).getId();

				// Goods are matched by id, and only the first match in each list is updated.
				if (good_result.data.size() > 0) {
					for (int c = 0; c < good_result.data.size(); c++) {
						String id = good_result.data.get(c).getId();
						if (shop.equals(id)) {
							cart_num = lists.get(i).getProductnum();
							good_result.data.get(c).setProductnum(
									cart_num + "");
							break;
						}
					}
				}

				if (good_search_result != null
						&& good_search_result.data.size() > 0) {
					for (int c = 0; c < good_search_result.data.size(); c++) {
						String id = good_search_result.data.get(c).getId();
						if (shop.equals(id)) {
							cart_num = lists.get(i).getProductnum();
							good_search_result.data.get(c).setProductnum(
									cart_num + "");
							break;
						}
					}
				}
			}
			// isFirstCart is true only for the first cart load of this screen, so the per-category counts
			// in good_map are raised once, by one per distinct good. Each cart good's category
			// must already be a key in good_map from the categories reply; a missing key throws on
			// unboxing.
			if (isFirstCart) {
				for (int i = 0; i < list_good.size(); i++) {
					String cateIId = list_good.get(i).getCategoryid();
					Integer good_num = good_map.get(cateIId);
					good_num += 1;
					good_map.remove(cateIId);
					good_map.put(cateIId, good_num);
				}
				isFirstCart = false;
			}

			// The badge counts distinct goods, not the sum of their quantities.
			buyNumView.setText(list_good.size() + "");
			buyNumView.setBadgePosition(2);
			buyNumView.show();
			// Replaces the click handler initView gave iv_cart. It behaves like the shared one,
			// except that with an empty cart it only resets the panel height to 710 px. It also
			// stores the new cart adapter in shopcart_adapter, which the product rows' minus
			// button refreshes.
			iv_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("dada", "ivcart" + list_good.size() + "  visible"
							+ lv_shop2.getVisibility());
					if (lv_shop2.getVisibility() == View.VISIBLE
							&& list_good.size() > 0) {
						Log.e("dada", "隐藏");
						lv_shop2.postDelayed(new Runnable() {

							@Override
							public void run() {
								lv_shop2.setVisibility(View.GONE);
								zhiding.setVisibility(View.GONE);
								shop_lv_view.setVisibility(View.GONE);
								boo_zhiding_fenlei = true;
							}
						}, 500);
					}
					if (ll_shop_cart.getVisibility() == View.VISIBLE) {
						ll_shop_cart.setVisibility(View.GONE);
						if (boo_zhiding_fenlei) {
							lv_shop2.setVisibility(View.VISIBLE);
							zhiding.setVisibility(View.VISIBLE);
							shop_lv_view.setVisibility(View.VISIBLE);
							Log.e("dada", "显示");
							boo_zhiding_fenlei = false;
						}
					} else {
						if (list_good.size() > 0) {
							ll_shop_cart.setVisibility(View.VISIBLE);
							if (animation_ll.getHeight() == 0) {
								if (list_good.size() >= 4) {
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT, 710);
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									animation_ll.setLayoutParams(lp);
								} else {
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									animation_ll.setLayoutParams(lp);
								}
							} else {
								if (animation_ll.getHeight() >= 710) {
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT, 710);
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									animation_ll.setLayoutParams(lp);
								} else {
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									animation_ll.setLayoutParams(lp);
								}
							}
							if (delete_cart.getText().toString().equals("完成")) {
								delete_cart.setText("编辑");
							}
						} else {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, 710);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							animation_ll.setLayoutParams(lp);
						}
						TranslateAnimation animation = new TranslateAnimation(
								0, 0, (float) 800.0, (float) 0.0);
						animation.setDuration(500);
						animation_ll.startAnimation(animation);
						shopcart_adapter = new ShopCartAdapter(list_good,
								context);
						lv_shop_cart.setAdapter(shopcart_adapter);
					}
				}
			});
		} else {
			// With an empty server cart, every loaded good in the main list shows 0; the search
			// list is left as it is.
			if (good_result.data.size() > 0) {
				for (int j = 0; j < good_result.data.size(); j++) {
					good_result.data.get(j).setProductnum("0");
				}
			}
			allprice = 0.0;
			tv_allprice.setText("￥" + allprice);
			buyNumView.setText("0");
			buyNumView.setBadgePosition(2);
			// Calling show() and then hide() leaves the badge hidden with the text "0".
			buyNumView.show();
			buyNumView.hide();
		}
	}

	// 设置品类
	private void setDate(List<ShopTag> list) {
		// Builds one ShopTagAdapter for both category bars, so changing its selectIndex affects
		// the in-page bar and the sticky copy together. CommodityType is passed along to it.
		if (list != null) {
			shopTag_adapter = new ShopTagAdapter(CommodityType, list, context);
			lv_shop.setAdapter(shopTag_adapter);
			lv_shop2.setAdapter(shopTag_adapter);

		} else {
			shopTag_adapter.replaceList(list);
		}
	}

	// 设置店铺内的图片
	private void setImage() {
		// Fills Views with one bitmap per ad photo and builds the carousel once the counts match.
		// Cached bitmaps are added at once; the rest are loaded asynchronously at screen width and
		// a quarter of screen height and added as they arrive, so Views follows arrival order.
		// initAllItems runs from whichever add makes the sizes equal.
		for (int i = 0; i < shopAd_result.data.size(); i++) {
			String u = shopAd_result.data.get(i).getThumb_path();
			// Paths without "http" are treated as relative, and the image host is put in front of
			// them.
			if (u.indexOf("http") != -1) {
				url = u;
			} else {
				url = "http://img.mall.example" + u;
			}
			Log.i("jing", "轮播图地址：" + url);

			bitmap = loader.getBitmapCache(url);
			if (bitmap != null) {
				Views.add(bitmap);
				if (shopAd_result.data.size() == Views.size()) {
					initAllItems();
				}
			} else {
				loader.loadImage(url, dm.widthPixels,
						dm.heightPixels * 1 / 4,
						new ImageDownLoader.AsyncImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap) {
								Views.add(bitmap);
								MyLog.i("dada", "Views=" + Views.size());
								if (shopAd_result.data.size() == Views.size()) {
									MyLog.i("dada", "没有缓存");
									initAllItems();
								}
							}

						});
			}
			// Clears the field after each photo; the bitmaps themselves stay in Views.
			bitmap = null;
		}
	}

	/**
	 * Sends the four start-up requests: ad photos (code 3, 5 per page), categories (code 4, up to
	 * 100), shop detail (code 6) and coupons (code 15, up to 50). Products are not requested here;
	 * the categories reply asks for them. A guest is sent with an empty user id.
	 */
	@Override
	protected void request() {
		RequestParams params1 = new RequestParams();
		params1.put("shopid", shopid);
		params1.put("page", 1);
		params1.put("pagesize", 5);
		getDialog("api/V1/shopphoto", params1, 3);

		RequestParams params2 = new RequestParams();
		params2.put("shopid", shopid);
		params2.put("page", 1);
		params2.put("pagesize", 100);
		getDialog("api/V1/shopcategory", params2, 4);

		// The user is read again here, so these requests use the current login.
		user = BamsApplication.getInstance().getUser_2();
		String usid = "";
		if (user != null) {
			usid = user.getId();
		}

		RequestParams params4 = new RequestParams();
		params4.put("shopid", shopid);
		params4.put("userid", usid);
		getDialog("api/V1/shopdetail", params4, 6);
		// 获得优惠券信息的请求
		RequestParams coupon_params1 = new RequestParams();
		coupon_params1.put("userid", usid);
		coupon_params1.put("type", 0);
		coupon_params1.put("page", 1);
		coupon_params1.put("pagesize", 50);
		getDialog("api/V1/Coupon", coupon_params1, 15);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_shop;

	}

	/**
	 * Sets up state and views. The receiver registered here is unregistered in onDestroy. The
	 * reminder dialog is built early because the coupon reply binds a list inside it. The three
	 * maps start empty and are filled by the categories reply. cate_id starts as the intent's
	 * category title and is replaced by a real id once the categories arrive.
	 */
	@Override
	protected void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elzsc.goshop");
		registerReceiver(myReceiver, filter);
		mContext = this;
		createDialog();
		mapCitCtitle = new HashMap<String, String>();
		seed_map = new HashMap<String, String>();
		good_map = new HashMap<String, Integer>();
		// CommodityType holds a category title (a key of mapCitCtitle), while commodityType_h5
		// holds a category id (a value of it). The categories reply resolves one against the
		// other.
		CommodityType = getIntent().getStringExtra("commodityType");
		commodityType_h5 = getIntent().getStringExtra("commodityType_h5");
		cate_id = CommodityType;
		BamsApplication.getInstance().addActivity(this);
		acache = ACache.get(this);
		user = BamsApplication.getInstance().getUser_2();
		shopid = getIntent().getStringExtra("shopid");

		Views = new ArrayList<Bitmap>();
		items = new ArrayList<View>();
		loader = new ImageDownLoader(this);
		acache.getAsString("cart_number");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tv_man = (TextView) findViewById(R.id.man);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		shop_listview = (ListView) findViewById(R.id.shop_listview);
		zhiding = (ImageView) findViewById(R.id.zhiding);
		shop_dianpu = (LinearLayout) findViewById(R.id.shop_dianpu);
		shop_lv_view = (View) findViewById(R.id.shop_lv_view);
		shop_scrollview = (ScrollView) findViewById(R.id.shop_scrollview);
		mPullToRefreshView = (ShopListPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		iv_cart = (ImageView) findViewById(R.id.iv_cart);
		tv_title = (TextView) findViewById(R.id.tv_title);
		shop_ratingbar = (RatingBar) findViewById(R.id.shop_ratingbar);
		tv_shop_time = (TextView) findViewById(R.id.tv_shop_time);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		iv_full = (ImageView) findViewById(R.id.iv_full);
		iv_shop_search = (ImageView) findViewById(R.id.iv_shop_search);
		ll_shops = (LinearLayout) findViewById(R.id.ll_shops);
		ll_shop_search = (LinearLayout) findViewById(R.id.ll_shop_search);
		iv_search_back = (ImageView) findViewById(R.id.iv_search_back);
		et_shop_search = (EditText) findViewById(R.id.et_shop_search);
		tv_shop_search = (TextView) findViewById(R.id.tv_shop_search);
		lv_shop_search = (ListView) findViewById(R.id.lv_shop_search);

		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The footer carries the load-more button bt and the progress bar pg, which the product
		// replies toggle. The scroll listener removes it at the row limit.
		shop_listview.addFooterView(moreView);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		handler = new Handler();
		// Badge drawn on the cart icon. Every path that updates it sets it to list_good's size or
		// to "0".
		buyNumView = new BadgeView(this, iv_cart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setTextSize(12);
		// 轮播图
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

		tv_shop_msg = (TextView) findViewById(R.id.tv_shop_msg);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		lv_shop = (HorizontalListView) findViewById(R.id.lv_shop);
		lv_shop2 = (HorizontalListView) findViewById(R.id.lv_shop2);
		ll_shop_cart = (RelativeLayout) findViewById(R.id.ll_shop_cart);
		delete_cart = (TextView) findViewById(R.id.delete_cart);
		animation_ll = (LinearLayout) findViewById(R.id.animation_ll);

		bt_clear = (Button) findViewById(R.id.bt_clear);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		lv_shop_cart = (ListView) findViewById(R.id.lv_shop_cart);
		// 品类
		lv_shop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
				shop_scrollview.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Sticky-bar handler used until the first setGood call installs an equivalent one.
		shop_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Rect rect = new Rect();
					boolean bs = lv_shop.getLocalVisibleRect(rect);
					if (bs) {
						lv_shop2.setVisibility(View.GONE);
						zhiding.setVisibility(View.GONE);
						shop_lv_view.setVisibility(View.GONE);
					} else {
						lv_shop2.setVisibility(View.VISIBLE);
						zhiding.setVisibility(View.VISIBLE);
						shop_lv_view.setVisibility(View.VISIBLE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					lv_shop2.postDelayed(new Runnable() {

						@Override
						public void run() {
							Rect rect = new Rect();
							boolean bs = lv_shop.getLocalVisibleRect(rect);
							if (bs) {
								lv_shop2.setVisibility(View.GONE);
								zhiding.setVisibility(View.GONE);
								shop_lv_view.setVisibility(View.GONE);
							} else {
								lv_shop2.setVisibility(View.VISIBLE);
								zhiding.setVisibility(View.VISIBLE);
								shop_lv_view.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
				return false;
			}
		});
		list_good = new ArrayList<Good>();

		// Scrolls by the height of the shop header so the in-page category bar comes to the top,
		// then hides the sticky copy.
		zhiding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shop_scrollview.smoothScrollTo(0, shop_dianpu.getHeight());
				lv_shop2.setVisibility(View.GONE);
				zhiding.setVisibility(View.GONE);
				shop_lv_view.setVisibility(View.GONE);
			}
		});

		// Changing category. commodityType_h5 is dropped, the cart is saved under code 14, and
		// good_result is cleared so the next product reply starts a new list. The texts of the
		// row's id and title views become cate_id and tag. The code 14 reply reads both to pick
		// the product type and request page 1.
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				commodityType_h5 = null;
				taginsertShopcart();
				good_result = null;
				shopTag_adapter.selectIndex = arg2;
				shopTag_adapter.notifyDataSetChanged();
				TextView tv_tag = (TextView) arg1.findViewById(R.id.tv_tag);
				TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
				id = tv_id.getText().toString();
				tag = tv_tag.getText().toString();
				cate_id = id;
			}
		});

		// Same as the in-page bar, for the sticky copy.
		lv_shop2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				taginsertShopcart();
				good_result = null;
				commodityType_h5 = null;
				shopTag_adapter.selectIndex = arg2;
				shopTag_adapter.notifyDataSetChanged();
				TextView tv_tag = (TextView) arg1.findViewById(R.id.tv_tag);
				TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
				id = tv_id.getText().toString();
				tag = tv_tag.getText().toString();
				cate_id = id;
			}
		});

		// 设置滑动监听，判断是否添加超出商品数量的部分
		shop_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
				if (totalItemCount == MaxDateNum + 1) {
					shop_listview.removeFooterView(moreView);
				}
			}
		});

		iv_back.setOnClickListener(listener);
		bt_ok.setOnClickListener(listener);
		iv_cart.setOnClickListener(listener);
		iv_close.setOnClickListener(listener);
		bt_clear.setOnClickListener(listener);
		delete_cart.setOnClickListener(listener);
		iv_null.setOnClickListener(listener);
		iv_full.setOnClickListener(listener);
		ll_shop_cart.setOnClickListener(listener);
		iv_shop_search.setOnClickListener(listener);
		iv_search_back.setOnClickListener(listener);
		tv_shop_search.setOnClickListener(listener);
	}

	/**
	 * Category id to the number of distinct goods of that category in the cart. Plus, minus and
	 * delete keep it in step, and plus compares it with seed_map.
	 */
	private Map<String, Integer> good_map;
	public static Context mContext;
	/**
	 * Category id to the variety limit from the categories reply. A value of "0.0" means the plus
	 * button applies no variety limit.
	 */
	private Map<String, String> seed_map;
	private Intent intent;
	private Users user;
	/**
	 * Category title to category id, filled by the categories reply.
	 */
	private Map<String, String> mapCitCtitle;// 用于和H5对接需要
	/**
	 * Category id handed in by the intent. While set, it overrides cate_id in product requests; a
	 * category click clears it.
	 */
	private String commodityType_h5;
	/**
	 * Delivery values from the shop-detail reply, stored only when non-empty and passed on to the
	 * order screen.
	 */
	private String delivery_price;
	private String delivery_dis;
	private String lat;
	private String lng;
	private String delivery_time;
	private String[] times;

	/*
	 * 由H5对接过来时的需要转译的方法
	 */
	public static String getKeyByValue(Map map, Object value) {
		// Reverse lookup. It scans every entry and returns the key of the last entry whose value
		// equals value, or "" when none matches. Example: {"A"→"12", "B"→"7"} looked up with "7"
		// gives "B". Here it turns a category id back into its title.
		String keys = "";
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object obj = entry.getValue();
			if (obj != null && obj.equals(value)) {
				keys = (String) entry.getKey();
			}
		}
		return keys;
	}

	private void setDatelv(List<Coupon> list) {
		if (list != null) {
			MyLog.e("TAG", "设置优惠卷列表的数据" + list.size());
		}
	}

	/**
	 * Product type for shopproduct queries: "1" to "4" for the four fixed tag titles checked in
	 * onSuccess, and "0" for any other category. It is kept so later pages and the return from
	 * search use the same type.
	 */
	private String t;

	/**
	 * Handles every reply by request code through independent if-blocks; the codes are distinct,
	 * so at most one block matches. Any exception, such as a missing JSON field or an empty list,
	 * is caught and printed, and the rest of that reply's handling is skipped.
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			// Ad photos: on code 0 with data, the carousel is built from the photo list.
			if (requestCode == 3) {

				JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
				int code = obj.getInt("code");
				String message = obj.getString("message");
				if (code == 0 && !obj.isNull("data")) {
					shopAd_result = GsonUtils.getSingleBean(jsonStr,
							ShopAdResult.class);
					setImage();
				}
			}

			// Coupons reply. The loop keeps the smallest getMoney of all coupons: 50, 20, 30 gives
			// 20. bt_ok asks for at least this order total before checkout. An empty data list
			// throws at get(0); the exception is caught and monsy keeps its old value.
			if (requestCode == 15) {
				JSONObject js = JSONObjectInstrumentation.init(jsonStr);
				int code = js.getInt("code");
				String message = js.getString("message");
				MyLog.e("TAG", "优惠卷信息" + jsonStr);
				if (code == 0) {
					if (!js.isNull("data")) {
						CouponResult result = GsonUtils.getSingleBean(jsonStr,
								CouponResult.class);
						List<Coupon> data = result.data;
						// The coupon list is bound to the reminder dialog before the smallest
						// amount is computed.
						lv_remind_adapter = new discountAdapter(data);
						lv_remind_disocunt.setAdapter(lv_remind_adapter);
						lv_remind_adapter.notifyDataSetChanged();
						int money = result.data.get(0).getMoney();
						for (int i = 1; i < result.data.size(); i++) {
							int money1;
							if (result.data.get(i - 1).getMoney() > result.data
									.get(i).getMoney()) {
								money1 = result.data.get(i).getMoney();
							} else {
								money1 = result.data.get(i - 1)
										.getMoney();
							}
							if (money1 < money) {
								money = money1;
							}
						}
						monsy = money;
					}
				} else {
					MyLog.e("TAG", "优惠卷信息获取失败");
				}
			}

			// Reply to the category-switch save from taginsertShopcart. The clicked title picks
			// the product type: 今日特价 gives 1, 推荐商品 2, 最新商品 3, 热销商品 4, and anything else 0.
			if (requestCode == 14) {
				JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
				Log.e("gouwuche", jsonStr);
				String type;
				if (tag.equals("今日特价")) {
					type = 1 + "";
				} else if (tag.equals("推荐商品")) {
					type = 2 + "";
				} else if (tag.equals("最新商品")) {
					type = 3 + "";
				} else if (tag.equals("热销商品")) {
					type = 4 + "";
				} else {
					type = 0 + "";
				}
				// The next pages, and the list after a search, keep this tag's type.
				tag_name = tag;
				t = type;
				// A new category starts at page 1, and good_result was cleared on the click, so
				// the code 5 reply builds a fresh list.
				page = 1;
				RequestParams params3 = new RequestParams();
				params3.put("shopid", shopid);
				params3.put("cid", cate_id);
				params3.put("type", type);
				params3.put("page", page);
				params3.put("pagesize", 10);
				params3.put("keywords", "");
				getCart("api/V1/shopproduct", params3, 5);
			}
			if (requestCode == 13) {// 取消关注返回信息
				JSONObject cancel_jj = JSONObjectInstrumentation.init(jsonStr);
				int cancel_code = cancel_jj.getInt("code");
				if (cancel_code == 0) {
					showToast("取消关注成功");
				} else {
					showToast("取消关注失败");
				}
			}
			if (requestCode == 10) {// 关注返回信息
				JSONObject jj = JSONObjectInstrumentation.init(jsonStr);
				int code = jj.getInt("code");
				if (code == 0) {
					showToast("关注成功");
				} else {
					showToast("关注失败");
				}
			}
			// Reply to insertShopcart: once the cart save has come back, a broadcast carrying
			// shopid is sent.
			if (requestCode == 12) {
				Intent inp = new Intent("com.goodinfo.cart").putExtra("shopid",
						shopid);
				sendBroadcast(inp);
				Log.e("order", "12=" + jsonStr);
				JSONObject back = JSONObjectInstrumentation.init(jsonStr);
				int backcode = back.getInt("code");

			}
			// Reply to the footer-refresh save. The type is rebuilt from tag_name, and the next
			// page is requested under code 5, with commodityType_h5 preferred over cate_id as the
			// category.
			if (requestCode == 16) {// 上拉加载下一页商品
				t = "";
				if (tag_name.equals("今日特价")) {
					t = 1 + "";
				} else if (tag_name.equals("推荐商品")) {
					t = 2 + "";
				} else if (tag_name.equals("最新商品")) {
					t = 3 + "";
				} else if (tag_name.equals("热销商品")) {
					t = 4 + "";
				} else {
					t = 0 + "";
				}
				RequestParams params5 = new RequestParams();
				Log.e("viewpager", "cate_id" + cate_id + "     commodityType_h5="
						+ commodityType_h5);
				params5.put("cid", commodityType_h5 != null ? commodityType_h5
						: cate_id);
				params5.put("shopid", shopid);
				params5.put("type", t);
				params5.put("page", ++page);
				params5.put("pagesize", 10);
				params5.put("keywords", "");
				getCart("api/V1/shopproduct", params5, 5);
			}
			// Hands the shop's delivery details, kept from the shop-detail reply, to
			// SubmitOrderActivity. A field whose reply value was empty, or that has not arrived
			// yet, is passed as null.
			if (requestCode == 8) {// 提交购物车后返回
				JSONObject js = JSONObjectInstrumentation.init(jsonStr);
				int code = js.getInt("code");
				if (code == 0) {
					intent = new Intent(this, SubmitOrderActivity.class);
					intent.putExtra("shop_name", tv_title.getText().toString());
					intent.putExtra("shopid", shopid);
					intent.putExtra("delivery_price", delivery_price);
					intent.putExtra("yunfei", tv_yunfei.getText().toString());
					intent.putExtra("delivery_time", delivery_time);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("delivery_dis", delivery_dis);
					startActivity(intent);
				} else {
					showToast("提交购物车失败,请先登录账号");
				}

			}
			// Cart reply. The local cart is rebuilt first, so the lists are drawn with the cart
			// quantities merged in; then the main list and the search list are redrawn and the
			// load-more button comes back. A reply without data leaves the previous local cart as
			// it was.
			if (requestCode == 9) {
				JSONObject jt = JSONObjectInstrumentation.init(jsonStr);
				int code = jt.getInt("code");
				MyLog.e("TAG", "购物车的信息" + jsonStr);
				if (code == 0) {
					if (!jt.isNull("data")) {
						// 当存在有购物车中的数据的时候
						if (jt.getJSONArray("data") != null) {
							cart_result = GsonUtils.getSingleBean(jsonStr,
									GoodResult.class);
							setShopCart(cart_result.data);
						}
					}
				}
				if (boo) {
					Log.e("TAG", "SetOnegood");
					setOneGood(good_result.data);
				} else {
					Log.e("TAG", "setGood");
					setGood(good_result.data);
				}
				setSearchGood(good_search_result.data);
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
			}
			// Search reply. A count of 0 shows the not-found message and returns before the cart
			// refresh. Otherwise the results are drawn, and a logged-in user's cart is fetched
			// again (code 9) so the results carry the cart quantities.
			if (requestCode == 11) {// 分类搜索里面的回调
				JSONObject search_obj = JSONObjectInstrumentation.init(jsonStr);
				int search_code = search_obj.getInt("code");

				Log.e("TAG", "点击搜索后返回回来的Json数据" + jsonStr);
				// count为0时表示没有搜索到商品
				int count = search_obj.getInt("count");
				if (count == 0) {
					Toast.makeText(ShopActivity.this, "亲，没有找到您搜索的哦!~", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (search_code == 0) {
					if (!search_obj.isNull("data")) {
						good_search_result = GsonUtils.getSingleBean(jsonStr,
								GoodResult.class);
						setSearchGood(good_search_result.data);
					}
				} else {
					showToast("搜索失败");
				}
				// 在点击搜索之后重新获取购物车中的数据
				if (user != null) {
					RequestParams p = new RequestParams();
					p.put("userid", user.getId());
					p.put("shopid", shopid);
					getCart("api/V1/Cart", p, 9);
				}

			}

			// Shop-detail reply. It copies the first data object into shop_info and keeps the
			// delivery fields and coordinates only when they are non-empty. It then builds the
			// notice views through init and fills the header, follow icon, rating and opening
			// hours.
			if (requestCode == 6) {// 店铺信息请求回调
				JSONObject obj_shop = JSONObjectInstrumentation.init(jsonStr);
				int code = obj_shop.getInt("code");
				String message = obj_shop.getString("message");
				MyLog.e("TAG", "店铺信息" + jsonStr);
				if (code == 0) {
					if (!obj_shop.isNull("data")) {
						JSONArray array = obj_shop.getJSONArray("data");
						info_obj = array.optJSONObject(0);
						shop_info = new ShopInfo();
						shop_info.setId(info_obj.getString("id"));
						shop_info.setShopName(info_obj.getString("shopName"));
						shop_info.setLogo(info_obj.getString("logo"));
						shop_info.setShop_name_alias(info_obj
								.getString("shop_name_alias"));
						shop_info
								.setShop_phone(info_obj.getString("shop_phone"));
						shop_info.setShop_deliver_fee(info_obj
								.getString("shop_deliver_fee"));
						shop_info.setShop_discount(info_obj
								.getString("shop_discount"));
						shop_info.setShop_address(info_obj
								.getString("shop_address"));
						shop_info.setShop_hours(info_obj
								.getString("shop_hours"));
						promotednotice = (String) info_obj
								.get("promotednotice");
						shop_info.setRealx(info_obj.getString("realx"));
						shop_info.setRealy(info_obj.getString("realy"));
						shop_info.setShop_cate(info_obj.getString("shop_cate"));
						shop_info.setDelivery_dis(info_obj
								.getString("delivery_dis"));
						shop_info.setDelivery_price(info_obj
								.getString("delivery_price"));
						shop_info.setDelivery_lowest_price(info_obj
								.getString("delivery_lowest_price"));
						shop_info.setDelivery_time(info_obj
								.getString("delivery_time"));
						Log.e("submit",
								"shopJson="
										+ info_obj.getString("delivery_time"));
						shop_info.setTheorder(info_obj.getString("theorder"));
						shop_info.setShop_grade(info_obj
								.getString("shop_grade"));
						shop_info.setCreateDate(info_obj
								.getString("createDate"));
						shop_info.setSales(info_obj.getString("sales"));
						shop_info.setShop_m_phone(info_obj
								.getString("shop_m_phone"));
						shop_info.setCity(info_obj.getString("City"));
						shop_info.setCounty(info_obj.getString("County"));
						shop_info.setShop_other(info_obj
								.getString("shop_other"));
						shop_info.setFollow(info_obj.getString("follow"));
						shop_info.setDiskm(info_obj.getString("diskm"));
						if (!StringUtil.isEmpty(info_obj.getString("delivery_dis"))) {
							delivery_dis = info_obj.getString("delivery_dis");
						}
						if (!StringUtil.isEmpty(info_obj.getString("realx"))) {
							lat = info_obj.getString("realx");
						}
						if (!StringUtil.isEmpty(info_obj.getString("realy"))) {
							lng = info_obj.getString("realy");
						}
						if (!StringUtil.isEmpty(info_obj
								.getString("delivery_price"))) {
							delivery_price = info_obj
									.getString("delivery_price");
						}

						// init reads delivery_price and promotednotice, both set just above, so
						// this call must stay after them.
						init();
						if (!StringUtil.isEmpty(info_obj.getString("shop_deliver_fee"))) {
							tv_yunfei.setText(info_obj.getString("shop_deliver_fee"));
						}
						if (!StringUtil.isEmpty(info_obj.getString("follow"))) {
							// A follow value of "0" shows the not-followed icon iv_null; any other
							// non-empty value shows iv_full.
							if (info_obj.getString("follow").equals("0")) {
								iv_null.setVisibility(View.VISIBLE);
								iv_full.setVisibility(View.GONE);
							} else {
								iv_null.setVisibility(View.GONE);
								iv_full.setVisibility(View.VISIBLE);
							}
						}
						if (!StringUtil.isEmpty(info_obj
								.getString("shop_grade"))) {
							// shop_grade must parse as a number; e.g. "4.5" sets the rating bar to
							// 4.5 and the label to "4.5分".
							float grade = Float.parseFloat(info_obj
									.getString("shop_grade"));
							shop_ratingbar.setRating(grade);
							tv_score.setText(info_obj.getString("shop_grade") + "分");
						}
						if (!StringUtil.isEmpty(info_obj.getString("shopName"))) {
							tv_title.setText(info_obj.getString("shopName"));
						}
						if (!StringUtil.isEmpty(info_obj.getString("shopName"))) {
							tv_shop_msg.setText(info_obj.getString("shopName"));
						}
						if (!StringUtil.isEmpty(info_obj
								.getString("shop_address"))) {
							tv_msg.setText(info_obj.getString("shop_address"));
						}

						if (!StringUtil.isEmpty(info_obj
								.getString("delivery_time"))) {
							delivery_time = info_obj
									.getString("delivery_time");
							Log.e("submit", "shopActivity delivery_time="
									+ delivery_time);
						}

						// delivery_time is a comma-separated list whose first and last entries are
						// shown as hours: "8,9,10,21" gives "8:00 -- 21:00", and a single "9"
						// gives "9:00 -- 9:00".
						times = delivery_time.split(",");
						String start = times[0];
						String end = times[times.length - 1];
						tv_shop_time.setText(start + ":00 -- " + end + ":00");

					}
				}
				// The parsed object is dropped once the reply has been handled.
				info_obj = null;
			}
			// Product-page reply for paging, category switches and leaving search; each page holds
			// 10 goods.
			if (requestCode == 5) {// 商品回调
				JSONObject jsonObject = JSONObjectInstrumentation
						.init(jsonStr);
				int code = jsonObject.getInt("code");
				String message = jsonObject.getString("message");
				MyLog.e("TAG", "分类下的商品" + jsonStr);

				// 根据商品总数计算最后一页
				pageStop = jsonObject.getInt("count") / 10 + 1;

				// pageStop is count / 10 + 1, so 25 goods give 3. page equals pageStop + 1 only
				// when the requested page lies past the end (e.g. page 4 for 25 goods), which
				// shows the no-more message. With 30 goods pageStop is 4, and page 4 is handled as
				// a normal, possibly empty, page.
				if (page == pageStop + 1) {
					Toast.makeText(this, "没有更多了，亲", Toast.LENGTH_SHORT).show();
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} else {
					if (code == 0) {
						if (!jsonObject.isNull("data")) {
							// The first reply creates good_result, and later pages append to it,
							// so a category switch must null it first.
							if (good_result == null) {
								good_result = GsonUtils.getSingleBean(jsonStr,
										GoodResult.class);
							} else {
								goodResult = GsonUtils.getSingleBean(jsonStr,
										GoodResult.class);
								for (int i = 0; i < goodResult.data.size(); i++) {
									good_result.data.add(goodResult.data.get(i));
								}
							}
							// For a logged-in user the cart is fetched first, and the cart reply
							// draws the list with merged quantities. A guest's list is drawn at
							// once.
							if (user != null) {
								RequestParams p = new RequestParams();
								p.put("userid", user.getId());
								p.put("shopid", shopid);
								boo = false;
								getCart("api/V1/Cart", p, 9);
							} else {
								setGood(good_result.data);
								shop_adapter.notifyDataSetChanged();
							}

							bt.setVisibility(View.VISIBLE);
							pg.setVisibility(View.GONE);
						}
					}
				}
			}
			// First product page for the start-up category, requested by the categories reply. The
			// page is scrolled to the top, and the same paging and merging as code 5 follow,
			// except that a guest's list is drawn with setOneGood.
			if (requestCode == 7) {// 获取第一个品类下的商品
				shop_scrollview.smoothScrollTo(0, 0);
				JSONObject js = JSONObjectInstrumentation.init(jsonStr);
				int code = js.getInt("code");
				String message = js.getString("message");
				MyLog.e("TAG", "第一个分类下的商品" + jsonStr);

				pageStop = js.getInt("count") / 10 + 1;
				if (page == (pageStop + 1)) {
					Toast.makeText(this, "没有更多了，亲", Toast.LENGTH_SHORT).show();
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} else {
					if (code == 0) {
						if (!js.isNull("data")) {
							if (good_result == null) {
								good_result = GsonUtils.getSingleBean(jsonStr,
										GoodResult.class);
							} else {
								goodResult = GsonUtils.getSingleBean(jsonStr,
										GoodResult.class);
								for (int i = 0; i < goodResult.data.size(); i++) {
									good_result.data.add(goodResult.data.get(i));
								}
							}
							if (user != null) {
								RequestParams p = new RequestParams();
								p.put("userid", user.getId());
								p.put("shopid", shopid);
								Log.e("plpl", "1shopid=" + shopid + "    userid="
										+ user.getId());
								getCart("api/V1/Cart", p, 9);
							} else {
								MyLog.e("TAG", "第一个分类下商品更新");
								setOneGood(good_result.data);
								bt.setVisibility(View.VISIBLE);
								pg.setVisibility(View.GONE);
								shop_adapter.notifyDataSetChanged();
							}
						}
					} else {
						MyLog.e("TAG", "获取商品信息失败");
					}
				}
			}
			// Categories reply. For each category it maps title to id in mapCitCtitle, id to
			// variety limit in seed_map, and id to a count of zero in good_map. cate_id and
			// tag_name are set to the first category on every pass, then replaced by the intent
			// title's id when a title was given.
			if (requestCode == 4) {// 获得品类
				JSONObject object = JSONObjectInstrumentation.init(jsonStr);
				int c = object.getInt("code");
				String message = object.getString("message");
				Log.e("TAG", "商品分类信息" + jsonStr);
				if (c == 0) {
					if (!object.isNull("data")) {
						shopTag_result = GsonUtils.getSingleBean(jsonStr,
								ShopTagResult.class);
						setDate(shopTag_result.data);
						for (int i = 0; i < shopTag_result.data.size(); i++) {
							String acity = shopTag_result.data.get(i).getTitle();
							cate_id = shopTag_result.data.get(0).getCate_id();
							tag_name = shopTag_result.data.get(0).getTitle();
							mapCitCtitle.put(shopTag_result.data.get(i)
									.getTitle(), shopTag_result.data.get(i)
									.getCate_id());
							seed_map.put(shopTag_result.data.get(i).getCate_id(),
									shopTag_result.data.get(i).getLimitseed());
							good_map.put(
									shopTag_result.data.get(i).getCate_id(), 0);
							if (CommodityType != null) {
								cate_id = mapCitCtitle.get(CommodityType);
							}
						}
						// Same title-to-type mapping as in the code 14 reply, applied to the first
						// category's title.
						t = "";
						if (tag_name.equals("今日特价")) {
							t = 1 + "";
						} else if (tag_name.equals("推荐商品")) {
							t = 2 + "";
						} else if (tag_name.equals("最新商品")) {
							t = 3 + "";
						} else if (tag_name.equals("热销商品")) {
							t = 4 + "";
						} else {
							t = 0 + "";
						}

						// Picks the first category to show. An id in commodityType_h5 is used when
						// it belongs to a known category; if it does not, the first category's id
						// is used and stored back into commodityType_h5. Without it, the id mapped
						// from the intent title is used, or else cate_id.
						String Cid = null;
						if (CommodityType != null) {
							Cid = mapCitCtitle.get(CommodityType);
						}
						RequestParams params5 = new RequestParams();
						params5.put("shopid", shopid);
						if (commodityType_h5 != null) {
							CommodityType = getKeyByValue(mapCitCtitle,
									commodityType_h5);
							if (CommodityType == null
									|| "".equals(CommodityType)) {
								commodityType_h5 = shopTag_result.data.get(0).getCate_id();
								params5.put("cid", shopTag_result.data.get(0)
										.getCate_id());
							} else {
								params5.put("cid", commodityType_h5);
							}
						} else {
							if (Cid != null) {
								params5.put("cid", Cid + "");
							} else if (cate_id != null) {
								params5.put("cid", cate_id);
							}
						}

						// Highlights the category equal to commodityType_h5 in both bars, and
						// scrolls the bars to it when it is the 7th or 8th entry. When
						// commodityType_h5 is null, nothing is selected here.
						for (int i = 0; i < shopTag_result.data.size(); i++) {
							if ((shopTag_result.data.get(i).getCate_id())
									.equals(commodityType_h5)) {
								shopTag_adapter.selectIndex = i;
								if (i == 6 || i == 7) {
									lv_shop.setSelection(i);
									lv_shop2.setSelection(i);
								}

							}
						}
						params5.put("type", t);
						params5.put("page", page);
						params5.put("pagesize", 10);
						params5.put("keywords", "");
						// The first page goes out under code 7 with the current page, which is 1
						// on a fresh screen.
						getCart("api/V1/shopproduct", params5, 7);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title of the category whose products are shown. The footer-refresh reply maps it to the type
	 * t.
	 */
	private String tag_name;
	/**
	 * Title of the last clicked category, read by the code 14 reply.
	 */
	private String tag;

	/**
	 * Builds the same SaveCart post as insertShopcart but under code 14, whose reply requests the
	 * newly clicked category's products; the category click depends on that chain. An empty cart
	 * is sent as a single entry named by the field id with an empty value.
	 */
	private void taginsertShopcart() {
		RequestParams re = new RequestParams();
		if (user != null) {
			re.put("userid", user.getId());
		} else {
			re.put("userid", "");
		}
		re.put("shopid", shopid);
		// 当商品单选对象时
		if (list_good.size() > 0) {
			for (int i = 0; i < list_good.size(); i++) {
				String id = list_good.get(i).getId();
				String n = list_good.get(i).getProductnum();
				re.put(id, n);
			}

		} else {
			// 当多选对象列表大小小于1的时候，取出上次单选时候的值
			re.put(id, "");
		}
		postDialog("api/V1/SaveCart?", re, 14);
	}

	/**
	 * Posts the whole local cart under code 12, with an empty user id for a guest. It is called
	 * before leaving, searching, paging and opening a product.
	 */
	private void insertShopcart() {
		RequestParams re = new RequestParams();
		if (user != null) {
			re.put("userid", user.getId());
		} else {
			re.put("userid", "");
		}
		re.put("shopid", shopid);
		// 当商品单选对象时
		if (list_good.size() > 0) {
			for (int i = 0; i < list_good.size(); i++) {
				String id = list_good.get(i).getId();
				String n = list_good.get(i).getProductnum();
				re.put(id, n);
			}

		} else {
			// 当多选对象列表大小小于1的时候，取出上次单选时候的值
			re.put(id, "");
		}
		postDialog("api/V1/SaveCart?", re, 12);
	}

	// 变换成集合
	private void initAllItems() {
		// Wraps each loaded bitmap in a page view, in Views order, then starts the carousel.
		for (int i = 0; i < Views.size(); i++) {
			items.add(initPagerItem(Views.get(i)));
		}
		initViewPager();
	}

	// 定义轮播图
	private View initPagerItem(Bitmap bitmap) {
		// Inflates one carousel page and puts the bitmap into its image view.
		View layout1 = getLayoutInflater().inflate(R.layout.shuffling_figure,
				null);
		ImageView imageView1 = (ImageView) layout1
				.findViewById(R.id.tuijian_header_img);
		imageView1.setImageBitmap(bitmap);
		return layout1;

	}

	// 开始轮播
	private void initViewPager() {
		// Binds the pages, then uses reflection to swap the pager's private scroller for a
		// FixedSpeedScroller, so page changes run at that scroller's speed. If the field cannot be
		// found or set, the pager keeps its own scroller. It then adds the dots and starts the
		// first countdown.
		adapter = new ViewpagerAdapter(this, viewpager);
		adapter.change(items);
		viewpager.setAdapter(adapter);
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewpager.getContext());
			mScroller.set(viewpager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException e1) {

		}
		viewpager.setOnPageChangeListener(myOnPageChangeListener);
		initDot(items.size(), viewGroup);
		// The runnable picks the next page, wrapping to 0 after the last, and sends it to
		// viewHandler as the message code; e.g. with 3 pages, page 2 is followed by page 0. It is
		// posted once here and reposted by onPageSelected after every page change.
		runnable = new Runnable() {
			public void run() {
				int next = viewpager.getCurrentItem() + 1;
				if (next >= adapter.getCount()) {
					next = 0;
				}
				viewHandler.sendEmptyMessage(next);
			}
		};
		viewHandler.postDelayed(runnable, autoChangeTime);
	}

	// 轮播跳转
	ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(final int arg0) {
			// Each selection moves the dot and restarts the 4 s countdown, so a manual swipe also
			// delays the next automatic change.
			int curIndex = arg0 % items.size();
			setCurDot(curIndex);

			viewHandler.removeCallbacks(runnable);
			viewHandler.postDelayed(runnable, autoChangeTime);

			View view = items.get(curIndex);
			ImageView image = (ImageView) view
					.findViewById(R.id.tuijian_header_img);
			image.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (arg0 == 0 || arg0 == 1) {
					}

				}
			});
		}

	};

	// 定义指示器
	private void initDot(int Count, LinearLayout viewGroup) {
		// One 20 × 20 px dot per page, tagged with its index for the click handler; the first dot
		// starts highlighted.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				20, 20);
		layoutParams.setMargins(4, 3, 4, 3);
		dots = new ImageView[Count];
		for (int i = 0; i < Count; i++) {
			dot = new ImageView(this);
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;
			dots[i].setTag(Integer.valueOf(i));
			dots[i].setOnClickListener(onClick);

			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.org);
			} else {
				dots[i].setBackgroundResource(R.drawable.hui);
			}
			viewGroup.addView(dots[i]);
		}

	}

	/**
	 * Tapping a dot jumps to the page stored in its tag.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setCurView(position);
		}

	};

	/**
	 * Positions below 0 or above the adapter's count are ignored.
	 */
	private void setCurView(int position) {
		if (position < 0 || position > adapter.getCount()) {
			return;
		}
		viewpager.setCurrentItem(position);
	}

	/**
	 * Highlights the dot at position and greys all the others.
	 */
	private void setCurDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			if (position == i) {
				dots[i].setBackgroundResource(R.drawable.org);
			} else {
				dots[i].setBackgroundResource(R.drawable.hui);
			}
		}
	}

	/**
	 * Created with the activity, so it runs on the main thread. Each message's what is a page
	 * index for setCurView.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setCurView(msg.what);
		}
	};

	/**
	 * 将布局添加至动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// Adds a new full-screen transparent LinearLayout on top of the window's decor view to
		// carry the fly-to-cart icon. Each call adds another such layer.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout
				.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要移动的View添加至与动画层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {

		// Places the view at the given window coordinates through its left and top margins inside
		// the animation layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 加入购物车时的飞入动画
	 */
	private void setAnim(final View v, int[] start_location,
			final View views) {

		// Flies a small icon from the tapped button toward the cart. The X move ends 40 px from
		// the window's left edge (a start X of 600 gives endX −560), while the Y move accelerates
		// toward the cart's Y, so the path curves. The 800 ms set on the AnimationSet applies to
		// both parts. The minus button passed as views cannot be clicked while the icon flies.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);

		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2]; // 存放动画结束位置的X、Y坐标
		iv_cart.getLocationInWindow(end_location); // iv_cart为购物车

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1]; // 动画位移的y坐标

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			private int cart_numbers;

			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
				views.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				views.setClickable(true);
				v.setVisibility(View.GONE);
				cart_number = buyNumView.getText().toString();
				Log.i("wcg", "动画结束前：" + cart_number);
				if (StringUtil.isEmpty(cart_number)) {
					cart_numbers = 1;
				} else {
					cart_numbers = Integer.valueOf(cart_number) + 1;
				}
				// The badge is set only when the icon lands. By then the plus handler has already
				// added the good to list_good, so the badge counts it.
				buyNumView.setText(list_good.size() + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		});

	}

	/**
	 * Sets the badge from list_good's size, hiding it at 0, and caches the shown text under
	 * "cart_number" in ACache.
	 */
	public void setNum(int buyNum) {// 设置购物车商品数量的提示
		cart_number1 = buyNumView.getText().toString();
		int cart_n = list_good.size();
		if (cart_n <= 0) {
			buyNumView.setText("0");
			buyNumView.hide();
		} else {
			buyNumView.setText(list_good.size() + "");
			buyNumView.setBadgePosition(2);
			buyNumView.show();
		}

		cart_number1 = buyNumView.getText().toString();
		if (!StringUtil.isEmpty(cart_number1)) {
			acache.put("cart_number", cart_number1);
		} else {
			acache.put("cart_number", "");
		}
	}

	/**
	 * Like setNum, but the size check sits behind buyNum >= 0, which every caller here meets by
	 * passing list_good.size(). An empty label is not written to the cache.
	 */
	public void setNumview(int buyNum) {// 设置购物车商品数量的提示
		cart_number1 = buyNumView.getText().toString();
		if (buyNum >= 0) {
			int cart_numbers = list_good.size();
			if (cart_numbers <= 0) {
				buyNumView.setText("0");
				buyNumView.hide();
			} else {
				buyNumView.setText(cart_numbers + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		}

		cart_number1 = buyNumView.getText().toString();
		if (!StringUtil.isEmpty(cart_number1)) {
			acache.put("cart_number", cart_number1);
		}
	}

	/**
	 * Only successful logins are handled. Code 3 continues the checkout by saving the cart under
	 * code 8; code 4 sends the follow request under code 10. Both first store the returned user in
	 * the application.
	 */
	@Override
	protected void onActivityResult(int requsetcode, int resultcode, Intent data) {
		super.onActivityResult(requsetcode, resultcode, data);
		if (resultcode == RESULT_OK) {
			switch (requsetcode) {
			case 3:
				user = (Users) data.getSerializableExtra("user");
				Log.i("jing", "从login传过来的user:" + user);
				BamsApplication.getInstance().setUser(user);
				Log.i("jing", "bam.setUser:" + BamsApplication.getInstance().getUser_2());
				if (list_good.size() > 0) {
					RequestParams r = new RequestParams();
					r.put("userid", user.getId());
					r.put("shopid", shopid);
					for (int i = 0; i < list_good.size(); i++) {
						String id = list_good.get(i).getId();
						String n = list_good.get(i).getProductnum();
						r.put(id, n);
					}
					postDialog("api/V1/SaveCart?", r, 8);
				} else {
					showToast("请选购商品");
				}
				break;
			case 4:
				user = (Users) data.getSerializableExtra("user");
				BamsApplication.getInstance().setUser(user);
				RequestParams rp = new RequestParams();
				rp.put("shopid", shopid);
				rp.put("user_id", user.getId());
				postDialog("api/V1/saveshopfav?", rp, 10);
				break;
			}
		}
	}

	/**
	 * Undoes initView's receiver registration and releases references. The bitmap field is usually
	 * already null, because setImage clears it after each photo.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapCitCtitle.clear();
		unregisterReceiver(myReceiver);
		intent = null;
		user = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	/**
	 * Container for the notice views. It stays null until init runs, which keeps the ticker idle
	 * until then.
	 */
	private LinearLayout llContainer;

	/**
	 * Called from the shop-detail reply. It shows the free-delivery threshold and adds one hidden,
	 * centred TextView per part of promotednotice (split on "|"), with ids starting at 10000. It
	 * then creates mHandler: for what 0 it animates a notice out and hides it, and for what 1 it
	 * animates a notice in and shows it.
	 */
	private void init() {
		tv_man.setText("满" + delivery_price + "元免配送费");
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		anim_in = AnimationUtils.loadAnimation(this,
				R.anim.anim_tv_marquee_in);
		anim_out = AnimationUtils.loadAnimation(this,
				R.anim.anim_tv_marquee_out);
		// e.g. "A|B|C" gives three notices.
		String[] strs = promotednotice.split("\\|");
		for (int i = 0; i < strs.length; i++) {
			TextView tvTemp = new TextView(this);
			tvTemp.setTextSize(12);
			tvTemp.getPaint().setFakeBoldText(true);
			tvTemp.setTextColor(Color.parseColor("#999999"));
			tvTemp.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			tvTemp.setGravity(Gravity.CENTER);
			tvTemp.setText(strs[i]);
			tvTemp.setId(10000 + i);
			llContainer.addView(tvTemp);
		}

		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				TextView tvTemp;
				switch (msg.what) {
				case 0: // make text invisible
					tvTemp = (TextView) (msg.obj);
					Log.d("tag", "out->" + tvTemp.getId());
					tvTemp.startAnimation(anim_out);
					tvTemp.setVisibility(View.GONE);
					break;
				case 1:
					tvTemp = (TextView) (msg.obj);
					Log.d("tag", "in->" + tvTemp.getId());
					tvTemp.startAnimation(anim_in);
					tvTemp.setVisibility(View.VISIBLE);
				}
			};
		};
	}

	private void stopEffect() {
		runFlag = false;
	}

	/**
	 * Starts a new ticker thread. Every 2 s it asks mHandler to hide the notice at index, advances
	 * index with wrap-around and shows the next notice. Example: with 3 notices, notice 2 is
	 * hidden, index wraps to 0 and notice 0 is shown.
	 */
	private void startEffect() {
		runFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (runFlag) {
					try {
						Thread.sleep(2000);
						if (runFlag && llContainer != null) {
							TextView tvTemp = (TextView) llContainer
									.getChildAt(index);
							mHandler.obtainMessage(0, tvTemp).sendToTarget();
							if (index < llContainer.getChildCount()) {
								index++;
								if (index == llContainer.getChildCount()) {
									index = 0;
								}
								final TextView tvTemp1 = (TextView) llContainer
										.getChildAt(index);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										llContainer.getChildAt(index)
												.setVisibility(View.VISIBLE);
									}
								});

								mHandler.obtainMessage(1, tvTemp1)
										.sendToTarget();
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
	 * onPause ends the ticker thread after its current sleep, and each onResume starts a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopEffect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startEffect();
	}

	/**
	 * Rows of the cart panel. Each row shows a good's name, line price and quantity, with delete,
	 * plus and minus controls that edit list_good, allprice, good_map and the matching main and
	 * search rows. Rows are inflated with the activity's mInflater, which only the ShopAdapter
	 * constructor sets, so a ShopAdapter must exist before this adapter draws.
	 */
	public class ShopCartAdapter extends MyBaseAdapter<Good> {
		private Good cart_good;

		public ShopCartAdapter(List<Good> list_good, Context context) {
			super(list_good, context);
		}

		private String prod;

		@Override
		public View getView(final int arg, View contentView, ViewGroup parent) {

			ViewHold viewhold;
			View view;

			if (contentView == null) {
				viewhold = new ViewHold();

				view = mInflater.inflate(R.layout.item_shop_cart, null);

				viewhold.iv_delete = (ImageView) view
						.findViewById(R.id.iv_delete);
				viewhold.tv_activity = (TextView) view
						.findViewById(R.id.tv_activity);
				viewhold.tv_good_name = (TextView) view
						.findViewById(R.id.tv_good_name);
				viewhold.tv_good_price = (TextView) view
						.findViewById(R.id.tv_good_price);
				viewhold.bt_cut = (Button) view.findViewById(R.id.bt_short);
				viewhold.bt_add = (Button) view.findViewById(R.id.bt_more);
				viewhold.tv_n = (TextView) view.findViewById(R.id.tv_n);

				view.setTag(viewhold);
			} else {
				view = contentView;
				viewhold = (ViewHold) view.getTag();
			}

			cart_good = getItem(arg);
			// Line price is quantity times unit price, rounded through df; e.g. 1.5 × 4.0 gives
			// 6.0, shown as "￥6.0".
			double n = Double.parseDouble(cart_good.getProductnum());
			double p = Double.parseDouble(cart_good.getPrice());
			price = n * p;
			String jia = df.format(price);
			price = Double.parseDouble(jia);
			viewhold.tv_good_name.setText(cart_good.getProductname() + "");

			viewhold.tv_good_price.setText("￥" + price);
			// 设置此时商品的个数
			prod = cart_good.getProductnum();
			viewhold.tv_n.setText(prod + "");

			viewhold.tv_n.setTag(viewhold);
			viewhold.bt_add.setTag(viewhold);
			viewhold.bt_cut.setTag(viewhold);
			viewhold.iv_delete.setTag(viewhold);
			viewhold.tv_good_price.setTag(viewhold);

			// Delete removes the good from the cart entirely. Its quantity becomes "0.0" in the
			// cart and in every main or search row with the same product name, its category's
			// variety count drops by one, and the row's price text is subtracted from the total.
			viewhold.iv_delete.setOnClickListener(new View.OnClickListener() {
				private String nmb;
				private int cart_nmb;

				@Override
				public void onClick(View v) {
					cart_good = getItem(arg);
					ViewHold hold = (ViewHold) v.getTag();
					nmb = hold.tv_n.getText().toString();
					int typeNum = good_map.get(cart_good.getCategoryid())
							.intValue();
					cart_good.setProductnum("0.0");
					for (int i = 0; i < good_result.data.size(); i++) {
						if (good_result.data.get(i).getProductname()
								.equals(cart_good.getProductname())) {
							good_result.data.get(i).setProductnum("0.0");
						}
					}
					if (good_search_result != null) {
						for (int i = 0; i < good_search_result.data.size(); i++) {
							if (good_search_result.data
									.get(i)
									.getProductname()
									.equals(cart_good.getProductname())) {
								good_search_result.data.get(i)
										.setProductnum("0.0");
							}
						}

						setSearchGood(good_search_result.data);
					}
					good_map.remove(cart_good.getCategoryid());
					good_map.put(cart_good.getCategoryid(), typeNum - 1);
					// Removes by index, using the row's position in list_good.
					list_good.remove(arg);
					if (list_good.size() == 0) {
						ll_shop_cart.setVisibility(View.GONE);
						if (boo_zhiding_fenlei) {
							lv_shop2.setVisibility(View.VISIBLE);
							zhiding.setVisibility(View.VISIBLE);
							shop_lv_view.setVisibility(View.VISIBLE);
							boo_zhiding_fenlei = false;
						}
					}
					setNum(list_good.size());
					// e.g. a total of "￥30.0" minus a row of "￥6.0" leaves 24.0.
					String hh = tv_allprice.getText().toString();
					double zongmoney = Double.parseDouble(hh.substring(1,
							hh.length()));
					double c = Double.parseDouble(hold.tv_good_price.getText()
							.toString().substring(1));
					allprice = zongmoney - c;
					String co = df.format(allprice);
					allprice = Double.parseDouble(co);
					tv_allprice.setText("￥" + allprice);
					shop_adapter.notifyDataSetChanged();
					// Binding a new adapter redraws every row, so the positions captured by the
					// row listeners match the shortened list.
					shopcart_adapter = new ShopCartAdapter(list_good,
							ShopActivity.this);
					lv_shop_cart.setAdapter(shopcart_adapter);
					if (delete_cart.getText().toString().equals("完成")) {
						delete_cart.setText("编辑");
					}
					// Same 710 px cap as when the panel opens.
					if (list_good.size() >= 4) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, 710);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						animation_ll.setLayoutParams(lp);
					} else {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						animation_ll.setLayoutParams(lp);
					}
				}
			});
			// Plus in the cart panel. A limitweight of "0" means no limit; otherwise a quantity
			// already at the limit is refused. Below weight the quantity jumps to weight,
			// otherwise it grows by steps, and the row price and total grow by that amount times
			// the unit price. Example: weight 0.5, steps 0.25, unit price 8.0 and quantity 0.5
			// give a quantity of 0.75, with 2.0 added to both the row price and the total.
			viewhold.bt_add.setOnClickListener(new View.OnClickListener() {
				private Double cart_numbers;
				private String nums;

				@Override
				public void onClick(View v) {
					cart_good = getItem(arg);
					String weight = cart_good.getWeight();
					String steps = cart_good.getSteps();
					String limitweight = cart_good.getLimitweight();
					String unit = cart_good.getUnit();

					ViewHold hold = (ViewHold) v.getTag();
					String num = hold.tv_n.getText().toString();
					if (!limitweight.equals("0")) {
						if (Double.valueOf(num) >= Double.valueOf(limitweight)) {
							Toast.makeText(ShopActivity.this,
									"只限购" + limitweight + unit + "哦!~",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					String t = hold.tv_good_price.getText().toString();
					double p = Double.parseDouble(t.substring(1));
					double d = Double.parseDouble(cart_good.getPrice());

					if (Double.valueOf(num) < Double.valueOf(weight)) {
						d = Double.valueOf(Double.valueOf(weight) * d);
					} else {
						d = Double.valueOf(Double.valueOf(steps) * d);
					}
					price = p + d;
					String jia = df.format(price);
					price = Double.parseDouble(jia);
					hold.tv_good_price.setText("￥" + price);

					String e = tv_allprice.getText().toString();
					double w = Double.parseDouble(e.substring(1, e.length()));

					double itemTotal = Double.parseDouble(cart_good.getPrice());

					if (Double.valueOf(num) < Double.valueOf(weight)) {
						itemTotal = Double.valueOf(Double.valueOf(weight)
								* itemTotal);
					} else {
						itemTotal = Double.valueOf(Double.valueOf(steps)
								* itemTotal);
					}
					allprice = w + itemTotal;
					String jia_all = df.format(allprice);
					allprice = Double.parseDouble(jia_all);
					tv_allprice.setText("￥" + allprice);
					if (Double.valueOf(num) < Double.valueOf(weight)) {
						cart_numbers = Double.valueOf(weight);
					} else {
						cart_numbers = Double.valueOf(num)
								+ Double.valueOf(steps);
					}
					cart_good.setProductnum(cart_numbers + "");
					hold.tv_n.setText(cart_numbers + "");
					// Rows in the main and search lists are matched by product name, not by id.
					for (int i = 0; i < good_result.data.size(); i++) {
						if (good_result.data.get(i).getProductname()
								.equals(cart_good.getProductname())) {
							good_result.data.get(i).setProductnum(
									cart_numbers + "");
						}
					}
					if (good_search_result != null) {
						for (int i = 0; i < good_search_result.data.size(); i++) {
							if (good_search_result.data.get(i).getProductname()
									.equals(cart_good.getProductname())) {
								good_search_result.data.get(i).setProductnum(
										cart_numbers + "");
							}
						}
						setSearchGood(good_search_result.data);
					}
					shop_adapter.notifyDataSetChanged();
					// The icon flies from this button, and the row's minus button stays disabled
					// until it lands.
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(ShopActivity.this);
					buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
					setAnim(buyImg, start_location, hold.bt_cut);
				}
			});
			// Minus in the cart panel. The amount taken off the row price and the total is weight
			// times unit price when the quantity is at or below weight, otherwise steps times unit
			// price. Above weight the quantity drops by steps; at or below weight the good leaves
			// the cart, its category count drops by one, and the matching main and search rows
			// show 0.0. Example: with weight 1 and steps 0.5, a quantity of 2 becomes 1.5, and a
			// quantity of 1 removes the good.
			viewhold.bt_cut.setOnClickListener(new View.OnClickListener() {
				private String num;
				private boolean shifou;
				private Double cart_numbers;

				@Override
				public void onClick(View v) {
					ViewHold hold = (ViewHold) v.getTag();
					cart_good = getItem(arg);
					String weight = cart_good.getWeight();
					String steps = cart_good.getSteps();
					num = hold.tv_n.getText().toString();
					String t = hold.tv_good_price.getText().toString();
					double p = Double.parseDouble(t.substring(1));
					double d = Double.parseDouble(cart_good.getPrice());
					if (Double.valueOf(num) <= Double.valueOf(weight)) {
						d = Double.valueOf(Double.valueOf(weight) * d);
					} else {
						d = Double.valueOf(Double.valueOf(steps) * d);
					}
					price = p - d;
					String jian_price = df.format(price);
					price = Double.parseDouble(jian_price);
					hold.tv_good_price.setText("￥" + price);

					String e = tv_allprice.getText().toString();
					double w = Double.parseDouble(e.substring(1, e.length()));

					double itemTotal = Double.parseDouble(cart_good.getPrice());
					if (Double.valueOf(num) <= Double.valueOf(weight)) {
						itemTotal = Double.valueOf(Double.valueOf(weight)
								* itemTotal);
					} else {
						itemTotal = Double.valueOf(Double.valueOf(steps)
								* itemTotal);
					}
					allprice = w - itemTotal;
					String jian_zong = df.format(allprice);
					allprice = Double.parseDouble(jian_zong);
					tv_allprice.setText("￥" + allprice);
					int typeNum = good_map.get(cart_good.getCategoryid())
							.intValue();
					if (Double.valueOf(num) > Double.valueOf(weight)) {
						if (Double.valueOf(num) <= Double.valueOf(weight)) {
							good_map.remove(cart_good.getCategoryid());
							good_map.put(cart_good.getCategoryid(),
									typeNum - 1);
							cart_numbers = 0.0;
						} else {
							cart_numbers = Double.valueOf(num)
									- Double.valueOf(steps);
						}
						cart_good.setProductnum(cart_numbers + "");
						hold.tv_n.setText(cart_numbers + "");
						shop_adapter.notifyDataSetChanged();
						setNumview(list_good.size());
						for (int i = 0; i < good_result.data.size(); i++) {
							if (good_result.data.get(i).getProductname()
									.equals(cart_good.getProductname())) {
								good_result.data.get(i).setProductnum(
										cart_numbers + "");
							}
						}
						if (good_search_result != null) {
							for (int i = 0; i < good_search_result.data.size(); i++) {
								if (good_search_result.data.get(i)
										.getProductname()
										.equals(cart_good.getProductname())) {
									good_search_result.data.get(i)
											.setProductnum(cart_numbers + "");
								}
							}
							setSearchGood(good_search_result.data);
						}
						shop_adapter.notifyDataSetChanged();
					} else {
						if (Double.valueOf(num) <= Double.valueOf(weight)) {

							good_map.remove(cart_good.getCategoryid());
							good_map.put(cart_good.getCategoryid(),
									typeNum - 1);
							cart_numbers = Double.valueOf(weight);
							cart_good.setProductnum(cart_numbers + "");
							if (good_search_result != null) {
								for (int i = 0; i < good_search_result.data
										.size(); i++) {
									if (good_search_result.data.get(i)
											.getProductname()
											.equals(cart_good.getProductname())) {
										good_search_result.data.get(i)
												.setProductnum(0.0 + "");
									}
								}
								setSearchGood(good_search_result.data);
							}
							for (int i = 0; i < good_result.data.size(); i++) {
								if (good_result.data.get(i).getProductname()
										.equals(cart_good.getProductname())) {
									good_result.data.get(i).setProductnum(
											0.0 + "");
								}
							}
							list_good.remove(cart_good);
							setNumview(list_good.size());
							notifyDataSetChanged();
							shop_adapter.notifyDataSetChanged();
							if (list_good.size() >= 4) {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 709);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							} else {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								animation_ll.setLayoutParams(lp);
							}
						}
					}
					// When the last good is removed, the panel closes, and the sticky bar comes
					// back if the panel had hidden it.
					if (list_good.size() == 0) {
						ll_shop_cart.setVisibility(View.GONE);
						if (boo_zhiding_fenlei) {
							lv_shop2.setVisibility(View.VISIBLE);
							zhiding.setVisibility(View.VISIBLE);
							shop_lv_view.setVisibility(View.VISIBLE);
							boo_zhiding_fenlei = false;
						}
					}
				}
			});
			return view;
		}

		private class ViewHold {
			ImageView iv_delete;
			TextView tv_activity;
			TextView tv_good_name;
			TextView tv_good_price;
			Button bt_cut;
			TextView tv_n;
			Button bt_add;
		}
	}

	/**
	 * Product rows of the main and search lists. Each row shows the image, promotion badge, limit
	 * tag, name, unit price, short description, up to three effect tags and a quantity label; plus
	 * and minus read that label as the current quantity. The constructor also sets the activity's
	 * mInflater, which ShopCartAdapter reuses.
	 */
	public class ShopAdapter extends MyBaseAdapter<Good> {
		private String[] gongxiaoS;
		private ImageDownLoader loader;
		private ShopAdapter.HoldView holdView;
		private String bigimg_url;
		private Bitmap bitmap;
		private String url;
		List<Good> mList = new ArrayList<Good>();

		public ShopAdapter(List<Good> mList, Context context) {
			super(mList, context);
			this.mList = mList;
			this.loader = new ImageDownLoader(context);
			mInflater = LayoutInflater.from(context);
		}

		private Good node;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holdView = null;
			if (convertView == null) {
				holdView = new HoldView();
				convertView = mInflater.inflate(R.layout.shop_item, null);

				holdView.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holdView.limitSum = (MyTextView) convertView
						.findViewById(R.id.limit_sum);
				holdView.tv_activity = (TextView) convertView
						.findViewById(R.id.tv_activity);
				holdView.gif_iv = (ImageView) convertView
						.findViewById(R.id.gif_iv);
				holdView.rll_good_jiaobiao = (RelativeLayout) convertView
						.findViewById(R.id.good_jiaobiao);
				holdView.tv_good = (TextView) convertView
						.findViewById(R.id.tv_good);
				holdView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holdView.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_detail);
				holdView.bt_short = (Button) convertView
						.findViewById(R.id.bt_short);
				holdView.bt_more = (Button) convertView
						.findViewById(R.id.bt_more);
				holdView.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holdView.tv_effect1 = (TextView) convertView
						.findViewById(R.id.tv_effect1);
				holdView.tv_effect2 = (TextView) convertView
						.findViewById(R.id.tv_effect2);
				holdView.tv_effect3 = (TextView) convertView
						.findViewById(R.id.tv_effect3);
				holdView.tv_unit = (TextView) convertView
						.findViewById(R.id.tv_unit);
				convertView.setTag(holdView);
			} else {
				holdView = (ShopAdapter.HoldView) convertView.getTag();
			}
			// Relative image paths get the image host put in front of them, as in setImage.
			node = getItem(position);
			if (node.getThumbnailsurll().indexOf("http") != -1) {
				url = node.getThumbnailsurll();
			} else {
				url = "http://img.mall.example" + node.getThumbnailsurll();
			}

			// Two endlessly repeating scale animations in one set make the badge pulse around its
			// centre. The first matching flag, checked in the order latest, hot sale, recommended,
			// special offer, then seckill equal to 1, picks the badge image. A row with none of
			// them hides the badge.
			ScaleAnimation scaleAnimout = new ScaleAnimation(0.3f, 1.5f, 0.3f,
					1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimout.setDuration(1500);
			scaleAnimout.setRepeatCount(Integer.MAX_VALUE);
			ScaleAnimation scaleAnimin = new ScaleAnimation(1.5f, 0.3f, 1.5f,
					0.3f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimin.setDuration(1500);
			scaleAnimin.setRepeatCount(Integer.MAX_VALUE);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scaleAnimin);
			set.addAnimation(scaleAnimout);
			holdView.gif_iv.setVisibility(View.GONE);
			holdView.gif_iv.destroyDrawingCache();
			if (node.isLatest()) {
				holdView.gif_iv.setVisibility(View.VISIBLE);
				holdView.gif_iv.setImageResource(R.drawable.xin);
				holdView.gif_iv.destroyDrawingCache();
				holdView.gif_iv.setAnimation(set);
				set.startNow();
			} else if(node.isHotsale()){
				holdView.gif_iv.setVisibility(View.VISIBLE);
				holdView.gif_iv.setImageResource(R.drawable.hot);
				holdView.gif_iv.destroyDrawingCache();
				holdView.gif_iv.setAnimation(set);
				set.startNow();
			}else if(node.isRecommended()){
				holdView.gif_iv.setVisibility(View.VISIBLE);
				holdView.gif_iv.setImageResource(R.drawable.tuijian);
				holdView.gif_iv.destroyDrawingCache();
				holdView.gif_iv.setAnimation(set);
				set.startNow();
			}else if(node.isSpecialoffer()){
				holdView.gif_iv.setVisibility(View.VISIBLE);
				holdView.gif_iv.setImageResource(R.drawable.cuxiao);
				holdView.gif_iv.destroyDrawingCache();
				holdView.gif_iv.setAnimation(set);
				set.startNow();
			}
			else if (node.getPromoteseckill() == 1) {
				holdView.gif_iv.setVisibility(View.VISIBLE);
				holdView.gif_iv.setImageResource(R.drawable.seckill);
				holdView.gif_iv.destroyDrawingCache();
				holdView.gif_iv.setAnimation(set);
				set.startNow();
			}else {
				holdView.gif_iv.setVisibility(View.GONE);
				holdView.gif_iv.setImageResource(R.drawable.ppng);
				holdView.gif_iv.destroyDrawingCache();
			}

			// A cached bitmap is shown at once. Otherwise the image is loaded at 150 × 300, and
			// the whole list is refreshed when it arrives.
			if (!StringUtil.isEmpty(url)) {
				bitmap = loader.getBitmapCache(url);
				if (bitmap != null) {
					holdView.iv_img.setImageBitmap(bitmap);
				} else {
					loader.loadImage(url, 150, 300,
							new ImageDownLoader.AsyncImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap) {
									holdView.iv_img.setImageBitmap(bitmap);
									notifyDataSetChanged();
								}
							});
				}
				bitmap = null;
			}
			// Opening a product saves the cart first (code 12), then passes the shop, category and
			// good ids to GoodInfoActivity.
			holdView.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					insertShopcart();
					node = getItem(position);
					Intent intent = new Intent(ShopActivity.this,
							GoodInfoActivity.class);
					intent.putExtra("shopid", shopid);
					intent.putExtra("cid", node.getCategoryid());
					intent.putExtra("goodid", node.getId());
					startActivity(intent);
				}
			});

			// A null or "0" limitweight means no purchase limit, so the corner tag is hidden;
			// otherwise the tag shows the limit and unit.
			if (node.getLimitweight() == null
					|| node.getLimitweight().equals("0")) {
				holdView.rll_good_jiaobiao.setVisibility(View.GONE);
			} else {
				holdView.rll_good_jiaobiao.setVisibility(View.VISIBLE);
				holdView.limitSum.setText("限购" + node.getLimitweight()
						+ node.getUnit());
			}

			if (!StringUtil.isEmpty(node.getProductname())) {
				holdView.tv_good.setText(node.getProductname());
			}

			holdView.tv_price.setText("￥" + node.getPrice());
			holdView.tv_unit.setText("/" + node.getUnit());

			if (!StringUtil.isEmpty(node.getShortdesc())) {
				holdView.tv_detail.setVisibility(View.VISIBLE);
				holdView.tv_detail.setText(node.getShortdesc());
			} else {
				holdView.tv_detail.setVisibility(View.GONE);
			}

			holdView.tv_number.setText(node.getProductnum());

			holdView.tv_effect1.setVisibility(View.GONE);
			holdView.tv_effect2.setVisibility(View.GONE);
			holdView.tv_effect3.setVisibility(View.GONE);

			// The effects string is split on commas, and its first three parts fill the three
			// tags; e.g. "a,b,c,d" shows a, b and c, and "a" shows only the first.
			if (node.getFunceffect() == null || node.getFunceffect().equals("")) {
				holdView.tv_effect1.setVisibility(View.GONE);
				holdView.tv_effect3.setVisibility(View.GONE);
				holdView.tv_effect2.setVisibility(View.GONE);
			} else {
				if (!StringUtil.isEmpty(node.getFunceffect())) {
					gongxiaoS = node.getFunceffect().split(",");
					for (int i = 0; i < gongxiaoS.length; i++) {
						switch (i) {
						case 0:
							holdView.tv_effect1.setVisibility(View.VISIBLE);
							holdView.tv_effect1.setText(gongxiaoS[0]);
							break;
						case 1:
							holdView.tv_effect2.setVisibility(View.VISIBLE);
							holdView.tv_effect2.setText(gongxiaoS[1]);
							break;
						case 2:
							holdView.tv_effect3.setVisibility(View.VISIBLE);
							holdView.tv_effect3.setText(gongxiaoS[2]);
							break;

						default:
							break;
						}
					}
				}
			}

			// Each control carries the row's holder, so the handlers can read and update the
			// quantity label.
			holdView.tv_number.setTag(holdView);
			holdView.bt_more.setTag(holdView);
			holdView.bt_short.setTag(holdView);
			// Plus on a product row. Adding a good whose quantity is 0 counts as a new variety in
			// its category, and it is refused when that would exceed seed_map's limit, unless the
			// limit is "0.0". A quantity already at limitweight is also refused. Otherwise the
			// unit price from the row's price label, times weight on the first add or steps after
			// that, is added to the total; the label is raised, the icon flies, and list_good is
			// updated.
			holdView.bt_more.setOnClickListener(new View.OnClickListener() {
				private String cateIdSearch;
				private String weightSearch;
				private String stepsSearch;
				private Double cart_numbers;
				private String cart_num;
				private int typeNumSearch = 0;
				private String limitweightSearch;
				private String unit_search = null;
				private String nums;

				@Override
				public void onClick(View v) {
					// Plus. Quantities are read from the row's number label. The search fields are
					// used while a search result exists. The category fields come from the row's
					// own good.
					Log.e("TAG",
							"当前分类下限种数量"
									+ good_map.get(getItem(position)
											.getCategoryid()));
					// While a search result exists, category, weight, steps, limit and unit are
					// read from the search list entry at this row's position instead of from the
					// row's own good.
					if (good_search_result != null) {
						typeNumSearch = good_map.get(
								good_search_result.data.get(position)
										.getCategoryid()).intValue();
						cateIdSearch = good_search_result.data.get(position)
								.getCategoryid();
						weightSearch = good_search_result.data.get(position)
								.getWeight();
						stepsSearch = good_search_result.data.get(position)
								.getSteps();
						limitweightSearch = good_search_result.data
								.get(position).getLimitweight();
						unit_search = good_search_result.data.get(position)
								.getUnit();

					}

					int typeNum = good_map.get(
							getItem(position).getCategoryid())
							.intValue();
					String cateId = getItem(position)
							.getCategoryid();
					String weight = getItem(position).getWeight();
					String steps = getItem(position).getSteps();
					String unit = getItem(position).getUnit();
					String limitweight = getItem(position)
							.getLimitweight();
					MyLog.e("ys", "当前子item获取的步长" + weight + "当前子item获取的增加步长"
							+ steps);

					HoldView holdV = (HoldView) v.getTag();
					String num = holdV.tv_number.getText().toString();
					MyLog.e(
							"ys",
							"num==" + Double.valueOf(num) + "cateId==" + cateId
									+ "seed==" + seed_map.get(cateId));
					if (good_search_result == null) {
						if (!seed_map.get(cateId).equals("0.0")) {
							if (Double.valueOf(num) == 0
									|| Double.valueOf(num) == 0
									|| Double.valueOf(num) == 0) {
								// Example: a limit of "3.0" with two varieties already in the
								// category gives 3 ≤ 3, so the count becomes 3; a fourth new good
								// would need 4 and is refused.
								if ((typeNum + 1) <= Double.valueOf(seed_map
										.get(cateId))) {
									MyLog.e("ys", "当前种类没有超过");
									good_map.remove(cateId);
									good_map.put(cateId, typeNum + 1);
								} else {
									Toast.makeText(
											ShopActivity.this,
											"亲,当前种类限购"
													+ seed_map.get(cateId) + "种哦!~",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						if (!limitweight.equals("0")) {
							if (Double.valueOf(num) >= Double
									.valueOf(limitweight)) {
								Toast.makeText(ShopActivity.this,
										"只限购" + limitweight + unit + "哦!~",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					} else {
						if (!seed_map.get(cateIdSearch).equals("0.0")) {
							if (Double.valueOf(num) == 0
									|| Double.valueOf(num) == 0
									|| Double.valueOf(num) == 0) {
								if ((typeNumSearch + 1) <= Double
										.valueOf(seed_map.get(cateIdSearch))) {
									MyLog.e("ys", "当前种类没有超过");
									good_map.remove(cateIdSearch);
									good_map.put(cateIdSearch,
											typeNumSearch + 1);
								} else {
									Toast.makeText(
											ShopActivity.this,
											"亲,当前种类限购"
													+ seed_map.get(cateIdSearch)
													+ "种",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						if (!limitweightSearch.equals("0")) {
							if (Double.valueOf(num) >= Double
									.valueOf(limitweightSearch)) {
								Toast.makeText(
										ShopActivity.this,
										"只限购" + limitweightSearch + unit_search
												+ "哦!~", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// e.g. a price label of "￥8.0" with weight 0.5 adds 4.0 on the first add; with
					// steps 0.25, each later add adds 2.0.
					String e = holdV.tv_price.getText().toString();
					double w;
					if (good_search_result == null) {
						if (Double.valueOf(num) < Double.valueOf(weight)) {
							w = Double.valueOf(Double.valueOf(
									e.substring(1, e.length()))
									* Double.valueOf(weight));
						} else {
							w = Double.valueOf(Double.valueOf(
									e.substring(1, e.length()))
									* Double.valueOf(steps));
						}
					} else {
						if (Double.valueOf(num) < Double
								.valueOf(weightSearch)) {
							w = Double.valueOf(Double.valueOf(e.substring(1,
									e.length()))
									* Double.valueOf(weightSearch));
						} else {
							w = Double.valueOf(Double.valueOf(e.substring(1,
									e.length()))
									* Double.valueOf(stepsSearch));
						}
					}
					allprice += w;
					String zong = df.format(allprice);
					allprice = Double.parseDouble(zong);
					tv_allprice.setText("￥" + zong);
					// From 0 the new quantity is 0 + weight; at or above weight it is num + steps.
					// For weight 0.5 and steps 0.25 this gives 0 → 0.5 → 0.75.
					if (good_search_result == null) {
						if (StringUtil.isEmpty(num)) {
							cart_numbers = 0.0;
						} else {
							if (Double.valueOf(num) < Double.valueOf(weight)) {
								cart_numbers = Double.valueOf(num)
										+ Double.valueOf(weight);
							} else {
								cart_numbers = Double.valueOf(num)
										+ Double.valueOf(steps);
							}
						}
					} else {
						if (StringUtil.isEmpty(num)) {
							cart_numbers = 0.0;
						} else {
							if (Double.valueOf(num) < Double
									.valueOf(weightSearch)) {
								cart_numbers = Double.valueOf(num)
										+ Double.valueOf(weightSearch);
							} else {
								cart_numbers = Double.valueOf(num)
										+ Double.valueOf(stepsSearch);
							}
						}
					}
					holdV.tv_number.setText(cart_numbers + "");
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(ShopActivity.this);
					buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
					setAnim(buyImg, start_location, holdV.bt_short);

					node = getItem(position);
					String shop = node.getId();
					nums = holdV.tv_number.getText().toString();
					// Merging into the cart. A good already in list_good gets its new quantity
					// recomputed from the cart entry's own quantity, written to the cart entry,
					// the row's good and the label. A good not yet there is appended with the
					// label's quantity once the loop reaches the last entry. An empty cart simply
					// takes the good.
					if (list_good.size() > 0) {
						for (int i = 0; i < list_good.size(); i++) {
							String id = list_good.get(i).getId();
							Log.i("jing", "getId：" + id);
							Log.i("jing", "shop：" + shop);
							if (shop.equals(id)) {
								cart_num = list_good.get(i).getProductnum();
								Log.i("jing", "nosd：" + cart_num);
								Double cnum;
								if (good_search_result == null) {
									if (Double.valueOf(cart_num) < Double
											.valueOf(weight)) {
										cnum = Double.valueOf(weight);
									} else {
										cnum = Double.valueOf(cart_num)
												+ Double.valueOf(steps);
									}
								} else {
									if (Double.valueOf(cart_num) < Double
											.valueOf(weightSearch)) {
										cnum = Double.valueOf(weightSearch);
									} else {
										cnum = Double.valueOf(cart_num)
												+ Double.valueOf(stepsSearch);
									}
								}// 如果和list_good中的某一个商品相等了，
								// 就把加的数量专门加在购物车的那一个中
								list_good.get(i).setProductnum(cnum + "");
								node.setProductnum(cnum + "");
								holdV.tv_number.setText(cnum + "");
								break;
							} else {
								if (i == list_good.size() - 1) {
									// 如果当前点击的商品和list_good中的所有的商品都不一样
									// 就把当前商品添加到list_good集合当中
									if (!shop.equals(id)) {
										node.setProductnum(nums + "");
										list_good.add(node);
									}
									break;
								}
							}
						}
					} else {
						node.setProductnum(nums + "");
						list_good.add(node);
					}
					Log.i("jing", "+时list_good的长度：" + list_good.size());
				}
			});
			// Minus on a product row. While the quantity is above 0, the total drops by the unit
			// price times steps, or times weight when the quantity is at or below weight. Above
			// weight the quantity drops by steps. Otherwise it becomes 0, the category's variety
			// count drops by one, and the good leaves list_good. The badge is then updated.
			holdView.bt_short.setOnClickListener(new View.OnClickListener() {
				private String cateIdSearch;
				private String weightSearch;
				private String stepsSearch;
				private String shop;
				private Double cart_numbers;
				private String num;
				private boolean shifou;
				private String id;
				private int typeNumSearch = 0;

				@Override
				public void onClick(View v) {
					node = getItem(position);
					shop = node.getId();
					if (good_search_result != null) {
						typeNumSearch = good_map.get(
								good_search_result.data.get(position)
										.getCategoryid()).intValue();
						cateIdSearch = good_search_result.data.get(position)
								.getCategoryid();
						weightSearch = good_search_result.data.get(position)
								.getWeight();
						stepsSearch = good_search_result.data.get(position)
								.getSteps();
					}
					int typeNum = good_map.get(
							getItem(position).getCategoryid())
							.intValue();
					String cateId = getItem(position)
							.getCategoryid();
					String weight = getItem(position).getWeight();
					String steps = getItem(position).getSteps();
					HoldView holdV = (HoldView) v.getTag();
					num = holdV.tv_number.getText().toString();
					double w;
					String ll = tv_allprice.getText().toString();
					double ss = Double.parseDouble(ll.substring(1, ll.length()));
					String e = holdV.tv_price.getText().toString();
					w = Double.parseDouble(e.substring(1, e.length()));
					if (good_search_result == null) {
						if (Double.valueOf(num) > Double.valueOf(weight)) {
							w = Double.valueOf(Double.valueOf(steps) * w);
						} else {
							w = Double.valueOf(Double.valueOf(weight) * w);
						}
						if (Double.valueOf(num) > 0) {
							allprice = ss - w;
							String zong = df.format(allprice);
							allprice = Double.parseDouble(zong);
						}
					} else {
						if (Double.valueOf(num) > Double.valueOf(weightSearch)) {
							w = Double.valueOf(Double.valueOf(stepsSearch) * w);
						} else {
							w = Double.valueOf(Double.valueOf(weightSearch) * w);
						}
						if (Double.valueOf(num) > 0) {
							allprice = ss - w;
							String zong = df.format(allprice);
							allprice = Double.parseDouble(zong);
						}
					}

					tv_allprice.setText("￥" + allprice);

					if (good_search_result == null) {
						if (StringUtil.isEmpty(num)) {
							cart_numbers = 0.0;
							holdV.tv_number.setText(cart_numbers + "");
						} else {
							if (Double.valueOf(num) > 0) {

								if (Double.valueOf(num) > Double
										.valueOf(weight)) {
									cart_numbers = Double.valueOf(num)
											- Double.valueOf(steps);
								} else {
									cart_numbers = 0.0;
									good_map.remove(cateId);
									good_map.put(cateId, typeNum - 1);
									for (int i = 0; i < list_good.size(); i++) {
										String id = list_good.get(i).getId();
										if (shop.equals(id)) {
											list_good.remove(list_good.get(i));
										}
									}
								}
								holdV.tv_number.setText(cart_numbers + "");
								setNumview(list_good.size());
							}
						}
						// Syncs the cart entry with the row. A good whose stored quantity is
						// non-zero but below weight is dropped from the cart and shown as 0.0.
						// Otherwise the label's quantity is copied into both the row's good and
						// the cart entry.
						if (list_good.size() > 0) {
							for (int i = 0; i < list_good.size(); i++) {
								String id = list_good.get(i).getId();
								if (shop.equals(id)) {
									if (Double.valueOf(node.getProductnum()) != 0) {
										if (Double.valueOf(node.getProductnum()) < Double
												.valueOf(weight)) {
											holdV.tv_number.setText("0.0");
											list_good.remove(list_good.get(i));
											shopcart_adapter
													.notifyDataSetChanged();
										} else {
											node.setProductnum(holdV.tv_number
													.getText().toString());
											list_good
													.get(i)
													.setProductnum(
															holdV.tv_number
																	.getText()
																	.toString()
																	+ "");
										}
									}
								}
							}
						}
					} else {
						// Same steps, using the search list's weight and steps.
						if (StringUtil.isEmpty(num)) {
							cart_numbers = 0.0;
							holdV.tv_number.setText(cart_numbers + "");
						} else {
							if (Double.valueOf(num) > 0) {
								if (Double.valueOf(num) > Double
										.valueOf(weightSearch)) {
									cart_numbers = Double.valueOf(num)
											- Double.valueOf(stepsSearch);
								} else {
									cart_numbers = 0.0;
									good_map.remove(cateIdSearch);
									good_map.put(cateIdSearch, typeNumSearch
											- 1);
									for (int i = 0; i < list_good.size(); i++) {
										String id = list_good.get(i).getId();
										if (shop.equals(id)) {
											list_good.remove(list_good.get(i));
										}
									}
								}
								holdV.tv_number.setText(cart_numbers + "");
								setNumview(list_good.size());
							}
						}
						if (list_good.size() > 0) {
							for (int i = 0; i < list_good.size(); i++) {
								String id = list_good.get(i).getId();
								if (shop.equals(id)) {
									if (Double.valueOf(node.getProductnum()) > 0) {
										if (Double.valueOf(node.getProductnum()) < Double
												.valueOf(weightSearch)) {
											holdV.tv_number.setText("0.0");
											list_good.remove(list_good.get(i));
											shopcart_adapter
													.notifyDataSetChanged();
										} else {
											node.setProductnum(holdV.tv_number
													.getText().toString());
											list_good
													.get(i)
													.setProductnum(
															holdV.tv_number
																	.getText()
																	.toString()
																	+ "");
										}
									}
								}
							}
						}
					}
					Log.i("jing", "-时list_good的长度：" + list_good.size());
				}
			});
			return convertView;
		}

		private class HoldView {
			ImageView iv_img;
			ImageView gif_iv;

			TextView tv_activity;
			TextView tv_good;
			TextView tv_price;
			TextView tv_detail;
			Button bt_short;
			TextView tv_number;
			Button bt_more;
			TextView tv_effect1;
			TextView tv_effect2;
			TextView tv_effect3;
			TextView tv_unit;
			RelativeLayout rll_good_jiaobiao;
			MyTextView limitSum;
		}
	}

	/**
	 * Returns the context stored by initView, which belongs to the last ShopActivity created.
	 */
	public static Context CloseActivity() {
		return mContext;
	}

	/**
	 * Rows of the coupon list in the reminder dialog.
	 */
	class discountAdapter extends BaseAdapter {
		List<Coupon> list = new ArrayList<Coupon>();

		public discountAdapter(List<Coupon> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Coupon row. Card type "0" shows the lowMoney field as the amount and the money field as
		 * the spending threshold, both in orange. Type "1" shows money as both the amount and the
		 * maximum deduction, in teal. A non-zero use type shows the restricted scope; otherwise
		 * the row says all categories are allowed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdview = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopActivity.this).inflate(
						R.layout.item_coupon, null);
				holdview = new HoldView();
				holdview.tv_coupon_none = (TextView) convertView
						.findViewById(R.id.tv_coupon_none);
				holdview.tv_lowmoney = (TextView) convertView
						.findViewById(R.id.tv_lowmoney);
				holdview.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holdview.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holdview.iv_outdate = (ImageView) convertView
						.findViewById(R.id.iv_outdate);
				holdview.tv_where = (TextView) convertView
						.findViewById(R.id.user_where);
				convertView.setTag(holdview);
			}
			if (holdview == null) {
				holdview = (HoldView) convertView.getTag();
			}
			Coupon node = (Coupon) this.getItem(position);
			if (!StringUtil.isEmpty(node.getCardName())) {
				holdview.tv_coupon_none.setText(node.getCardName() + "");
			}
			if (node.getCardType().equals("0")) {
				if (!StringUtil.isEmpty(node.getLowMoney() + "")) {
					holdview.tv_lowmoney
					.setText(node.getLowMoney() + "元");
					holdview.tv_lowmoney.setTextColor(android.graphics.Color.parseColor("#FF8800"));
				}
				if (!StringUtil.isEmpty(node.getMoney() + "")) {
					holdview.tv_money
					.setText("满" + node.getMoney() + "元使用");
					holdview.tv_money.setTextColor(android.graphics.Color.parseColor("#FF8800"));
				}
				holdview.tv_coupon_none
				.setBackgroundResource(R.drawable.shape_textview);
			} else if (node.getCardType().equals("1")) {
				holdview.tv_coupon_none
				.setBackgroundResource(R.drawable.shape_textview_dj);
				if (!StringUtil.isEmpty(node.getMoney() + "")) {
					holdview.tv_lowmoney
							.setText(node.getMoney() + "元");
					holdview.tv_money
							.setText("最多可抵" + node.getMoney() + "元");
					holdview.tv_lowmoney.setTextColor(android.graphics.Color.parseColor("#33cbcc"));
					holdview.tv_money.setTextColor(android.graphics.Color.parseColor("#33cbcc"));
				}

			}
			if (node.getUseType() != 0) {
				holdview.tv_where.setText("仅限于" + node.getUseWhere());
			} else {
				holdview.tv_where.setText("全品类可使用");
			}
			// 获取当前的有效期时间
			String date = StringUtil.isEmpty(node.getEndTime()) ? "" : node.getEndTime().substring(0,
					node.getEndTime().lastIndexOf("-") + 3);
			// The end time is cut two characters after its last dash, so a value shaped like
			// YYYY-MM-DD hh:mm:ss keeps only YYYY-MM-DD; no end time gives "".
			Log.i("jing", "有效期至：" + date);
			// 系统当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new java.util.Date());
			Log.i("jing", "系统当前时间：" + time);
			try {
				// The expiry icon shows when the end date is within one day of today, in either
				// direction. Because of Math.abs, a date ten days past gives 10 and hides the
				// icon. An end time that cannot be parsed, such as "", is caught, and the icon
				// keeps whatever state the reused row had.
				Date d1 = sdf.parse(date);
				Date d2 = sdf.parse(time);
				long diff = d1.getTime() - d2.getTime();
				long days = Math.abs(diff / (1000 * 3600 * 24));
				if (days > 1) {
					holdview.iv_outdate.setVisibility(View.GONE);
				} else if (days <= 1) {
					holdview.iv_outdate.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!StringUtil.isEmpty(node.getEndTime())) {
				holdview.tv_date.setText("" + date);
			}
			return convertView;
		}

		public class HoldView {
			TextView tv_coupon_none;
			TextView tv_lowmoney;
			TextView tv_money;
			TextView tv_date;
			ImageView iv_outdate;
			TextView tv_where;
		}
	}

	private void createDialog() {
		// Builds the coupon reminder dialog once. Confirm saves the cart under code 8, whose reply
		// opens the order screen on success, and then closes the dialog; the other button only
		// closes it. Confirm reads user, which bt_ok checks before it shows the dialog.
		dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_remind_discount);
		TextView tv_comfirm = (TextView) dialog.findViewById(R.id.comfirm);
		lv_remind_disocunt = (ListView) dialog
				.findViewById(R.id.lv_remind_disocunt);
		TextView tv_insertGood = (TextView) dialog.findViewById(R.id.insert_good);
		tv_comfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams r = new RequestParams();
				r.put("userid", user.getId());
				r.put("shopid", shopid);
				for (int i = 0; i < list_good.size(); i++) {
					String id = list_good.get(i).getId();
					String n = list_good.get(i).getProductnum();
					r.put(id, n);
				}
				postDialog("api/V1/SaveCart?", r, 8);
				dialog.dismiss();
			}
		});
		tv_insertGood
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Same SaveCart post as insertShopcart but under code 16, whose reply requests the next
	 * product page.
	 */
	public void footerrefreshcart() {
		RequestParams re = new RequestParams();
		if (user != null) {
			re.put("userid", user.getId());
		} else {
			re.put("userid", "");
		}
		re.put("shopid", shopid);
		// 当商品单选对象时
		if (list_good.size() > 0) {
			for (int i = 0; i < list_good.size(); i++) {
				String id = list_good.get(i).getId();
				String n = list_good.get(i).getProductnum();
				re.put(id, n);
			}

		} else {
			// 当多选对象列表大小小于1的时候，取出上次单选时候的值
			re.put(id, "");
		}
		postDialog("api/V1/SaveCart?", re, 16);
	}

	/**
	 * Back saves a logged-in user's cart under code 12 and finishes the screen. Every key, back
	 * included, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (user == null) {
				finish();
			} else {
				insertShopcart();
				finish();
			}
		}
		return false;
	}

	/**
	 * After 1.5 s the pull-up animation ends; then, subject to the MaxDateNum check, the cart is
	 * saved under code 16, and its reply requests the next page.
	 */
	@Override
	public void onFooterRefresh(final ShopListPullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int count = items.size();
						if (count < MaxDateNum) {
							footerrefreshcart();
						}
					}
				}, 0);
			}
		}, 1500);
	}
}
