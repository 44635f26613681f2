/*
 * Shows the user's shopping cart grouped by shop. The cart is fetched from the server, parsed into
 * parallel per-shop lists, and drawn as one row per shop, each holding a nested sliding list of
 * its goods. A load starts from request(), from a "com.goodinfo.cart" broadcast, or from
 * pull-to-refresh, which posts a delayed handler message. Each load goes through
 * requestImplement() and is parsed in onSuccess under request code 1. Quantity saves (code 4),
 * single deletions (code 2) and shop clears (code 3) each trigger a fresh load when their response
 * arrives. All per-shop lists share one index per shop, so a shop or good must be removed from
 * every list together.
 */
package cn.raldetra.ebp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.GoodInfoActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.activity.SubmitOrderActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.entity.ShopInfo;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.MyFindList;
import cn.raldetra.ebp.view.slideView.SilderListView;
import cn.raldetra.ebp.view.slideView.SliderView;

import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartFragment extends BaseHttpFragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Outer list with one row per shop; its visible children are searched by the click handlers to
	 * find the row to update.
	 */
	private MyFindList cart_lv;
	/**
	 * Index i of every per-shop list below refers to shop_list.get(i); getCount of the outer
	 * adapter reads its size.
	 */
	private List<ShopInfo> shop_list=new ArrayList<ShopInfo>();
	/**
	 * Per-shop "totalnum" strings from the cart response, kept aligned with shop_list.
	 */
	private List<String> totalnum_list;
	/**
	 * "Money" value of each coupon in the response; the smallest one is the threshold shown in
	 * each shop's hint.
	 */
	private List<Integer> coupon_list;
	
	private List<List<Boolean>> check_boo_list;//多个商店中的多个商品的复选框集合

	private List<List<Good>> good_list;//多个商店中的多个商品集合
	/**
	 * A second copy of each good, parsed separately so that setting its quantity to "0" leaves
	 * good_list untouched; JisuanHeji sums over this list, which gives a subtotal of checked goods
	 * only.
	 */
	private List<List<Good>> good_list2;
	/**
	 * Per-shop "canusecoupon" strings, kept aligned with shop_list.
	 */
	private List<String> canusecoupon_list;
	private List<Boolean> edit_boo_list;//用于判断是否点击了编辑按钮
	private List<Boolean> check_list;//用于判断没家商店商品的全选按钮
	/**
	 * Empty-cart message: shown when no shop remains, hidden otherwise.
	 */
	private TextView cart_tv;
	/**
	 * Created in initView; the receiver and onSuccess call it, so they depend on initView having
	 * run first.
	 */
	private ListAdapterS list_adapter=null;
	/**
	 * Bitmap cache and async downloader used by the goods rows for their thumbnails.
	 */
	private ImageDownLoader loader=new ImageDownLoader(getActivity());
	/**
	 * Set only from the broadcast extra; while null or empty, cart requests send an empty shopid.
	 */
	private String shopid;
	/**
	 * Formats money with two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Refreshed from the application before each request; a null user is sent as an empty userid.
	 */
	private Users user;
	
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {//接收刷新购物车的广播
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload is asynchronous, so hiding cart_tv and notifying the adapter here act on
			// the current lists; onSuccess sets visibility again from the fresh data.
			if (intent.getAction().equals("com.goodinfo.cart")) {
				shopid=intent.getStringExtra("shopid");
				requestImplement();
				cart_tv.setVisibility(View.GONE);
				list_adapter.notifyDataSetChanged();
					
			}
		}
	};
	
	/**
	 * Swipe container whose spinner is stopped by onSuccess and by its exception path.
	 */
	SwipeRefreshLayout sfl;
	//下拉刷新Handler
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only one acted on; onRefresh sends it after a 1.5 s delay.
			switch (msg.what) {
				case 1:
					requestImplement();
					break;
	
				default:
					break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_cart;
	}
	
	/**
	 * The receiver is registered on the host activity here and unregistered in onDestroy.
	 * onReceive touches cart_tv and list_adapter, which are assigned later in this same method.
	 */
	@Override
	protected void initView(View contentView) {
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.goodinfo.cart");
		getActivity().registerReceiver(myReceiver, filter);
		
		cart_tv=(TextView) contentView.findViewById(R.id.cart_tv);
		sfl = (SwipeRefreshLayout) contentView.findViewById(R.id.cart_swipe_ly);
		sfl.setOnRefreshListener(this);
		// The four colours cycle in the refresh spinner.
		sfl.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
		cart_lv=(MyFindList) contentView.findViewById(R.id.cart_lv);
		// This same adapter instance is attached again in onSuccess after the lists are replaced.
		list_adapter=new ListAdapterS();
		cart_lv.setAdapter(list_adapter);
		
	}
	@Override
    public void onPause() {
        super.onPause();
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
	@Override
	protected void request() {
		requestImplement();
		
	}
	
	/**
	 * Builds the same cart request as requestImplement and adds a log line; it is public so it can
	 * be called from outside the fragment.
	 */
	public void finshFragment(){//刷新购物车
		user=BamsApplication.getInstance().getUser_2();
		String userId="";
		if (user!=null) {
			userId=user.getId();
		}
		Log.e("fragment", "刷新购物车");
		RequestParams params=new RequestParams();
		// A null shopid and an empty one both send an empty value.
		if (shopid==null||shopid.equals("")) {
			params.put("shopid", "");
		}else{
			params.put("shopid", shopid);
		}
		params.put("userid", userId);
		// Request code 1 routes the response to the parsing branch of onSuccess.
		getCart("api/V1/CartV10?", params, 1);
	
	
	}
	
	@Override
	public void onDestroy() {
		// Undoes the registration made on the activity in initView; otherwise the receiver would
		// stay registered after the fragment is gone.
		getActivity().unregisterReceiver(myReceiver);
		// a pull-to-refresh still pending does not load after the screen is gone
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void requestImplement(){//请求购物车数据刷新界面
		user=BamsApplication.getInstance().getUser_2();
		String userId="";
		if (user!=null) {
			userId=user.getId();
		}
		RequestParams params=new RequestParams();
		if (shopid==null||shopid.equals("")) {
			params.put("shopid", "");
		}else{
			params.put("shopid", shopid);
		}
		
		params.put("userid", userId);
		getCart("api/V1/CartV10?", params, 1);
	}
	
	/**
	 * The shopid parameter hides the field, so this request uses the caller's shop. Its response,
	 * code 2, starts a reload.
	 */
	public void clearGood(String goodid,String shopid){//删除购物车中一个商品
		user=BamsApplication.getInstance().getUser_2();
		String userId="";
		if (user!=null) {
			userId=user.getId();
		}
		RequestParams params=new RequestParams();
		params.put("shopid", shopid);
		params.put("userid", userId);
		params.put("productid", goodid);
		Log.e("fragment", "删除单个"+shopid+"|"+goodid);
		getCart("api/V1/ClearCartV10?", params, 2);

		
	}
	
	/**
	 * Response code 3 starts a reload in onSuccess.
	 */
	public void clearAll(String shopid){//删除购物车中全部商品
		user=BamsApplication.getInstance().getUser_2();
		String userId="";
		if (user!=null) {
			userId=user.getId();
		}	
		RequestParams params=new RequestParams();
		params.put("shopid", shopid);
		params.put("userid", userId);
		getCart("api/V1/ClearCart?", params, 3);
	}
	
	/**
	 * Dispatches on request code. Only code 1 carries data to parse; codes 2, 3 and 4 only start a
	 * reload. Any exception thrown while parsing is caught, logged, and the spinner is stopped.
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		JSONObject json;
		JSONObject obj;
		try {
			if (requestCode==1) {
				json = new JSONObject(jsonStr);	
				Log.e("bigCart", "大购物车==="+jsonStr);
				
				// When data is null, shop_list is cleared in place and the other per-shop lists
				// keep their old contents.
				if (!json.isNull("data")) {
					obj=new JSONObject(json.getString("data"));
					Log.e("bigCart", "data==="+obj.toString());
					// Each cartinfo element holds a "shopinfo" array, a "cart" array of goods,
					// "canusecoupon" and "totalnum".
					JSONArray cartinfo=obj.getJSONArray("cartinfo");
					coupon_list=new ArrayList<Integer>();
					JSONArray coupon=obj.getJSONArray("coupon");
					Log.e("bigCart", "coupon==="+coupon);
					for (int i = 0; i < coupon.length(); i++) {
						coupon_list.add(coupon.getJSONObject(i).getInt("Money"));
					}
					Log.e("bigCart", "cartinfo==="+cartinfo);
					
					// The lists are replaced with new instances rather than cleared; the adapters
					// read the fields on every call, so they see the new ones.
					shop_list=new ArrayList<ShopInfo>();
	
					canusecoupon_list=new ArrayList<String>();
					edit_boo_list=new ArrayList<Boolean>();
					check_boo_list=new ArrayList<List<Boolean>>();
					good_list=new ArrayList<List<Good>>();
					good_list2=new ArrayList<List<Good>>();
					totalnum_list=new ArrayList<String>();
					check_list=new ArrayList<Boolean>();
					//先取出集合，然后在取出商店商品集合传给shopinfo,再把shopinfo添加到主集合中
					for (int i = 0; i < cartinfo.length(); i++) {
					// Only the first element of the shopinfo array is used.
					ShopInfo shopinfo	=	GsonUtils.getSingleBean(cartinfo.getJSONObject(i).getJSONArray("shopinfo").getJSONObject(0).toString(), ShopInfo.class);
						JSONArray cartJSON=cartinfo.getJSONObject(i).getJSONArray("cart");
						List<Good> goodList=new ArrayList<Good>();
						List<Good> goodList2=new ArrayList<Good>();
						List<Boolean> good_boo=new ArrayList<Boolean>();
						Log.e("cece", "cartJson"+cartJSON.length());
						for (int j = 0; j < cartJSON.length(); j++) {
							// Parsing the same JSON twice gives two distinct Good objects, so the
							// good_list2 copy can be zeroed independently.
							Good good=GsonUtils.getSingleBean(cartJSON.getJSONObject(j).toString(), Good.class);
							Good good2=GsonUtils.getSingleBean(cartJSON.getJSONObject(j).toString(), Good.class);
							goodList.add(good);
							goodList2.add(good2);
							// Every good starts checked, matching good_list2 holding full
							// quantities; each shop also starts out of edit mode with its
							// all-check on.
							good_boo.add(true);
						}
						check_boo_list.add(good_boo);
						good_list.add(goodList);
						good_list2.add(goodList2);
						canusecoupon_list.add(cartinfo.getJSONObject(i).getString("canusecoupon"));
						totalnum_list.add(cartinfo.getJSONObject(i).getString("totalnum"));
						shop_list.add(shopinfo);
						edit_boo_list.add(true);
						check_list.add(true);
					}
						// Setting the adapter again makes the list rebuild every row from the new
						// lists.
						cart_lv.setAdapter(list_adapter);
						Log.e("fragment", "shop_list.size()"+shop_list.size());
				}else{
					shop_list.clear();
					list_adapter.notifyDataSetChanged();
				}
				// For example, with two shops the empty message is hidden and MainActivity's cart
				// badge is shown; with none, the message shows and the badge hides.
				if (shop_list.size()>0) {
					Log.e("dada", "cart_tv gone");
					cart_tv.setVisibility(View.GONE);
					MainActivity.cart_buyNumView.show();
				}else{
					Log.e("dada", "cart_tv visible");
					cart_tv.setVisibility(View.VISIBLE);
					MainActivity.cart_buyNumView.hide();
				}
				
				// Stops the spinner started by pull-to-refresh, if it is running.
				if (sfl.isRefreshing()) {
					sfl.setRefreshing(false);	
				}
				
			}
			// These codes follow a change already made on the server, so the cart is loaded again.
			// The notifyDataSetChanged calls redraw the current data before that reload returns.
			if (requestCode==4) {
				requestImplement();
			}
			if (requestCode==3) {
				requestImplement();
				list_adapter.notifyDataSetChanged();
			}
			if (requestCode==2) {
				requestImplement();
				list_adapter.notifyDataSetChanged();
				
			}
				
			
			
		} catch (Exception e) {
			Log.e("bigCart", "Exception : e ");
			if (sfl.isRefreshing()) {
				sfl.setRefreshing(false);	
			}
			e.printStackTrace();
		}
		
		
	}
	/**
	 * The handler runs requestImplement after 1500 ms; onSuccess then stops the spinner.
	 */
	@Override
	public void onRefresh() {
		//主要在这加下拉刷新执行接口操作
		mHandler.sendEmptyMessageDelayed(1, 1500);
	}

	
	/**
	 * Outer adapter: one row per shop, with its subtotal, coupon hint, edit/clear controls,
	 * checkout button and a nested goods list.
	 */
	class ListAdapterS extends BaseAdapter{
		private SliderlistAdapter slideradapter;
		
		@Override
		public int getCount() {
			return shop_list.size();
		}

		@Override
		public Object getItem(int position) {
			return shop_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			View view;
			ListHolder holdview;
			// Rows are recycled, with their child views cached in a ListHolder tag.
			if (contentView==null) {
				view=LayoutInflater.from(getActivity()).inflate(R.layout.item_cart, null);
				holdview=new ListHolder();
				holdview.cart_ck=(ImageView) view.findViewById(R.id.cart_ck);
				holdview.cart_shop_name=(TextView) view.findViewById(R.id.cart_shop_name);
				holdview.cart_edit=(TextView) view.findViewById(R.id.cart_edit);
				holdview.cart_jiage=(TextView) view.findViewById(R.id.cart_jiage); 
				holdview.cart_tishi=(TextView) view.findViewById(R.id.cart_tishi); 
				holdview.cart_jiesuan=(TextView) view.findViewById(R.id.cart_jiesuan); 
				holdview.cart_clear=(TextView) view.findViewById(R.id.cart_clear); 
				holdview.cart_sild_list=(SilderListView) view.findViewById(R.id.cart_sild_list);
			
				view.setTag(holdview);
			}else{
				view=contentView;
				holdview=(ListHolder) view.getTag();
			}
			//先取出一个最小值，然后每过一个循环取一个数与最小的值作比较，剩下的值就是满减的最小值
			int money=0;
			// Example: coupons [20, 10, 30]. money starts at 20; at i=1 the smaller of 20 and 10
			// is 10, which replaces it; at i=2 the smaller of 10 and 30 is 10, so it stays 10.
			// With no coupons money stays 0, and the coupon hint never shows.
			if (coupon_list.size()>0) {
				money=coupon_list.get(0);
			}
			for (int i = 1; i < coupon_list.size(); i++) {
				 int moneyA=coupon_list.get(i-1)>coupon_list.get(i)?coupon_list.get(i):coupon_list.get(i-1); 
				 if (moneyA<money) {
					 money=moneyA;
				}
			}
			// Subtotal of checked goods only, because unchecked goods are zeroed in good_list2.
			double db_heji=JisuanHeji(position);
        	String danshang=df.format(db_heji);
        	holdview.cart_jiage.setText(danshang);
        	// Example: money 10 and subtotal 7.5 show "差￥2.50" plus the free-delivery threshold; a
        	// subtotal of 12 shows only the threshold.
        	if (Double.parseDouble(money+"")>db_heji) {
	        	String str_cha=df.format(Double.parseDouble(money+"")-db_heji);
				holdview.cart_tishi.setText("差￥"+str_cha+"就可以使用优惠券了呦! | 满"+shop_list.get(position).getDelivery_price()+"元免配送费");
			}else{
				holdview.cart_tishi.setText("满"+shop_list.get(position).getDelivery_price()+"元免配送费");
			}
			// A new goods adapter is bound to this shop position each time the row is drawn.
			if (good_list!=null) {
				slideradapter=new SliderlistAdapter(holdview.cart_sild_list,position);
				holdview.cart_sild_list.setAdapter(slideradapter);
			}
			holdview.cart_ck.setSelected(check_list.get(position));
			// Toggles the whole shop. Unchecking sets every flag false and zeroes the good_list2
			// quantities; checking copies quantities back from good_list. The subtotal is then
			// recomputed, and the visible row holding the clicked view is updated, including the
			// checkboxes of its visible goods.
			holdview.cart_ck.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
					
						if (v.isSelected()) {
							check_list.set(position, false);
							for (int i = 0; i < check_boo_list.get(position).size(); i++) {
								check_boo_list.get(position).set(i, false);
							}
							for (int f = 0; f < good_list2.get(position).size(); f++) {
								good_list2.get(position).get(f).setProductnum("0");
							}
						}else{							
							check_list.set(position, true);
							for (int f = 0; f < good_list2.get(position).size(); f++) {
								good_list2.get(position).get(f).setProductnum(good_list.get(position).get(f).getProductnum());
							}
							for (int i = 0; i < check_boo_list.get(position).size(); i++) {
								check_boo_list.get(position).set(i, true);
							}
						}
						double db_heji=JisuanHeji(position);
			        	final String danshang=df.format(db_heji);
			        	int	money=0;
			        	if (coupon_list.size()>0) {
			        		money=coupon_list.get(0);
			        	}
						for (int i = 1; i < coupon_list.size(); i++) {
							 int moneyA=coupon_list.get(i-1)>coupon_list.get(i)?coupon_list.get(i):coupon_list.get(i-1); 
							 if (moneyA<money) {
								 money=moneyA;
							}
						}
						for (int i = 0; i < cart_lv.getChildCount(); i++) {
							if (cart_lv.getChildAt(i).findViewById(R.id.cart_ck)==v) {
								cart_lv.getChildAt(i).findViewById(R.id.cart_ck).setSelected(check_list.get(position));
								SilderListView slv=(SilderListView)cart_lv.getChildAt(i).findViewById(R.id.cart_sild_list);
								((TextView) cart_lv.getChildAt(i).findViewById(R.id.cart_jiage)).setText(danshang);
								if (Double.parseDouble(money+"")>db_heji) {
									String str_cha=df.format(Double.parseDouble(money+"")-db_heji);
									((TextView) cart_lv.getChildAt(i).findViewById(R.id.cart_tishi)).setText("差￥"+str_cha+"就可以使用优惠券了呦! | 满"+shop_list.get(position).getDelivery_price()+"元免配送费");
								}else{
									((TextView) cart_lv.getChildAt(i).findViewById(R.id.cart_tishi)).setText("满"+shop_list.get(position).getDelivery_price()+"元免配送费");
								}
								for (int j = 0; j < slv.getChildCount(); j++) {
									slv.getChildAt(j).findViewById(R.id.cart_lv_ck).setSelected(check_boo_list.get(position).get(j));
								}
							}
						}
					}
					
			});
			// edit_boo_list true means the shop is not in edit mode. Entering edit mode shows the
			// clear button, labels the button "完成", and slides each goods row 360 px to reveal its
			// delete area. Leaving edit mode reverses all three.
			holdview.cart_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
		
					for (int e = 0; e < cart_lv.getChildCount(); e++) {
						if (cart_lv.getChildAt(e).findViewById(R.id.cart_edit)==v) {
							SilderListView sild_list=(SilderListView) cart_lv.getChildAt(e).findViewById(R.id.cart_sild_list);
							if (edit_boo_list.get(position)) {
								((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_clear)).setVisibility(View.VISIBLE);
								((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_edit)).setText("完成");
								for (int i = 0; i < good_list.get(position).size(); i++) {
									sild_list.getChildAt(i).scrollTo(360, 0);
								}
							
								edit_boo_list.set(position, false);
								
							}else{
								((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_clear)).setVisibility(View.GONE);
								((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_edit)).setText("编辑");
								for (int i = 0; i < good_list.get(position).size(); i++) {
									sild_list.getChildAt(i).scrollTo(0, 0);
								}
								edit_boo_list.set(position, true);
							}
						}
					}
				}
			});
			// Clears the whole shop on the server, leaves edit mode for the row, then drops the
			// shop locally.
			holdview.cart_clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int e = 0; e < cart_lv.getChildCount(); e++) {
						if (cart_lv.getChildAt(e).findViewById(R.id.cart_clear)==v) {
							((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_edit)).setText("编辑");		
							((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_clear)).setVisibility(View.GONE);
							// The shop leaves every parallel list and the list is redrawn, so the
							// other shops keep their own goods and flags until the reload
							// triggered by response 3 rebuilds them.
							clearAll(shop_list.get(position).getId());
							shop_list.remove(position);//在shoplist中移除一个元素
							good_list.remove(position);
							good_list2.remove(position);
							check_boo_list.remove(position);
							check_list.remove(position);
							edit_boo_list.remove(position);
							canusecoupon_list.remove(position);
							totalnum_list.remove(position);
							list_adapter.notifyDataSetChanged();
							// When the last shop is gone, the empty-cart message is shown.
							if (shop_list.size()<=0) {
								cart_tv.setVisibility(View.VISIBLE);
							}
						}	
					}
				}
			});
			holdview.cart_shop_name.setText(shop_list.get(position).getShopName());
			// Opens the shop's page with its id.
			holdview.cart_shop_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(), ShopActivity.class);
					intent.putExtra("shopid", shop_list.get(position).getId());
					startActivity(intent);
				}
			});
			// Checkout needs at least one checked good, otherwise a toast asks for a selection.
			// The intent carries the shop's details and six string lists built from good_list, so
			// quantities are the real ones, not the zeroed copies.
			holdview.cart_jiesuan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean sub_boo=false;
					for (int i = 0; i < check_boo_list.get(position).size(); i++) {
						if (check_boo_list.get(position).get(i)) {
							sub_boo=true;
						}
					}
					if (sub_boo) {
						Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
						intent.putExtra("shop_name", shop_list.get(position).getShopName());
						intent.putExtra("shopid", shop_list.get(position).getId());
						intent.putExtra("delivery_price", shop_list.get(position).getDelivery_price());
						intent.putExtra("yunfei", shop_list.get(position).getShop_deliver_fee());
						intent.putExtra("delivery_time", shop_list.get(position).getDelivery_time());
						intent.putExtra("lat", shop_list.get(position).getRealx());
						intent.putExtra("lng", shop_list.get(position).getRealy());
						intent.putExtra("delivery_dis", shop_list.get(position).getDelivery_dis());
						ArrayList<String> good_price_list=new ArrayList<String>();
						ArrayList<String> good_name_list=new ArrayList<String>();
						ArrayList<String> good_num_list=new ArrayList<String>();
						ArrayList<String> good_unit_list=new ArrayList<String>();
						ArrayList<String> good_id_list=new ArrayList<String>();
						ArrayList<String> good_usecoupon_list=new ArrayList<String>();
						// Example: goods A checked, B unchecked, C checked give lists holding A
						// then C. The same index refers to the same good in all six extras.
						for (int i = 0; i < good_list.get(position).size(); i++) {
							if (check_boo_list.get(position).get(i)) {
								good_price_list.add(good_list.get(position).get(i).getPrice());
								good_id_list.add(good_list.get(position).get(i).getId());
								good_usecoupon_list.add(good_list.get(position).get(i).getUsecoupon());
								good_name_list.add(good_list.get(position).get(i).getProductname());
								good_num_list.add(good_list.get(position).get(i).getProductnum());
								good_unit_list.add(good_list.get(position).get(i).getUnit());
							}
						}
						intent.putStringArrayListExtra("cart_good_price", good_price_list);
						intent.putStringArrayListExtra("cart_good_name", good_name_list);
						intent.putStringArrayListExtra("cart_good_num", good_num_list);
						intent.putStringArrayListExtra("cart_good_unit", good_unit_list);
						intent.putStringArrayListExtra("cart_id_unit", good_id_list);
						intent.putStringArrayListExtra("cart_usecoupon_unit", good_usecoupon_list);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return view;
		}
		
		/**
		 * Sums quantity times price over good_list2. Example: quantities "2" and "0" with prices
		 * "3.5" and "10" give 7.0. parseDouble throws NumberFormatException on a non-numeric
		 * string.
		 */
		private double JisuanHeji(int position){
			double db_heji=0;
			for (int i = 0; i < good_list2.get(position).size(); i++) {
			 double db=Double.parseDouble(good_list2.get(position).get(i).getProductnum())*Double.parseDouble(good_list2.get(position).get(i).getPrice());
			 db_heji=db+db_heji;
			}
			return db_heji;
		}
		/**
		 * Goods adapter for one shop, fixed by the index given at construction. The holder and
		 * slideView fields are overwritten on each getView call, so they refer only to the most
		 * recently bound row.
		 */
		class SliderlistAdapter extends BaseAdapter{
				ViewHolder holder;
				SliderView slideView = null;
				Integer index;
				SilderListView cart_sild_list;
				public SliderlistAdapter(SilderListView cart_sild_list, Integer position) {
					index=position;
					this.cart_sild_list=cart_sild_list;
				}
				
			@Override
			public int getCount() {
				return good_list.get(index).size();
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A recycled convertView is used as a SliderView; new ones wrap the cart_lv_item
				// layout.
				slideView = (SliderView) convertView;
        	    if (slideView == null) {
        	    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cart_lv_item, null);
        	    	slideView = new SliderView(getActivity());
        	    	slideView.setContentView(itemView);
        	        holder = new ViewHolder(slideView);
        	        slideView.setTag(holder);
        	    } else {
        	        holder = (ViewHolder) slideView.getTag();
        	    }
				holder.cart_lv_num.setText(good_list.get(index).get(position).getProductnum());
				// Plus button. Below the minimum weight, the quantity jumps to that weight. At or
				// above it, the step is added, unless limitweight is not "0" and would be
				// exceeded. Example with weight 1, step 0.5 and limit "2": 0→1, 1→1.5, 1.5→2, then
				// 2 shows the limit toast. The value is stored as text, e.g. "1.5".
				holder.cart_lv_jia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						double db_num=Double.parseDouble(good_list.get(index).get(position).getProductnum());
						double weight=Double.parseDouble(good_list.get(index).get(position).getWeight());
						double step=Double.parseDouble(good_list.get(index).get(position).getSteps());
						String limitweight=good_list.get(index).get(position).getLimitweight();
						if(db_num>=weight){
							if(!limitweight.equals("0")){
								if(db_num+step>Double.parseDouble(limitweight)){
									Toast.makeText(getActivity(), "当前商品限购"+limitweight+"哦~", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							db_num=db_num+step;
						}else{
							db_num=weight;
						}
						good_list.get(index).get(position).setProductnum(db_num+"");
						// Sends the whole shop's state as good id → quantity pairs along with
						// userid and shopid. Response code 4 reloads the cart, which rebuilds
						// good_list2 as well.
						RequestParams re=new RequestParams();
						user=BamsApplication.getInstance().getUser_2();
						if (user!=null) {
							re.put("userid", user.getId());
						}else{
							re.put("userid", "");
						}
						re.put("shopid", good_list.get(index).get(position).getShopid());
						if (good_list.get(index).size()>0) {
							for (int i = 0; i < good_list.get(index).size(); i++) {
								String id=good_list.get(index).get(i).getId();
								String n=good_list.get(index).get(i).getProductnum();
								re.put(id, n);
							}
						}
						postCart("api/V1/SaveCart?", re, 4);
						cart_lv.smoothScrollToPosition(0);
					}
				});
				// Minus button, which acts only on a quantity above 0. At or below the minimum
				// weight the good is deleted on the server and removed from its three per-good
				// lists; otherwise one step is subtracted. Example with weight 1 and step 0.5:
				// 1.5→1.0, then 1.0 deletes the good.
				holder.cart_lv_jian.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						double db_num=Double.parseDouble(good_list.get(index).get(position).getProductnum());
						double weight=Double.parseDouble(good_list.get(index).get(position).getWeight());
						double step=Double.parseDouble(good_list.get(index).get(position).getSteps());
						if (db_num>0) {
							if (db_num<=weight) {

								clearGood(good_list.get(index).get(position).getId(),good_list.get(index).get(position).getShopid());
								good_list.get(index).remove(position);
								good_list2.get(index).remove(position);
								check_boo_list.get(index).remove(position);
								SliderlistAdapter.this.notifyDataSetChanged();
								Log.e("fragment", "good_list==="+good_list.get(index).size()+"shop_list==="+shop_list.size());
								// When the last good of the only shop is removed, the outer
								// adapter is detached and the empty message is shown; the code 2
								// response then reloads.
								if (good_list.get(index).size()==0&&shop_list.size()==1) {
									Log.e("fragment", "if->");
									cart_lv.setAdapter(null);
									shop_list.clear();
									cart_tv.setVisibility(View.VISIBLE);
								}
							}else{
								db_num=db_num-step;
								good_list.get(index).get(position).setProductnum(db_num+"");
								RequestParams re=new RequestParams();
								user=BamsApplication.getInstance().getUser_2();
								if (user!=null) {
									re.put("userid", user.getId());
								}else{
									re.put("userid", "");
								}
								re.put("shopid", good_list.get(index).get(position).getShopid());
								if (good_list.get(index).size()>0) {
									for (int i = 0; i < good_list.get(index).size(); i++) {
										String id=good_list.get(index).get(i).getId();
										String n=good_list.get(index).get(i).getProductnum();
										re.put(id, n);
									}
								}
							
								postCart("api/V1/SaveCart?", re, 4);
								cart_lv.smoothScrollToPosition(0);
							}
						}
						
						
					}
				});
				// Row total is quantity times price, e.g. "1.5" × "4" shows "￥6.00".
				double db=Double.parseDouble(good_list.get(index).get(position).getProductnum())*Double.parseDouble(good_list.get(index).get(position).getPrice());
				String danshang=df.format(db);
				holder.cart_lv_good_price.setText("￥"+danshang);
				holder.cart_lv_price.setText(good_list.get(index).get(position).getPrice());
				holder.good_name.setText(good_list.get(index).get(position).getProductname());
				holder.cart_lv_unit.setText(" /"+good_list.get(index).get(position).getUnit());
				holder.cart_lv_ck.setSelected(check_boo_list.get(index).get(position));
				// Unchecking a good turns off the shop's all-check and zeroes its good_list2 copy;
				// checking restores the real quantity. The visible shop row holding the clicked
				// view then gets the new subtotal and coupon hint.
				holder.cart_lv_ck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (check_boo_list.get(index).get(position)) {			
							check_boo_list.get(index).set(position, false);
							check_list.set(index, false);
							good_list2.get(index).get(position).setProductnum("0");
						}else{
							check_boo_list.get(index).set(position, true);
							good_list2.get(index).get(position).setProductnum(good_list.get(index).get(position).getProductnum());
						}
						double db_heji=JisuanHeji(index);
			        	String danshang=df.format(db_heji);
			        	int	money=0;
			        	if (coupon_list.size()>0) {
			        		money=coupon_list.get(0);
			        	}
						for (int i = 1; i < coupon_list.size(); i++) {
							 int moneyA=coupon_list.get(i-1)>coupon_list.get(i)?coupon_list.get(i):coupon_list.get(i-1); 
							 if (moneyA<money) {
								 money=moneyA;
							 }
						}
						for (int e = 0; e < cart_lv.getChildCount(); e++) {
							SilderListView slv=(SilderListView) cart_lv.getChildAt(e).findViewById(R.id.cart_sild_list);
							for (int i = 0; i < slv.getChildCount(); i++) {
								if (slv.getChildAt(i).findViewById(R.id.cart_lv_ck)==v) {
									cart_lv.getChildAt(e).findViewById(R.id.cart_ck).setSelected(check_list.get(index));
									((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_jiage)).setText(danshang);
									if (Double.parseDouble(money+"")>db_heji) {
										String str_cha=df.format(Double.parseDouble(money+"")-db_heji);
										((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_tishi)).setText("差￥"+str_cha+"就可以使用优惠券了呦! | 满"+shop_list.get(index).getDelivery_price()+"元免配送费");
									}else{
										((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_tishi)).setText("满"+shop_list.get(index).getDelivery_price()+"元免配送费");
									}
								}
							}
						}
						cart_sild_list.getChildAt(position).findViewById(R.id.cart_lv_ck).setSelected(check_boo_list.get(index).get(position));
					}
				});
				// The cached bitmap is used when present. Otherwise the image is loaded
				// asynchronously and set on this row's image view when it arrives.
				if (!StringUtil.isEmpty(good_list.get(index).get(position).getThumbnailsurll())) {
					Bitmap bitmap=loader.getBitmapCache(good_list.get(index).get(position).getThumbnailsurll());
					if (bitmap!=null) {
						holder.cart_lv_iv.setImageBitmap(bitmap);
					}else{
						final ImageView cart_lv_iv=holder.cart_lv_iv;
						loader.loadImage(good_list.get(index).get(position).getThumbnailsurll(), 150, 300, new ImageDownLoader.AsyncImageLoaderListener() {
							
							@Override
							public void onImageLoader(Bitmap bitmap) {
								cart_lv_iv.setImageBitmap(bitmap);							
							}
						});
					}
				}
			
				// Opens the good's detail page with its shop, good and category ids.
				holder.cart_lv_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						Intent intent=new Intent(getActivity(),GoodInfoActivity.class);
						intent.putExtra("shopid", good_list.get(index).get(position).getShopid());
						intent.putExtra("goodid", good_list.get(index).get(position).getId());
						intent.putExtra("cid", good_list.get(index).get(position).getCategoryid());
						startActivity(intent);
					}
				});
				// Delete area revealed by sliding. Any slid-open item is reset first. The goods
				// row whose view is the clicked view's parent is then deleted on the server and
				// locally, and its shop leaves edit mode.
				holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (SilderListView.mFocusedItemView != null) {
							SilderListView.mFocusedItemView.reset();
						}
						for (int e = 0; e < cart_lv.getChildCount(); e++) {
							SilderListView slv=(SilderListView) cart_lv.getChildAt(e).findViewById(R.id.cart_sild_list);
							for (int i = 0; i < slv.getChildCount(); i++) {
								if (slv.getChildAt(i)==v.getParent()) {
									clearGood(good_list.get(index).get(position).getId(),good_list.get(index).get(position).getShopid());
									((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_clear)).setVisibility(View.GONE);
									((TextView) cart_lv.getChildAt(e).findViewById(R.id.cart_edit)).setText("编辑");
									edit_boo_list.set(index, true);
									good_list.get(index).remove(position);
									good_list2.get(index).remove(position);
									check_boo_list.get(index).remove(position);
									SliderlistAdapter.this.notifyDataSetChanged();
									if (good_list.get(index).size()==0&&shop_list.size()==1) {
										Log.e("fragment", "if->");
										cart_lv.setAdapter(null);
										shop_list.clear();
										cart_tv.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				});
				return slideView;
			}
			
		}
		
	}

	/**
	 * Caches the child views of one goods row; built once per SliderView and stored as its tag.
	 */
	private static class ViewHolder {
		
        public ImageView cart_lv_jia;
       
        public ImageView cart_lv_jian;
        public ImageView cart_lv_ck;
        public TextView cart_lv_num;
        public ImageView cart_lv_iv;
		public TextView cart_lv_unit;
		public TextView cart_lv_price;
		public TextView good_name;
		public TextView cart_lv_good_price;

		/**
		 * Container under the sliding content that acts as the delete button.
		 */
		public ViewGroup deleteHolder;

        ViewHolder(View view) {
        	cart_lv_jia= (ImageView) view.findViewById(R.id.cart_lv_jia);			
        	cart_lv_jian= (ImageView) view.findViewById(R.id.cart_lv_jian);
        	cart_lv_ck= (ImageView) view.findViewById(R.id.cart_lv_ck);
        	cart_lv_num=(TextView) view.findViewById(R.id.cart_lv_num);
        	cart_lv_iv=(ImageView) view.findViewById(R.id.cart_lv_iv); 
        	cart_lv_unit=(TextView) view.findViewById(R.id.cart_lv_unit); 
        	cart_lv_price=(TextView) view.findViewById(R.id.cart_lv_price); 
        	good_name=(TextView) view.findViewById(R.id.cart_lv_name); 
        	deleteHolder=(ViewGroup) view.findViewById(R.id.holder);
        	cart_lv_good_price=(TextView) view.findViewById(R.id.cart_lv_good_price);
        }
    }
	
	/**
	 * Caches the child views of one shop row; stored as the row's tag.
	 */
	class ListHolder {
		private ImageView cart_ck;
		private TextView cart_shop_name;
		private TextView cart_edit;
		private TextView cart_jiage;
		private TextView cart_tishi;
		private TextView cart_jiesuan;
		private TextView cart_clear;
		private  SilderListView cart_sild_list;

	}
}
