/*
 * Builds an order from the shopping cart, shows its price with the delivery fee and at most one
 * coupon, and submits it. initView reads the shop, fee and position extras, binds the views and
 * sets the delivery-time label. request then fires the shop-detail, cart, balance, address and
 * advert requests, and onSuccess handles each reply by its type number. The price figures are kept
 * as strings in fields and in TextView texts that start with one currency sign. The click handler,
 * onActivityResult and the type 4 branch recompute them from zongjia, the goods total before fee
 * and coupon. bt_ok sends the order as type 5.
 */
package cn.raldetra.ebp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.SubmitOrder_GoodAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Good;
import cn.raldetra.ebp.entity.GoodResult;
import cn.raldetra.ebp.entity.ShopInfo;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;

import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单
 * 
 */
public class SubmitOrderActivity extends BaseHttpActivity {

	private ImageView iv_back;// 返回
	/**
	 * Passed to SelectTimeActivity; initView sets it true when delivery can still happen today and
	 * false when the label moves to tomorrow.
	 */
	private boolean boo;// 送货时间显示
	private TextView tv_name;// 收货人
	private TextView tv_phone;// 电话号码
	private TextView tv_address;// 收货地址
	private LinearLayout ll_msg, ll_time;// 收货信息栏

	/**
	 * Both stay null until the shop detail reply (type 6) parses them, so the coupon branches keep
	 * the current fee when they are still null.
	 */
	private Double deliver_fee;// 使用优惠券时的配送费
	private Double deliver_feem;// 使用代金券时的配送费

	private LinearLayout ll_remark;// 整单备注栏
	private TextView tv_shop;// 商铺
	private TextView tv_activity;// 活动
	private TextView tv_good_name;// 商品名称
	private TextView tv_number;// 数量
	private TextView tv_price;// 价格
	private LinearLayout ll_coupon, ll_check;// 优惠券栏
	private TextView tv_coupon;// 优惠券
	private TextView lv_uncoupon_jine, lv_coupon_jine;// 商品总额

	private TextView tv_privilege, tv_total_price;
	private TextView user_money;// 余额
	private CheckBox money_check;
	private TextView tv_delivery;
	private CheckBox youhui_check;
	private LinearLayout youhui_check_ll;

	private Button bt_ok;// 确定

	/**
	 * Fee read from the "yunfei" intent extra; initView rounds it to two decimals into delivery.
	 */
	private double yunfei;// 运费
	private String shopid;
	/**
	 * Uses the device locale, so it is used only for display text and never parsed back.
	 */
	DecimalFormat dft = new DecimalFormat("######0.00");
	// 收货信息
	private String name, phone, address, addressid;

	private TextView tv_select_address;
	private LinearLayout ll_default_address;

	private Dialog dialog;
	private Dialog subdialog;
	private EditText et_remark;// 整单备注
	private TextView tv_ok;// 确定

	private TextView tv_remark;

	// 送货时间选择
	private String delivery_time;
	private TextView tv_time;
	private String time;
	/**
	 * Fee currently added when the goods total is below delivery_price; a coupon reply or pick
	 * replaces it with deliver_fee or deliver_feem depending on the card type.
	 */
	private double delivery;

	private String remark;

	private Intent intent;
	private String lat, lng, delivery_dis;
	private ACache ache;

	private LinearLayout coupon_ll, no_coupon_ll;

	private TextView tv_detail_time;

	private String can_coupon;

	private String couponid;

	private ListView lv_submit_order, lv_submit_order_no;

	// 本地存储用户
	private Users user;

	// 价格合计
	private double total_price_zong;

	private String id;
	/**
	 * Order total at or above which the fee becomes 0: with delivery_price 50, a total of 40 gets
	 * the fee added and a total of 55 does not.
	 */
	private double delivery_price;

	// 商店信息
	private ShopInfo shopinfo;

	private boolean isfist = true;

	// 收货时间变量
	private int date;
	private String shop_name;
	private String activity_url;
	private String huodong_link_url;
	private double allprice = 0;
	/**
	 * Created empty in initView; JisuanMoney reads its toString form, so it must not be null by
	 * then.
	 */
	private List<String> ids;
	private String productids;
	/**
	 * Fixed to Locale.US so the output always uses a dot and Double.parseDouble / Double.valueOf
	 * can read it back whatever the device language.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Goods split by usecoupon: "1" goes to coupon_list and counts toward the coupon-eligible
	 * subtotal; any other value goes to un_coupon_list.
	 */
	private List<Good> coupon_list = new ArrayList<Good>();
	private List<Good> un_coupon_list = new ArrayList<Good>();
	/**
	 * Discount of the coupon currently applied, as a string parsed with Double.parseDouble; "0"
	 * when no coupon applies.
	 */
	String lowMoney;// 满减金额
	private JSONObject info_obj;
	ShopInfo shop_info;

	/**
	 * Label of the applied coupon; when youhui_check is ticked again it restores this text, or
	 * falls back to the no-coupon totals when it is null or empty.
	 */
	String hiht_coupon;
	/**
	 * Goods total without fee or coupon, as text without the currency sign; every coupon
	 * recomputation subtracts the discount from this value.
	 */
	String zongjia;
	String total;
	private TextView youhui_text;
	/**
	 * zongji and youfei hold the total and fee with the coupon applied; init_zongji and
	 * init_youfei hold them without it. The youhui_check click switches between the two pairs.
	 */
	String zongji;
	String init_youfei;
	String init_zongji;
	String youfei;
	/**
	 * Parallel cart lists from the intent; request joins them by index, so entry i of each list
	 * describes the same product.
	 */
	ArrayList<String> good_price_list = new ArrayList<String>();
	ArrayList<String> good_name_list = new ArrayList<String>();
	ArrayList<String> good_num_list = new ArrayList<String>();
	ArrayList<String> good_unit_list = new ArrayList<String>();
	ArrayList<String> good_id_list = new ArrayList<String>();
	ArrayList<String> good_coupon_list = new ArrayList<String>();
	List<Good> good_list = new ArrayList<Good>();

