/*
 * Shows one order's details: on each resume it asks api/V1/OrderInfo for the order whose id or
 * order number the host activity's intent carries, and the first reply with code 0 and non-null
 * data fills the header fields, the goods list and, when present, a second list of related goods.
 * initView must run before any reply arrives, because onSuccess writes into the views and lists it
 * sets up there. The click listener reads shopphone, shopid and info_id, which only a parsed reply
 * sets. The inner adapter draws the related goods from bz_list_good, each with a line total of
 * quantity times price.
 */
package cn.raldetra.ebp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.PingJiaActivity;
import cn.raldetra.ebp.adapter.MyOrder_GoodAdapter;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.MyOrder;
import cn.raldetra.ebp.entity.MyOrder_Good;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.MyFindList;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order_Details_Fragment extends BaseHttpFragment {
	/**
	 * Balance rows, made visible only for status 3, 4 or 5 and hidden for every other status.
	 */
	LinearLayout yue_haixu_ll;
	private TextView tv_good_name, tv_number, tv_price, tv_total_price,
			tv_order_number, tv_name, tv_phone, tv_address, tv_order_time,
			tv_time, tv_deliver, tv_pay, tv_remark, tv_yue_zhifu, tv_yue_chong,
			tv_shop_name, tv_shop_phone1, tv_shop_phone2, tv_coupon,
			tv_express_fee;
	private Button bt_detail_no, bt_detail_ok, bt_detail_pingjia;
	private ImageView iv_shop_phone;
	private MyFindList lv_goods;
	/**
	 * Filled from the reply's goods array and handed to MyOrder_GoodAdapter; created empty in
	 * initView.
	 */
	private List<MyOrder_Good> list_good;
	/**
	 * Filled from the reply's relatedgoods array and read directly by MyOrder_BeiZhu_GoodAdapter,
	 * which keeps no list of its own, so the adapter always shows what this list holds.
	 */
	private List<MyOrder_Good> bz_list_good;
	private MyOrder_GoodAdapter adapter;
	private MyOrder_BeiZhu_GoodAdapter bz_adapter;
	private MyFindList bz_lv_goods;
	private LinearLayout ll_bottom;
	private LinearLayout bz_ll;
	/**
	 * The server's status string; it is read with Integer.parseInt, so a non-numeric value throws
	 * into onSuccess's catch and stops the fill.
	 */
	private String status;
	/**
	 * Taken from the intent extras "order_id" and "orderid"; request sends them as id and
	 * order_no, with an empty string for either one that is null or empty.
	 */
	private String order_id, orderid;
	private MyOrder myorder;
	/**
	 * Guards onSuccess so that only the first response that fills the views and lists does so, once
	 * per view. onResume requests again on every resume, and without this the goods would be
	 * appended twice.
	 */
	private boolean first_load = true;
	private JSONArray goods, bz_goods;
	/**
	 * Number dialled from iv_shop_phone; set from the reply, with a fixed fallback when the
	 * reply's shopphone is empty.
	 */
	private String shopphone;
	private String shopid, info_id;// 评价用的店铺和订单
	/**
	 * Shared by every click case and rebuilt on each click.
	 */
	private Intent intent;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			if (first_load) {
				JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
				int code = obj.getInt("code");
				String message = obj.getString("message");
				MyLog.e("dingdan", "订单详情" + jsonStr);
				if (code == 0 && !obj.isNull("data")) {
					JSONObject data = obj.getJSONObject("data");
					status = data.getString("status");
					shopid = data.getString("shopid");
					info_id = data.getString("id");
					// For status 3, 4 or 5 the total is final_amount plus paid_amount as doubles,
					// e.g. "12.5" and "7.5" give "￥20.0"; other statuses show the server's
					// final_amount text, or order_amount when final_amount is empty.
					if (Integer.parseInt(status) == 3
							|| Integer.parseInt(status) == 4
							|| Integer.parseInt(status) == 5) {
						yue_haixu_ll.setVisibility(View.VISIBLE);
						double final_amount = Double.parseDouble(data
								.getString("final_amount"));
						double paid_amount = Double.parseDouble(data
								.getString("paid_amount"));
						tv_total_price.setText("￥" + (final_amount + paid_amount));
					} else {
						yue_haixu_ll.setVisibility(View.GONE);
						if (!StringUtil.isEmpty(data.getString("final_amount"))) {
							tv_total_price.setText("￥"
									+ data.getString("final_amount"));
						} else {
							tv_total_price.setText("￥"
									+ data.getString("order_amount"));
						}
					}

					if (!StringUtil.isEmpty(data.getString("shopname"))) {// 店铺名称
						tv_shop_name.setText(data.getString("shopname"));
					}
					// Unlike the header total, these two balance rows fall back to ￥0 when their
					// field is empty.
					if (!StringUtil.isEmpty(data.getString("final_amount"))) { // 所剩金额
						tv_yue_chong.setText("￥"
								+ data.getString("final_amount"));
					} else {
						tv_yue_chong.setText("￥0");
					}
					if (!StringUtil.isEmpty(data.getString("paid_amount"))) {// 余额支付
						tv_yue_zhifu.setText("￥"
								+ data.getString("paid_amount"));
					} else {
						tv_yue_zhifu.setText("￥0");
					}
					// With no phone in the reply, tv_shop_phone1 keeps its layout text while
					// shopphone still gets a fixed number.
					if (!StringUtil.isEmpty(data.getString("shopphone"))) {// 店铺电话
						shopphone = data.getString("shopphone");
						tv_shop_phone1.setText(data.getString("shopphone"));
					} else {
						shopphone = "4000000000";
					}
					if (!StringUtil.isEmpty(data.getString("CouponMoney"))) {// 优惠卷
						tv_coupon.setText(data.getString("CouponMoney"));
					}
					if (!StringUtil.isEmpty(data.getString("express_fee"))) {// 运费
						tv_express_fee.setText("￥"
								+ data.getString("express_fee"));
					}
					if (!StringUtil.isEmpty(data.getString("order_no"))) {// 订单编号
						tv_order_number.setText(data.getString("order_no"));
					}
					if (!StringUtil.isEmpty(data.getString("accept_name"))) {// 收货人
						tv_name.setText(data.getString("accept_name"));
					}
					if (!StringUtil.isEmpty(data.getString("mobile"))) {// 手机号码
						tv_phone.setText(data.getString("mobile"));
					}
					if (!StringUtil.isEmpty(data.getString("area"))) {// 地址
						// The address is area followed directly by address with no separator;
						// address itself is not checked for emptiness but must be present.
						tv_address.setText(String.valueOf(data
								.getString("area"))
								+ data.getString("address"));
					}
					if (!StringUtil.isEmpty(data.getString("add_time"))) {// 下单时间
						tv_order_time.setText(data.getString("add_time"));
					}
					// This row shows the data object's own message field, not the top-level
					// message read above.
					if (!StringUtil.isEmpty(data.getString("message"))) {// 配送时间
						tv_time.setText(data.getString("message"));
					}
					// Delivery mode is set to the same fixed text whatever the reply holds.
					tv_deliver.setText("送货上门");
					if (!StringUtil.isEmpty(data.getString("payment_name"))) {
						tv_pay.setText(data.getString("payment_name"));
					}
					if (!StringUtil.isEmpty(data.getString("remark"))) {
						tv_remark.setText(data.getString("remark"));
					} else {
						tv_remark.setText("无");
					}

					// relatedgoods must be present: getJSONArray throws if it is missing, and that
					// also skips the goods list below.
					bz_goods = data.getJSONArray("relatedgoods");

					// With an empty array bz_ll keeps its layout visibility and no adapter is set
					// on bz_lv_goods.
					if (bz_goods.length() > 0) {
						bz_ll.setVisibility(View.VISIBLE);
						for (int i = 0; i < bz_goods.length(); i++) {
							// optJSONObject gives null for an entry that is not an object, and the
							// getString that follows then throws into the catch.
							JSONObject obja = bz_goods.optJSONObject(i);
							MyOrder_Good myorder_good = new MyOrder_Good();
							myorder_good.setId(obja.getString("id"));
							myorder_good.setGoods_id(obja.getString("goods_id"));
							myorder_good.setGoods_price(String.valueOf(obja
									.getString("goods_price")));
							myorder_good.setGoods_title(obja
									.getString("goods_title"));
							myorder_good.setGoods_unit(obja
									.getString("goods_unit"));
							myorder_good.setOrder_id(obja.getString("order_id"));
							myorder_good.setPoint(String.valueOf(obja
									.getString("point")));
							myorder_good.setQuantity(String.valueOf(obja
									.getString("quantity")));
							myorder_good.setReal_price(String.valueOf(obja
									.getString("real_price")));
							myorder_good.setReal_qty(String.valueOf(obja
									.getString("real_qty")));
							bz_list_good.add(myorder_good);
						}
						bz_adapter = new MyOrder_BeiZhu_GoodAdapter();
						bz_lv_goods.setAdapter(bz_adapter);
					}

					// Same field mapping as the related goods, but here the adapter is set even
					// when goods is empty.
					goods = data.getJSONArray("goods");
					for (int i = 0; i < goods.length(); i++) {
						JSONObject obja = goods.optJSONObject(i);
						MyOrder_Good myorder_good = new MyOrder_Good();
						myorder_good.setId(obja.getString("id"));
						myorder_good.setGoods_id(obja.getString("goods_id"));
						myorder_good.setGoods_price(String.valueOf(obja
								.getString("goods_price")));
						myorder_good.setGoods_title(obja
								.getString("goods_title"));
						myorder_good.setGoods_unit(obja.getString("goods_unit"));
						myorder_good.setOrder_id(obja.getString("order_id"));
						myorder_good.setPoint(String.valueOf(obja
								.getString("point")));
						myorder_good.setQuantity(String.valueOf(obja
								.getString("quantity")));
						myorder_good.setReal_price(String.valueOf(obja
								.getString("real_price")));
						myorder_good.setReal_qty(String.valueOf(obja
								.getString("real_qty")));
						list_good.add(myorder_good);
					}
					MyLog.e("TAG", "list_good.size()==" + list_good.size());
					// A new adapter is built over list_good; because first_load is cleared right
					// after, this happens once per view.
					adapter = new MyOrder_GoodAdapter(list_good, context);
					lv_goods.setAdapter(adapter);
					// Set only after a response that filled the page, so a later one may still
					// fill it after an error reply.
					first_load = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void request() {
		// Both keys are always sent, so the server sees id and order_no even when only one of them
		// is known.
		RequestParams params = new RequestParams();
		if (order_id != null && !order_id.equals("")) {
			params.put("id", order_id);
		} else {
			params.put("id", "");
		}

		if (orderid != null && !orderid.equals("")) {
			params.put("order_no", orderid);
		} else {
			params.put("order_no", "");
		}
		get("api/V1/OrderInfo", params);
	}

	@Override
	public void onResume() {
		// Requests on every resume, including the first; replies after a successful fill stop at
		// the first_load check.
		super.onResume();
		request();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_order_details;
	}

	@Override
	protected void initView(View view) {
		// The order keys come from the host activity's intent, not from fragment arguments.
		order_id = getActivity().getIntent().getStringExtra("order_id");
		orderid = getActivity().getIntent().getStringExtra("orderid");
		// Lists and first_load are reset here so a recreated view is filled again by the next
		// reply instead of keeping goods from the old one.
		list_good = new ArrayList<>();
		bz_list_good = new ArrayList<>();
		first_load = true;
		tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		yue_haixu_ll = (LinearLayout) view.findViewById(R.id.yue_haixu_ll);
		tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);

		tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_deliver = (TextView) view.findViewById(R.id.tv_deliver);
		tv_pay = (TextView) view.findViewById(R.id.tv_pay);
		tv_remark = (TextView) view.findViewById(R.id.tv_remark);
		bt_detail_no = (Button) view.findViewById(R.id.bt_detail_no);

		tv_yue_zhifu = (TextView) view.findViewById(R.id.tv_yue_zhifu);
		tv_yue_chong = (TextView) view.findViewById(R.id.tv_yue_chong);
		bt_detail_ok = (Button) view.findViewById(R.id.bt_detail_ok);

		bt_detail_pingjia = (Button) view.findViewById(R.id.bt_detail_pingjia);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_shop_phone1 = (TextView) view.findViewById(R.id.tv_shop_phone1);
		tv_shop_phone2 = (TextView) view.findViewById(R.id.tv_shop_phone2);
		iv_shop_phone = (ImageView) view.findViewById(R.id.iv_shop_phone);

		lv_goods = (MyFindList) view.findViewById(R.id.lv_goods);
		bz_ll = (LinearLayout) view.findViewById(R.id.bz_ll);

		bz_lv_goods = (MyFindList) view.findViewById(R.id.bz_goods);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		tv_express_fee = (TextView) view.findViewById(R.id.tv_express_fee);

		tv_shop_phone1.setOnClickListener(listener);
		tv_shop_phone2.setOnClickListener(listener);
		bt_detail_no.setOnClickListener(listener);
		bt_detail_ok.setOnClickListener(listener);
		bt_detail_pingjia.setOnClickListener(listener);
		iv_shop_phone.setOnClickListener(listener);
	}

	/**
	 * One listener for all clickable views, chosen by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		private int absent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_shop_phone:
				// ACTION_CALL dials at once and needs the CALL_PHONE permission to be granted.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ shopphone));
				getActivity().startActivity(intent);
				break;
			case R.id.tv_shop_phone1:
				// SIM 卡始终按不可用处理
				absent = 1;
				if (1 == absent) {
					showToast("请确认sim卡是否插入或者sim卡暂时不可用！");
					break;
				}
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ shopphone));
				getActivity().startActivity(intent);
				break;
			case R.id.tv_shop_phone2:
				absent = 1;
				if (1 == absent) {
					showToast("请确认sim卡是否插入或者sim卡暂时不可用！");
					break;
				}
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ shopphone));
				getActivity().startActivity(intent);
				break;
			case R.id.bt_detail_pingjia:
				// Opens the rating screen with shopid and info_id, the reply's id field, from the
				// last parsed reply; before any reply both extras are null.
				intent = new Intent(getActivity(), PingJiaActivity.class);
				intent.putExtra("shopid", shopid);
				intent.putExtra("orderid", info_id);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row view cache stored as the convertView tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class HoldView {
		TextView tv_good_name;
		TextView tv_final_number;
		TextView tv_final_amount;
	}

	class MyOrder_BeiZhu_GoodAdapter extends BaseAdapter {
		/**
		 * Scratch field reassigned on every getView call; it carries nothing from one row to the
		 * next.
		 */
		HoldView holdview;
		/**
		 * At least one integer digit and exactly two decimals, with no grouping and a dot as the
		 * decimal separator in every locale, so that parseDouble reads it back.
		 */
		private DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));

		@Override
		public int getCount() {
			// Reads the outer list live, so rows added in onSuccess before the adapter is set are
			// all counted.
			return bz_list_good.size();
		}

		@Override
		public Object getItem(int position) {
			return bz_list_good.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cleared first so that a recycled convertView takes its holder from its tag rather
			// than keeping the previous call's holder.
			holdview = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order_beizhu_details, null);
				holdview = new HoldView();
				holdview.tv_good_name = (TextView) convertView
						.findViewById(R.id.tv_bz_good_name);
				holdview.tv_final_number = (TextView) convertView
						.findViewById(R.id.tv_bz_final_number);
				holdview.tv_final_amount = (TextView) convertView
						.findViewById(R.id.tv_bz_final_amount);
				convertView.setTag(holdview);
			}
			if (holdview == null) {
				holdview = (HoldView) convertView.getTag();
			}
			MyOrder_Good node = (MyOrder_Good) getItem(position);
			if (!StringUtil.isEmpty(node.getGoods_title())) {
				holdview.tv_good_name.setText(node.getGoods_title());
			}
			// Quantity and unit are joined with no space, e.g. "2" and "kg" give "2kg"; if either
			// is empty the text is left untouched.
			if (!StringUtil.isEmpty(String.valueOf(node.getReal_qty()))
					&& !StringUtil.isEmpty(node.getGoods_unit())) {
				holdview.tv_final_number.setText(String.valueOf(node
						.getReal_qty()) + node.getGoods_unit());
			}

			// The line total is real_qty times goods_price, rounded to two decimals by df and
			// parsed back to a double, so trailing zeros drop: 3 × 2.5 = 7.5, formatted "7.50",
			// shown as "￥7.5". A non-numeric value makes parseDouble throw out of getView.
			if (!StringUtil.isEmpty(node.getReal_qty())
					&& !StringUtil.isEmpty(node.getGoods_price())) {

				double n;
				n = Double.parseDouble(node.getReal_qty());
				double p;

				p = Double.parseDouble(node.getGoods_price());

				double mm = n * p;
				mm = Double.parseDouble(this.df.format(Double.valueOf(mm)));
				holdview.tv_final_amount.setText("￥" + mm);
			}
			return convertView;
		}
	}
}