	/**
	 * Copy of lowMoney taken whenever a coupon is set, so re-ticking youhui_check restores the
	 * discount after lowMoney was reset.
	 */
	String lowmoney;

	boolean money_check_boo;
	/**
	 * Comma-joined ids of the coupon-eligible goods; built by JisuanMoney and read by the
	 * ll_coupon click, which needs JisuanMoney to have run first.
	 */
	StringBuilder productidss;

	/**
	 * One click handler shared by every clickable view; it dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_ok:
				 // The order is sent only when the stored user status is "0"; any other status
				 // just shows a toast.
				 if(!BamsApplication.getInstance().getUser_2().getStatus().equals("0")){
					 Toast.makeText(SubmitOrderActivity.this, "当前账号存在异常，请联系客服", Toast.LENGTH_SHORT).show();
				 }else{

					Log.i("jing", "送货时间：" + tv_time.getText().toString());
				RequestParams params = new RequestParams();
				// amount is "1" when the balance checkbox is ticked, so the server is told to pay
				// from the account balance, otherwise "0".
				if (money_check.isChecked()) {
					params.put("amount", "1");
				} else {
					params.put("amount", "0");
				}
				params.put("ordertype", 1);
				// 商店id
				params.put("shopid",shopid);
				// 支付ID
				params.put("payment_id", "");

				// lowMoney is the discount of the selected coupon and is "0" when none applies;
				// an unticked youhui_check sends no coupon.
				params.put("lowmoney",youhui_check.isChecked() ? lowMoney : "0");
				params.put("user_id", user.getId());
				params.put("contactid", addressid);
				params.put("remark", tv_remark.getText().toString());
				params.put("sendtime", tv_time.getText().toString());
				params.put("couponid", youhui_check.isChecked() ? couponid : "");
				// Each cart line becomes a map of productid, title, totprice and productnum, sent
				// as the goods list; totprice carries the unit price string as stored in Good.
				if (good_list != null) {
					List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
					for (int i = 0; i < good_list.size(); i++) {
						Map<String, String> good = new HashMap<String, String>();
						good.put("productid",good_list.get(i).getId());
						good.put("title", good_list.get(i).getProductname());
						good.put("totprice",good_list.get(i).getPrice());
						good.put("productnum",good_list.get(i).getProductnum());
						goods.add(good);
					}
					params.put("goods", goods);
				} else {
					params.put("goods", "");
				}
				params.put("fromapp", "android");
				Log.e("price", "shopid=" + shopid + " amount="
						+ user.getAmount() + " contactid=" + addressid
						+ " couponid=" + couponid);
				// The reply returns to onSuccess as type 5, which opens the order page on code 0.
				postDialog("api/V1/SaveOrder?", params, 5);

				// Finishes the ShopActivity instance, if ShopActivity reports one, right after the
				// request is issued and without waiting for its reply.
				Context mContext = ShopActivity.CloseActivity();
				if (mContext != null) {
					((Activity) mContext).finish();
				}

			}
				break;
			// Both the empty-address prompt and the filled address row open the address picker
			// with the shop position and range; the choice returns as request code 2.
			case R.id.tv_select_address:
			case R.id.ll_default_address:
				intent = new Intent(SubmitOrderActivity.this,
						MyAddressActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("delivery_dis", delivery_dis);
				startActivityForResult(intent, 2);
				break;
			case R.id.ll_remark:
				dialog.show();
				break;
			// 收货时间选择
			case R.id.ll_time:
				// The picker gets the shop's delivery hours and boo; the chosen slot returns as
				// request code 3 and replaces tv_time.
				intent = new Intent(SubmitOrderActivity.this,
						SelectTimeActivity.class);
				intent.putExtra("delivery_time", delivery_time);
				Log.e("submit", "intent delivery_time=" + delivery_time);
				intent.putExtra("boo", boo);
				startActivityForResult(intent, 3);
				break;
			case R.id.youhui_check:
				// Ticked: shows the coupon totals zongji and youfei and restores lowMoney from
				// lowmoney. If no coupon label was ever set, it shows the no-coupon totals and
				// sets lowMoney to "0". Unticked only changes the display; the submit click then
				// drops lowmoney and couponid by reading the box.
				if (youhui_check.isChecked()) {
					tv_total_price.setText("￥" + zongji);
					tv_delivery.setText("￥" + youfei);
					tv_privilege.setVisibility(View.VISIBLE);
					tv_coupon.setTextColor(Color.parseColor("#FF8800"));
					if (hiht_coupon != null && !hiht_coupon.equals("")) {
						tv_coupon.setText(hiht_coupon);
						lowMoney=lowmoney;
					} else {
						
						lowMoney="0";
						tv_coupon.setText("请选择");
						tv_total_price.setText("￥" + init_zongji);
						tv_delivery.setText("￥" + init_youfei);
					}
				} else {
					tv_total_price.setText("￥" + init_zongji);
					tv_delivery.setText("￥" + init_youfei);
					tv_privilege.setVisibility(View.GONE);
					tv_coupon.setTextColor(Color.parseColor("#CCCCCC"));
					tv_coupon.setText("不使用优惠券");
				}
				break;
			case R.id.ll_coupon:
				intent = new Intent(SubmitOrderActivity.this,
						CanUseCouponActivity.class);
				// The picker receives the coupon-eligible subtotal text as allprice, with the
				// eligible product ids, and returns its choice as request code 5.
				intent.putExtra("allprice",
						lv_coupon_jine.getText().toString() == null ? 0
								: lv_coupon_jine.getText().toString());
				intent.putExtra("shopid", shopid);
				intent.putExtra("submitOrder", true);
				intent.putExtra("productids", productidss.toString());
				startActivityForResult(intent, 5);
				break;
			}
		}
	};

	/**
	 * The type checks are separate ifs rather than else-if, so each reply is tested against every
	 * branch. The fields they fill (fees, totals, couponid, addressid) are read later by the click
	 * handler and onActivityResult.
	 */
	@Override
	protected void onSuccess(int type, String result) {
		// Each request has its own type: 6 shop detail, 7 address, 8 user, 9 Adv. A field the
		// response lacks throws, the catch at the end takes it, and the branches after it are
		// skipped.
		try {
			// Shop detail: only the first element of data is read, and every field is required, so
			// one missing key aborts the branch before the fees are parsed.
			if (type == 6) {
				JSONObject obj_shop = new JSONObject(result);
				int code = obj_shop.getInt("code");
				String message = obj_shop.getString("message");
				MyLog.e("TAG", "店铺信息" + result);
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
						shop_info.setShop_phone(info_obj
								.getString("shop_phone"));
						shop_info.setShop_deliver_fee(info_obj
								.getString("shop_deliver_fee"));
						shop_info.setShop_deliver_feem(info_obj
								.getString("shop_deliver_feem"));
						shop_info.setShop_discount(info_obj
								.getString("shop_discount"));
						shop_info.setShop_address(info_obj
								.getString("shop_address"));
						shop_info.setShop_hours(info_obj
								.getString("shop_hours"));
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

						// Fees parsed here are used by the coupon branches: CardType 0 takes
						// deliver_fee and other types take deliver_feem.
						deliver_fee=Double.parseDouble(shop_info.getShop_deliver_fee());
						deliver_feem=Double.parseDouble(shop_info.getShop_deliver_feem());
					}
				}
			}
			// User info: a balance above zero is shown with two decimals; zero or less hides the
			// pay-by-balance row ll_check.
			if (type == 8) {
				JSONObject obj = new JSONObject(result);
				Log.e("node.type", "个人信息" + result);
				if (!obj.isNull("data")) {
					JSONObject json = obj.getJSONObject("data");
					int messagenums = json.getInt("messagenums");
					Double mon = json.getDouble("amount");
					if (mon > 0) {
						user_money.setText(dft.format(mon));
					} else {
						ll_check.setVisibility(View.GONE);
					}
				}
			}
			// Cart reply, requested only when the intent carried no cart lists; it runs the same
			// split, subtotal and fee steps as request.
			if (type == 3) {
				JSONObject obj = new JSONObject(result);
				Log.e("fragment", "商品信息" + result);
				int code = obj.getInt("code");
				if (code == 0 && !obj.isNull("data")) {
					GoodResult result_list = GsonUtils.getSingleBean(result,
							GoodResult.class);
					// Each Good goes to coupon_list when usecoupon is "1", otherwise to
					// un_coupon_list; a null usecoupon throws and the catch ends the branch.
					for (int i = 0; i < result_list.data.size(); i++) {
						if (result_list.data.get(i).getUsecoupon().equals("1")) {
							coupon_list.add(result_list.data.get(i));
						} else {
							un_coupon_list.add(result_list.data.get(i));
						}
					}
					// Order matters: jisuanHe writes the subtotal texts that the following parses
					// and JisuanMoney read.
					setDate(coupon_list, un_coupon_list);
					jisuanHe(coupon_list, lv_coupon_jine);
					jisuanHe(un_coupon_list, lv_uncoupon_jine);
					// The four cases only choose which subtotal texts exist; both lists empty
					// gives a total of "￥0.0". Example: subtotals 30.0 and 10.0 give "￥40.0".
					if (coupon_list.size() > 0 && un_coupon_list.size() > 0) {
						JisuanMoney(Double.parseDouble(lv_coupon_jine.getText()
								.toString())
								+ Double.parseDouble(lv_uncoupon_jine.getText()
										.toString()));
						tv_total_price.setText("￥"
								+ (Double.parseDouble(lv_coupon_jine.getText()
										.toString()) + Double
										.parseDouble(lv_uncoupon_jine.getText()
												.toString())));

					} else if (un_coupon_list.size() > 0
							&& coupon_list.size() <= 0) {
						JisuanMoney(Double.parseDouble(lv_uncoupon_jine
								.getText().toString()));
						tv_total_price.setText("￥"
								+ Double.parseDouble(lv_uncoupon_jine.getText()
										.toString()));

					} else if (coupon_list.size() > 0
							&& un_coupon_list.size() <= 0) {
						JisuanMoney(Double.parseDouble(lv_coupon_jine.getText()
								.toString()));
						tv_total_price.setText("￥"
								+ Double.parseDouble(lv_coupon_jine.getText()
										.toString()));

					} else {
						JisuanMoney(0.0);
						tv_total_price.setText("￥0.0");
					}
					// substring(1) drops the currency sign. Example with delivery_price 50 and
					// delivery 5: total 40 is below 50, so init_youfei is "5.0", init_zongji
					// "45.0", zongjia "40.0" and the total shows "￥45.0".
					if (Double.parseDouble(tv_total_price.getText().toString()
							.substring(1)) < delivery_price) {
						init_youfei = String.valueOf(delivery);
						init_zongji = String
								.valueOf(Double.parseDouble(tv_total_price
										.getText().toString().substring(1))
										+ delivery);
						zongjia = tv_total_price.getText().toString()
								.substring(1);
						tv_delivery.setText("￥" + init_youfei);
						tv_total_price.setText("￥"
								+ (Double.parseDouble(tv_total_price.getText()
										.toString().substring(1)) + delivery));
						Log.e("jin",
								"ji2n"
										+ Double.parseDouble(tv_total_price
												.getText().toString()
												.substring(1)));
					} else {
						init_youfei = "0";
						zongjia = tv_total_price.getText().toString()
								.substring(1);
						init_zongji = tv_total_price.getText().toString()
								.substring(1);
						tv_delivery.setText("￥" + init_youfei);
					}
					Log.e("cece", "zongjia" + zongjia);
				}
			}

			// Coupon reply for the current order; w is the discount and stays 0 when no coupon is
			// returned.
			if (type == 4) {
				JSONObject obj = new JSONObject(result);
				int c = obj.getInt("code");
				double w = 0;
				Log.e("ys", "优惠卷jsonStr ===" + result);
				if (c == 0) {
					// No coupon: couponid becomes empty so none is submitted, and the totals are
					// reformatted from zongjia with two decimals.
					if (obj.isNull("data")) {
						Log.e("cece", "bu使用优惠卷");
						couponid = "";
						Log.i("jing", "判断data类型");
						tv_coupon.setText("没有可使用的优惠券");
						tv_coupon.setTextColor(Color.parseColor("#aaaaaa"));
                       String  total_price= tv_total_price.getText().toString();
                       total_price_zong=Double.parseDouble(total_price.substring(1, total_price.length()));
						// With w 0, p equals zongjia, so the fee depends only on delivery_price:
						// zongjia 40 with delivery_price 50 and delivery 5 shows "￥45.00".
						double p = Double.parseDouble(zongjia) - w;
						Log.e("youhuijuan", "delivery_price=" + delivery_price
								+ " p=" + p + "delivery=" + delivery);
						if (p >= delivery_price) {
							tv_total_price.setText("￥"
									+ df.format(p));
							tv_delivery.setText("￥0");
							youfei = "0";
						} else {
							tv_total_price.setText("￥"
									+ df.format(p + delivery));
							tv_delivery.setText("￥" + delivery);
							youfei = String.valueOf(delivery);
						}
						// No coupon means the coupon and no-coupon pairs are equal, so init_zongji
						// and init_youfei are overwritten with the same values as zongji and
						// youfei.
						total = tv_total_price.getText().toString().substring(1);
						zongji = tv_total_price.getText().toString()
								.substring(1);
						init_zongji = tv_total_price.getText().toString()
								.substring(1);
						init_youfei = youfei;
						lowMoney="0";
						lowmoney=lowMoney;

					} else {
						Log.e("cece", "使用优惠卷");
						youhui_check_ll.setVisibility(View.VISIBLE);
						JSONArray data = obj.getJSONArray("data");
						// Only the first coupon in data is applied; its lowMoney is the discount
						// and Id is sent as couponid.
						JSONObject data_obj = data.optJSONObject(0);
						lowMoney = data_obj.getString("lowMoney");
						lowmoney=lowMoney;
						couponid = data_obj.getString("Id");
						// Money is shown only in the voucher label (type other than 0), as "spend
						// Money, get lowMoney off".
						int CardType = data_obj.getInt("CardType");
						int Money = data_obj.getInt("Money");

						if (CardType == 0) {
							youhui_text.setText("优惠券：");
							tv_coupon.setText("可使用" + lowMoney + "元优惠券");
							hiht_coupon = "可使用" + lowMoney + "元优惠券";
							tv_privilege.setText("已优惠￥" + lowMoney);
							// CardType 0 takes the shop's deliver_fee and any other type takes
							// deliver_feem. The fee shown next is the one for the coupon's kind,
							// not the yunfei passed in; while the shop detail has not set it, the
							// current fee stays.
							delivery = deliver_fee != null ? deliver_fee : delivery;
						} else {
							delivery = deliver_feem != null ? deliver_feem : delivery;
							youhui_text.setText("代金券：");
							tv_coupon.setText(String.valueOf(Money) + "元立减"
									+ lowMoney + "元(不找零)");
							hiht_coupon = String.valueOf(Money) + "元立减"
									+ lowMoney + "元(不找零)";
							tv_privilege.setText("已优惠￥" + lowMoney);
						}
						Log.e("cece", "w=" + Double.parseDouble(lowMoney));
						// Example: zongjia 40 and lowMoney 10 give p 30; with delivery_price 50
						// and a fee of 5 the total shows "￥35.00". Here p is not clamped at zero.
						w = Double.parseDouble(lowMoney);
						String  total_price= tv_total_price.getText().toString();
	                       total_price_zong=Double.parseDouble(total_price.substring(1, total_price.length()));
						double s = Double.parseDouble(zongjia);
						Log.e("cece", "s=" + zongjia);	
						double p = s - w;
						Log.e("youhuijuan", "delivery_price=" + delivery_price
								+ " p=" + p + " s=" + s + " w=" + w
								+ "zongjia=" + zongjia);
						if (p >= delivery_price) {
							tv_total_price.setText("￥"
									+ df.format(p));
							tv_delivery.setText("￥0");
							youfei = "0";
							Log.e("cece", "p>" + df.format(p) + " deli =0");
						} else {
							tv_total_price.setText("￥"
									+ df.format(p + delivery));
							tv_delivery.setText("￥" + delivery);
							youfei = String.valueOf(delivery);
							Log.e("cece", "p<" + df.format(p + delivery)
									+ " deli =" + delivery);
						}
						// Only the coupon pair is updated; init_zongji and init_youfei keep the
						// no-coupon values from the cart step, so unticking youhui_check shows
						// them.
						total = tv_total_price.getText().toString().substring(1);
						zongji = tv_total_price.getText().toString()
								.substring(1);
					}
				}
			}

			// Order reply: on code 0 the message field holds the new order id, which is passed to
			// OrderActivity with the advert links.
			if (type == 5) {

				JSONObject js = new JSONObject(result);
				Log.e("daohang", "提交订单" + result);
				int code = js.getInt("code");
				String orderid = js.getString("message");
				if (code == 0) {
					Intent intent = new Intent(SubmitOrderActivity.this,
							OrderActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("huodong_url", huodong_link_url);
					intent.putExtra("activity_url", activity_url);
					startActivity(intent);
					// Sets ShopActivity.cart to 1 before finishing, once the order is saved.
					ShopActivity.cart = 1;
					finish();
				} else if (code == 4003) {
					showToast("订单已提交");
				} else if (code == 4001) {
					showToast("订单信息不全，请补充");
				} else if (code == 4040) {
					Toast.makeText(SubmitOrderActivity.this, orderid,
							Toast.LENGTH_SHORT).show();
				}

			}
			// Address reply: only the first address is checked. No data, or isCanUse "0", shows
			// the add-address prompt and leaves addressid unset.
			if (type == 7) {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("code") == 0) {
					JSONArray array = obj.optJSONArray("data");
					if (array == null) {
						tv_select_address.setVisibility(View.VISIBLE);
						ll_default_address.setVisibility(View.GONE);
						showToast("请添加配送范围内的地址");
					} else {
						JSONObject object = array.optJSONObject(0);
						String isCanUse = object.getString("isCanUse");
						if (isCanUse.equals("0")) {
							tv_select_address.setVisibility(View.VISIBLE);
							ll_default_address.setVisibility(View.GONE);
							showToast("请添加配送范围内的地址");
						} else {
							tv_select_address.setVisibility(View.GONE);
							ll_default_address.setVisibility(View.VISIBLE);

							tv_name.setText(object.getString("accept_name"));
							tv_phone.setText(object.getString("mobile"));
							tv_address.setText(object.getString("area")
									+ object.getString("address")
									);
							// addressid is sent as contactid on submit; the address picker
							// (request code 2) can replace it.
							addressid = object.getString("id");
						}
					}
				}
			}
			// Advert reply: nothing is set when count is 0; otherwise the first entry gives the
			// link URL and the image path.
			if (type == 9) {
				JSONObject response = new JSONObject(result);
				Log.i("TAG", "活动的返回数据：" + result);
				int code = response.getInt("code");
				int count = response.getInt("count");
				JSONObject object = null;
				if (count == 0) {

				} else {
					if (code == 0) {
						if (!response.isNull("data")) {
							JSONArray data = response.getJSONArray("data");
							object = data.optJSONObject(0);

						}
						huodong_link_url = object.getString("link_url");
						String filepath = object.getString("file_path");
						// A file_path that contains "http" is used as is; otherwise a fixed host
						// is put before it.
						if (filepath.indexOf("http") != -1) {
							activity_url = filepath;
						} else {
							activity_url = "http://image.shop.example" + filepath;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums price × productnum over the list and writes the result into tv as plain text. Nothing
	 * happens when the list is empty or tv is null, so that view keeps its old text.
	 */
	private void jisuanHe(List<Good> result, TextView tv) {
		if (result.size() > 0 && tv != null) {
			Double db_allprice = 0.0;
			for (int i = 0; i < result.size(); i++) {
				String p = result.get(i).getPrice();
				String nmb = result.get(i).getProductnum();
				double price = Double.parseDouble(p);
				double number = Double.parseDouble(nmb);
				double d = price * number;
				db_allprice += d;
				// The running sum is rounded to two decimals after each line. Example: 2.5×3 =
				// 7.5, then + 1.99×2 = 11.48, so tv shows "11.48"; a round sum such as 12 shows
				// "12.0".
				String jin = df.format(db_allprice);
				db_allprice = Double.valueOf(jin);
			}
			tv.setText("" + db_allprice);
		}

	}

	/**
	 * 计算金额
	 * 
	 * @param zonghe
	 */
	private void JisuanMoney(double zonghe) {
		// Sends a coupon query for the user and shop with the coupon-eligible subtotal and product
		// ids; the reply returns to onSuccess as type 4. productids strips the brackets from the
		// list's toString, e.g. "[a, b]" becomes "a, b".
		String s = ids.toString();
		productids = s.substring(1, s.lastIndexOf("]"));
		Log.i("coupon", "ids:" + s);
		
		RequestParams params = new RequestParams();
		if (user != null) {
			params.put("userid", user.getId());
		}
		// money is the text of lv_coupon_jine, so jisuanHe must have written it before this call.
		params.put(
				"money",
				lv_coupon_jine.getText().toString() != null ? lv_coupon_jine
						.getText().toString() : 0);
		params.put("city", "");
		params.put("shopid", shopid);
		params.put("page", 1);
		params.put("pagesize", 50);
		
		// 以逗号分隔的可用券商品id，最后一个不加逗号
		productidss = new StringBuilder();
		// Joins ids with commas and no trailing comma: ids A, B and C give "A,B,C"; an empty
		// coupon_list gives "".
		for (int i=0;i<coupon_list.size();i++){
			if(i==coupon_list.size() - 1){
				productidss.append(coupon_list.get(i).getId());
			}else{
				productidss.append(coupon_list.get(i).getId()+",");
			}
			
		}
		params.put("productids", productidss.toString());
		Log.e("coupon", "productids="+productidss.toString()+ "shopid=" + shopid + "money="
				+ lv_coupon_jine.getText().toString() != null ? lv_coupon_jine
				.getText().toString() : 0 + "userid=" + user.getId());
		getDialog("api/V1/CouponToOrder", params, 4);
	}

	/**
	 * Fills the two goods lists and sizes each ListView to the full height of its rows; an empty
	 * list hides its whole section instead.
	 */
	private void setDate(List<Good> list, List<Good> un_coupon_list) {
		if (list.size() > 0) {
			SubmitOrder_GoodAdapter adapter = new SubmitOrder_GoodAdapter(list,
					context);
			lv_submit_order.setAdapter(adapter);

			int totalHeight = 0;
			ListAdapter adapters = lv_submit_order.getAdapter();
			// getView is called once for each row with no recycled view, only to measure it.
			for (int i = 0, len = adapters.getCount(); i < len; i++) {
				View listItem = adapters.getView(i, null, lv_submit_order);
				// A measure spec of 0 means UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lv_submit_order.getLayoutParams();
			// Height is the rows plus the dividers between them: three rows of 120 px with a 2 px
			// divider give 360 + 2 × 2 = 364.
			params.height = totalHeight
					+ (lv_submit_order.getDividerHeight() * (lv_submit_order
							.getCount() - 1));

			lv_submit_order.setLayoutParams(params);
		} else {

			coupon_ll.setVisibility(View.GONE);
		}
		if (un_coupon_list.size() > 0) {
			SubmitOrder_GoodAdapter adapter = new SubmitOrder_GoodAdapter(
					un_coupon_list, context);
			lv_submit_order_no.setAdapter(adapter);

			int totalHeight = 0;
			ListAdapter adapters = lv_submit_order_no.getAdapter();
			for (int i = 0, len = adapters.getCount(); i < len; i++) {
				View listItem = adapters.getView(i, null, lv_submit_order_no);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lv_submit_order_no.getLayoutParams();
			params.height = totalHeight
					+ (lv_submit_order_no.getDividerHeight() * (lv_submit_order_no
							.getCount() - 1));

			lv_submit_order_no.setLayoutParams(params);

		} else {
			no_coupon_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads shopid, lat, lng, delivery and delivery_price set by initView, and writes to views it
	 * binds, so initView must run first. Every request passes a type number that picks its branch
	 * in onSuccess.
	 */
	@Override
	protected void request() {

		// 获取本地用户Id
		Users user = BamsApplication.getInstance().getUser_2();

		// 访问店铺信息
		RequestParams params4 = new RequestParams();
		// Shop detail first; its reply (type 6) provides the coupon and voucher fees used by the
		// later coupon reply.
		params4.put("shopid", shopid);
		params4.put("userid", user.getId());
		getDialog("api/V1/shopdetail", params4, 6);

		
		// The cart can come from the intent as parallel lists; when it does not, the cart is
		// fetched from the server (type 3).
		good_price_list = getIntent().getStringArrayListExtra(
				"cart_good_price");

		good_name_list = getIntent().getStringArrayListExtra("cart_good_name");
		good_num_list = getIntent().getStringArrayListExtra("cart_good_num");
		good_unit_list = getIntent().getStringArrayListExtra("cart_good_unit");
		good_id_list = getIntent().getStringArrayListExtra("cart_id_unit");
		good_coupon_list = getIntent().getStringArrayListExtra(
				"cart_usecoupon_unit");

		// cart_good_price sets the count, so every other list needs at least as many entries or
		// get(i) throws.
		if (good_price_list != null && !good_price_list.equals("")
				&& good_price_list.size() > 0) {
			for (int i = 0; i < good_price_list.size(); i++) {
				Good good = new Good();
				good.setProductname(good_name_list.get(i));
				good.setPrice(good_price_list.get(i));
				good.setProductnum(good_num_list.get(i));
				good.setId(good_id_list.get(i));
				good.setUnit(good_unit_list.get(i));
				good.setUsecoupon(good_coupon_list.get(i));
				good_list.add(good);
			}

			// Same split and total steps as the type 3 branch, done locally because the cart came
			// with the intent.
			for (int i = 0; i < good_list.size(); i++) {
				if (good_list.get(i).getUsecoupon().equals("1")) {
					coupon_list.add(good_list.get(i));
				} else {
					un_coupon_list.add(good_list.get(i));
				}
			}
			setDate(coupon_list, un_coupon_list);
			jisuanHe(coupon_list, lv_coupon_jine);
			jisuanHe(un_coupon_list, lv_uncoupon_jine);
			if (coupon_list.size() > 0 && un_coupon_list.size() > 0) {
				JisuanMoney(Double.parseDouble(lv_coupon_jine.getText()
						.toString())
						+ Double.parseDouble(lv_uncoupon_jine.getText()
								.toString()));
				tv_total_price.setText("￥"
						+ (Double.parseDouble(lv_coupon_jine.getText()
								.toString()) + Double
								.parseDouble(lv_uncoupon_jine.getText()
										.toString())));

			} else if (un_coupon_list.size() > 0 && coupon_list.size() <= 0) {
				JisuanMoney(Double.parseDouble(lv_uncoupon_jine.getText()
						.toString()));
				tv_total_price.setText("￥"
						+ Double.parseDouble(lv_uncoupon_jine.getText()
								.toString()));

			} else if (coupon_list.size() > 0 && un_coupon_list.size() <= 0) {
				JisuanMoney(Double.parseDouble(lv_coupon_jine.getText()
						.toString()));
				tv_total_price.setText("￥"
						+ Double.parseDouble(lv_coupon_jine.getText()
								.toString()));

			} else {
				JisuanMoney(0.0);
				tv_total_price.setText("￥0.0");
			}
			// Below delivery_price the fee is added to the shown total and init_youfei holds it;
			// otherwise the fee is "0". In both cases zongjia keeps the total without fee.
			if (Double.parseDouble(tv_total_price.getText().toString()
					.substring(1)) < delivery_price) {
				init_youfei = String.valueOf(delivery);
				init_zongji = String
						.valueOf(Double.parseDouble(tv_total_price.getText()
								.toString().substring(1)) + delivery);
				zongjia = tv_total_price.getText().toString().substring(1);
				tv_delivery.setText("￥" + init_youfei);
				tv_total_price.setText("￥"
						+ (Double.parseDouble(tv_total_price.getText()
								.toString().substring(1)) + delivery));
			} else {
				init_youfei = "0";
				init_zongji = tv_total_price.getText().toString().substring(1);
				tv_delivery.setText("￥" + init_youfei);
				zongjia = tv_total_price.getText().toString().substring(1);
			}

		} else {
			// No cart in the intent: the cart is fetched and priced when its reply arrives as type
			// 3.
			RequestParams p = new RequestParams();
			p.put("userid", user.getId());
			p.put("shopid", shopid);
			getDialog("api/V1/Cart", p, 3);
		}
		// 获取个人信息
		RequestParams params2 = new RequestParams();
		// User info (type 8) decides whether the balance row is shown.
		params2.put("userid", user.getId());
		getDialog("api/V1/user?", params2, 8);

		// 访问地址
		RequestParams params1 = new RequestParams();
		// The address list gets the shop position and delivery range with the user's position; the
		// reply (type 7) picks the default address.
		params1.put("userid", user.getId());
		params1.put("page", 1);
		params1.put("pagesize", 30);
		params1.put("diskm", delivery_dis);
		params1.put("locx", lat);
		params1.put("locy", lng);
		params1.put("clocx", user.getLat());
		params1.put("clocy", user.getLng());
		Log.e("updateaddress", "clocx=" + user.getLat() + " clocy="
				+ user.getLng() + " locx=" + lat + " locy=" + lng);

		getDialog("api/V1/address", params1, 7);

		// 活动信息
		RequestParams params = new RequestParams();
		// Fixed cid for the advert request; the reply (type 9) sets the links passed on after the
		// order is saved.
		String cid = "1f1a1c45-51f3-4658-aa39-6851dc5e915f";
		params.put("cid", cid);
		params.put("nums", 1);
		getDialog("api/V1/Adv", params, 9);

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_submit_order;
	}

	/**
	 * Builds the remark dialog, reads the intent extras, binds the views, sets the delivery-time
	 * label, ticks youhui_check by default and attaches the shared click listener.
	 */
	@Override
	protected void initView() {

		// The remark dialog is built once here and shown from the ll_remark click; its OK button
		// copies the text into tv_remark, which is sent as remark.
		dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_remark);

		youhui_text = (TextView) findViewById(R.id.youhui_text);

		et_remark = (EditText) dialog.findViewById(R.id.et_remark);
		tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String remark = et_remark.getText().toString();
				tv_remark.setText(remark);
				dialog.dismiss();
			}
		});

		BamsApplication.getInstance().addActivity(this);
		ache = ACache.get(this);

		// 获取用户信息
		user = BamsApplication.getInstance().getUser_2();
		ids = new ArrayList<String>();
		// The "yunfei" and "delivery_price" extras must be numeric strings; a missing or
		// non-numeric extra throws here.
		yunfei = Double.parseDouble(getIntent().getStringExtra("yunfei"));
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		// Rounds the fee to two decimals through the Locale.US format: "4.567" becomes 4.57.
		delivery = Double.parseDouble(df.format(yunfei));
		Log.i("jing", "运费：" + delivery);
		delivery_price = Double.parseDouble(getIntent().getStringExtra(
				"delivery_price"));
		// 获取定位经纬度
		lat = getIntent().getStringExtra("lat");// lat
		lng = getIntent().getStringExtra("lng");// lng
		delivery_dis = getIntent().getStringExtra("delivery_dis");// 公里
		shop_name = getIntent().getStringExtra("shop_name");
		shopid = getIntent().getStringExtra("shopid");
		delivery_time = getIntent().getStringExtra("delivery_time");

		// 收货信息
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		money_check = (CheckBox) findViewById(R.id.money_check);
		youhui_check = (CheckBox) findViewById(R.id.youhui_check);
		tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);

		// 整单备注栏
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		tv_remark = (TextView) findViewById(R.id.tv_remark);

		// 商店
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_activity = (TextView) findViewById(R.id.tv_activity);

		tv_good_name = (TextView) findViewById(R.id.tv_good_name);
		user_money = (TextView) findViewById(R.id.user_money);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_price = (TextView) findViewById(R.id.tv_price);

		youhui_check_ll = (LinearLayout) findViewById(R.id.youhui_check_ll);

		// 优惠券栏
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);

		lv_uncoupon_jine = (TextView) findViewById(R.id.lv_uncoupon_jine);
		lv_coupon_jine = (TextView) findViewById(R.id.lv_coupon_jine);

		// 合计
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		coupon_ll = (LinearLayout) findViewById(R.id.coupon_ll);
		no_coupon_ll = (LinearLayout) findViewById(R.id.no_coupon_ll);

		bt_ok = (Button) findViewById(R.id.bt_ok);

		tv_select_address = (TextView) findViewById(R.id.tv_select_address);
		ll_default_address = (LinearLayout) findViewById(R.id.ll_default_address);

		lv_submit_order = (ListView) findViewById(R.id.lv_submit_order);
		lv_submit_order_no = (ListView) findViewById(R.id.lv_submit_order_no);

		tv_delivery = (TextView) findViewById(R.id.tv_delivery);
		if (!StringUtil.isEmpty(shop_name)) {
			tv_shop.setText(shop_name);
		}
		// date is the current hour, 0–23, taken from the first two digits of the HH format.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		date = Integer.parseInt(formatter.format(curDate).substring(0, 2));
		Log.i("jing", "截取的当前时间的前两位：" + date);
		// delivery_time is a comma list of hours whose first entry is the opening hour and last
		// entry the closing hour; it must have at least two entries for the labels below.
		String[] times = delivery_time.split(",");

		int t = Integer.parseInt(times[times.length - 1]);
		// Example with "8,21": at hour 10 delivery is immediate today, at 7 it is today
		// 8:00–21:00, and at 21 or later it is tomorrow with boo false.
		if (date >= Integer.parseInt(times[0]) && date < t) {
			Log.e("cece", "date=" + date + " Integer.parseInt(times[0])="
					+ Integer.parseInt(times[0]) + " t=" + t);
			boo = true;
			tv_time.setText("【今日】及时送达");
		} else if (date < Integer.parseInt(times[0])) {
			boo = true;
			tv_time.setText("【今日】" + times[0] + ":00 --" + times[1] + ":00");
		} else {
			boo = false;
			tv_time.setText("【明日】" + times[0] + ":00 --" + times[1] + ":00");
		}
		// Ticked by default, so the coupon returned by the type 4 reply is applied unless the user
		// unticks it.
		youhui_check.setChecked(true);

		youhui_check.setOnClickListener(listener);
		money_check.setOnClickListener(listener);
		iv_back.setOnClickListener(listener);
		ll_time.setOnClickListener(listener);
		ll_remark.setOnClickListener(listener);
		ll_coupon.setOnClickListener(listener);
		bt_ok.setOnClickListener(listener);
		tv_select_address.setOnClickListener(listener);
		ll_default_address.setOnClickListener(listener);

	}

	/**
	 * Handles results only when resultCode is RESULT_OK; the request code says which picker
	 * returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Address picker result: shows the address row and replaces addressid, which the
			// submit click sends as contactid.
			case 2:
				tv_select_address.setVisibility(View.GONE);
				ll_default_address.setVisibility(View.VISIBLE);
				name = data.getStringExtra("name");
				phone = data.getStringExtra("phone");
				address = data.getStringExtra("address");
				addressid = data.getStringExtra("arrid");
				Log.i("jing", "地址id:" + addressid);

				tv_name.setText(name);
				tv_phone.setText(phone);
				tv_address.setText(address);
				break;
			case 3:
				time = data.getStringExtra("time");
				tv_time.setText(time);
				Log.i("jing", "送货时间：" + tv_time.getText().toString());
				break;

			// Remark result replaces the remark text sent on submit.
			case 4:
				remark = data.getStringExtra("remark");
				tv_remark.setText(remark);
				break;

			// Coupon picker result; the string "null" in coupon means nothing was picked and
			// leaves the current state unchanged.
			case 5:

				can_coupon = data.getStringExtra("coupon");
				if (!can_coupon.equals("null")) {
					tv_total_price.setText("￥" + init_zongji);
					tv_delivery.setText("￥" + init_youfei);
					// Keeps the text before the first 元: "15元…" gives "15". The returned coupon
					// text must contain that character, or substring throws.
					can_coupon = can_coupon.substring(0,
							can_coupon.indexOf("元"));
					String cardType=data.getStringExtra("cardType");
					lowMoney=data.getStringExtra("lowMoney");
					lowmoney=lowMoney;
					couponid=data.getStringExtra("couponid");
					int qian =data.getIntExtra("qian", 0);
					// cardType "0" is a coupon using deliver_fee and "1" a voucher using
					// deliver_feem. Any other value leaves the labels, hiht_coupon and delivery as
					// they were, but lowMoney and couponid are still replaced.
					if (cardType.equals("0")) {
						youhui_text.setText("优惠券：");
						tv_coupon.setText("可使用" + can_coupon + "元优惠券");
						hiht_coupon = "可使用" + can_coupon + "元优惠券";
						tv_privilege.setText("已优惠￥" + can_coupon);
						delivery = deliver_fee != null ? deliver_fee : delivery;
					} else {
						if(cardType.equals("1")){
							delivery = deliver_feem != null ? deliver_feem : delivery;
							youhui_text.setText("代金券：");
							tv_coupon.setText(qian + "元立减"
									+ lowMoney + "元(不找零)");
							tv_privilege.setText("已优惠￥" + lowMoney);
							hiht_coupon = qian + "元立减" + lowMoney
									+ "元(不找零)";
						}

					}
				
					// Unlike the type 4 branch, p is clamped at 0. Example: zongjia 40 and
					// lowMoney 45 give p 0, which is below a delivery_price of 50, so the total is
					// just the fee.
					double w = Double.parseDouble(lowMoney);
					double s = Double.parseDouble(zongjia);
					double p = s-w;
							if (p < 0) {
								p=0;
							}
							Log.e("youhuijuan", "p=" + p + "w="
									+ Double.parseDouble(can_coupon) + "s="
									+ zongjia);
							// Same fee rule as elsewhere: from delivery_price up the fee is 0,
							// below it the fee is added, and zongji and youfei take the result.
							if (p >= delivery_price) {
								tv_total_price.setText("￥" + df.format(p));
								tv_delivery.setText("￥0");
								youfei = "0";
							} else {
								tv_total_price.setText("￥"
										+ df.format(p + delivery));
								tv_delivery.setText("￥" + delivery);
								youfei = String.valueOf(delivery);
							}
							total = tv_total_price.getText().toString().substring(1);
							zongji = tv_total_price.getText().toString()
									.substring(1);

					// Re-applies the ticked-coupon display so a newly picked coupon is active even
					// if youhui_check was unticked before the picker opened.
					youhui_check.setChecked(true);
					tv_total_price.setText("￥" + zongji);
					tv_delivery.setText("￥" + youfei);
					tv_privilege.setVisibility(View.VISIBLE);
					tv_coupon.setTextColor(Color.parseColor("#FF8800"));
					if (hiht_coupon != null && !hiht_coupon.equals("")) {
						tv_coupon.setText(hiht_coupon);
					} else {
						tv_coupon.setText("请选择");
					}
				
				}
				break;
			}

		}
	}

}
