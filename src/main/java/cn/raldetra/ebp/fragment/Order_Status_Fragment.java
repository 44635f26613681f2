/*
 * Loads one order's details and shows its progress as a stack of stage sections. request() asks
 * for the order by the ids passed in the launching Intent, and onSuccess() stores the response in
 * shared fields such as data, status, otype, payment_status, id and shopphone. It then calls the
 * stage methods one() through six() in a set order. Those methods read the same data object and
 * reassign the same bottom buttons. Button clicks lead to the payment screen through zhifuOk(), to
 * a cancel request whose reply triggers a reload, or to calling the shop. initView() must run
 * before any response arrives, because every handler uses the views and the reminder dialog it
 * creates.
 */
package cn.raldetra.ebp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.PayModeActivity;
import cn.raldetra.ebp.activity.PingJiaActivity;
import cn.raldetra.ebp.activity.TelPhoneActivity;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_Status_Fragment extends BaseHttpFragment {
	private LinearLayout lv_one;
	private TextView tv_success_time;
	private TextView tv_order_number;
	private LinearLayout lv_two;
	private TextView tv_sure_time;
	private LinearLayout lv_three;
	private TextView tv_weigh_time;
	private LinearLayout lv_four;
	private TextView tv_price_time;
	private TextView tv_ordergood_number;
	private TextView tv_ordergood_price;
	private LinearLayout lv_final;
	private TextView tv_finalgood_number;
	private TextView tv_finalgood_price;
	private LinearLayout lv_five;
	private TextView tv_sendgood_time;
	private TextView tv_sendgood_people;
	private LinearLayout lv_wu;
	private TextView tv_finish_time;
	private TextView tv_orderfinish_status;
	private LinearLayout lv_six;
	private TextView tv_cancel_time;
	private TextView tv_cancel_phone;
	private LinearLayout lv_seven;
	private TextView tv_bad_time;
	private Button bt_no;
	private Button bt_ok;
	private Button bt_pingjia;
	/**
	 * view1 to view5 are hidden only by six(); no other stage method changes them.
	 */
	private View v,view1,view2,view3,view4,view5;
	/**
	 * Shared by every click handler; each click overwrites it with a new Intent before starting
	 * it.
	 */
	private Intent intent;
	private String order_no;
	private String time;
	private String t;
	/**
	 * Read from the launching Intent's "order_id" extra and sent as the "id" parameter; orderid
	 * comes from the "orderid" extra and is sent as "order_no".
	 */
	private String order_id;
	private String orderid;
	private JSONArray goods;
	private String otype;
	/**
	 * Stage number from the latest response, 1 to 7. onSuccess() uses it to choose which sections
	 * to reveal, and zhifuOk() uses it to choose what the pay button does.
	 */
	private int status;
	/**
	 * Server order id, replaced only when the response carries a non-empty one, so an empty value
	 * keeps the id from an earlier load.
	 */
	private String id;
	private String shopphone;
	private JSONObject data;
	private String final_amount;
	private String isevaluate,payment_status;
	private LinearLayout ll_bottom;
	private String send_phone;
	private Dialog dialog;
	private ImageButton iv_refresh;
	String intentDeliveryPhone;

	/**
	 * Dispatches on the clicked view's id. initView() attaches it to the two phone text views, and
	 * the stage methods attach it to bt_ok; bt_no uses it only while one() is the last stage
	 * method to wire it.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sendgood_people:
				// 配送人员电话
				intent = new Intent(android.content.Intent.ACTION_CALL,
						Uri.parse("tel:" + send_phone));
				getActivity().startActivity(intent);
				break;
			case R.id.tv_cancel_phone:
				intent = new Intent(android.content.Intent.ACTION_CALL,
						Uri.parse("tel:" + shopphone));
				getActivity().startActivity(intent);
				break;
			case R.id.bt_ok:
				zhifuOk();
				break;
			case R.id.bt_no:
				// 取消订单
				RequestParams params = new RequestParams();
				// Sends status 6, the same value onSuccess() handles as the cancelled stage.
				// Request code 4 routes the reply to the reload branch.
				params.put("orderid", id);
				params.put("status", 6);
				postDialog("api/V1/SaveOrderStatus?", params, 4);
				break;
			}
		}
	};

	/**
	 * Chooses the branch by request code: 3 is the order load and 4 is the cancel reply. Any
	 * exception from a missing JSON key or a failed substring in a stage method lands in the
	 * catch. Sections revealed before the failure stay visible.
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			if (requestCode == 3) {
				JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
				int code = jsonObject.getInt("code");
				String message = jsonObject.getString("message");
				Log.e("TAG", "获取订单状态的Json" + jsonStr);
				if (code == 0) {
					// With a null "data" nothing is stored or shown; a non-zero code is ignored
					// the same way.
					if (!jsonObject.isNull("data")) {
						data = jsonObject.getJSONObject("data");
						shopphone = data.getString("shopphone");
						// An empty shop phone is replaced by a fixed fallback number, so the call
						// and TelPhoneActivity paths always get a value.
						if(StringUtil.isEmpty(shopphone)){
							MyLog.e("TAG", "400123456");
							shopphone = "4001234567";
						}
						MyLog.e("TAG", "这里是店铺的电话"+shopphone);
						goods = data.getJSONArray("goods");
						otype = data.getString("otype");
						status = data.getInt("status");
							final_amount = data.getString("final_amount");
						order_no = data.getString("order_no");
						payment_status = String.valueOf(data.getString("payment_status"));
						if (!StringUtil.isEmpty(data.getString("id"))) {
							id = data.getString("id");
						}
						// Shows the payment reminder. For otype "1" it appears in every stage
						// except cancelled (6) while unpaid. For otype "0" it appears only in
						// stages 3 to 5 while unpaid; for example, otype "0" with status 2 shows
						// no reminder. Any other otype never shows it.
						if (otype.equals("1")) {
							if (status != 6 && payment_status.equals("0")) {
								dialog.show();
							}
						} else if (otype.equals("0")) {
							
                           if (status >= 3 && status < 6 && payment_status.equals("0")) {
                        	   dialog.show();
							}
						}
							
						// Stages stack: status n reveals sections 1 through n. For example, status
						// 4 calls one(), two(), three() and four(), in that order. The order
						// matters because each call overrides the button visibility and listeners
						// set by the one before. Status 6 shows only the first and cancel
						// sections, 7 shows only the delivery-problem section, and any other value
						// shows nothing.
						if (status == 1) {
							one();
						} else if (status == 2) {
							one();
							two();
						} else if (status == 3) {
							one();
							two();
							three();
						} else if (status == 4) {
							one();
							two();
							three();
							four();
						} else if (status == 5) {
							one();
							two();
							three();
							four();
							wu();
						} else if (status == 6) {
							one();
							six();
						} else if (status == 7) {
							lv_seven.setVisibility(View.VISIBLE);
						}
					}
				}

			}
			// After a successful cancel the order is fetched again, so the reload goes through the
			// status 6 branch above.
			if (requestCode == 4) {
				JSONObject jo = JSONObjectInstrumentation.init(jsonStr);
				int code = jo.getInt("code");
				String message = jo.getString("message");
				if (code == 0) {
					request();
				} else {
					showToast("取消失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelled stage: hides the five view fields and all three bottom buttons, which overrides
	 * what one() just set.
	 */
	private void six() throws JSONException {
		lv_six.setVisibility(View.VISIBLE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		view4.setVisibility(View.GONE);
		view5.setVisibility(View.GONE);
		bt_no.setVisibility(View.GONE);
		bt_ok.setVisibility(View.GONE);
		bt_pingjia.setVisibility(View.GONE);
		
		// tv_cancel_phone keeps its layout text when the shop phone is empty, but shopphone still
		// gets the fallback for the call handler.
		if(!StringUtil.isEmpty(data.getString("shopphone"))){
			shopphone = data.getString("shopphone");
			Log.i("TAG", "订单状态中的店铺电话："+shopphone);
			tv_cancel_phone.setText("电话："+data.getString("shopphone"));
		}else{
			shopphone = "4001234567";
			Log.i("TAG", "订单状态中的店铺电话："+shopphone);
		}
		if(!StringUtil.isEmpty(data.getString("cancel_time"))){
			time = data.getString("cancel_time");
			// Keeps the text between the last space and the last colon, so a value ending in "
			// 14:25:09" gives "14:25". A value with no colon makes substring throw, and the
			// exception is caught in onSuccess().
			t = time.substring(time.lastIndexOf(" ") + 1,
					time.lastIndexOf(":"));
		}		
		// t is a shared field. If cancel_time is empty, this shows the clock that one() just took
		// from add_time.
		tv_cancel_time.setText(t);	
	}

	/**
	 * Runs after four(), so hiding bt_no here overrides four() showing it.
	 */
	private void wu() throws JSONException {
		// 待评价状态
		lv_wu.setVisibility(View.VISIBLE);
		bt_no.setVisibility(View.GONE);
		// If isevaluate comes back empty, the value from an earlier load is kept, none on the
		// first load. The evaluate button appears only for "0".
		if(!StringUtil.isEmpty(data.getString("isevaluate"))){
			isevaluate = data.getString("isevaluate");
		}
		
		if("0".equals(isevaluate)){
			bt_pingjia.setVisibility(View.VISIBLE);
		}else{
			bt_pingjia.setVisibility(View.GONE);
		}
		if(!StringUtil.isEmpty(String.valueOf(data.getString("payment_status")))){
			payment_status = String.valueOf(data.getString("payment_status"));
				if(payment_status.equals("0")){
					bt_ok.setVisibility(View.VISIBLE);
					// Unpaid: bt_ok stays enabled with the listener that the earlier stage methods
					// attached, so it still leads to zhifuOk().
					tv_orderfinish_status.setText("￥"+data.getString("final_amount")+"   "+"未支付");
				}else if(payment_status.equals("1")){
					bt_ok.setVisibility(View.VISIBLE);
					// Paid: the button becomes a disabled grey label. Nothing in the code shown
					// enables it again on a later load.
					bt_ok.setEnabled(false);
					bt_ok.setText("已支付");
					bt_ok.setBackgroundResource(R.drawable.shape_hui);
					bt_no.setVisibility(View.GONE);
					tv_orderfinish_status.setText("￥"+data.getString("final_amount")+"   "+"已支付");
				}
			}
		// Reads shopid and id from data at click time, so a reload in between sends the newer
		// values.
		bt_pingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					intent = new Intent(getActivity(), PingJiaActivity.class);
					intent.putExtra("shopid", data.getString("shopid"));
					intent.putExtra("orderid", data.getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		if(!StringUtil.isEmpty(data.getString("complete_time"))){
			time = data.getString("complete_time");
			t = time.substring(time.lastIndexOf(" ") + 1,
					time.lastIndexOf(":"));
			Log.i("jing", "订单状态中截取的时间："+t);
		}
		
		// Falls back to the express_time clock that four() stored in t when complete_time is
		// empty.
		tv_finish_time.setText(t);
	}

	/**
	 * Shows both the price and delivery sections. bt_no becomes visible again and, until wu()
	 * hides it, opens TelPhoneActivity with the shop phone.
	 */
	private void four() throws JSONException {
		lv_four.setVisibility(View.VISIBLE);
		lv_five.setVisibility(View.VISIBLE);
		bt_no.setVisibility(View.VISIBLE);
		bt_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),
						TelPhoneActivity.class);
				Log.i("TAG", "跳转状态中的店铺电话："+shopphone);
				intent.putExtra("mobile", shopphone);
				startActivity(intent);
			}
		});
		if(!StringUtil.isEmpty(String.valueOf(data.getString("payment_status")))){
			payment_status = String.valueOf(data.getString("payment_status"));
				if(payment_status.equals("0")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setOnClickListener(listener);
				}else if(payment_status.equals("1")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setEnabled(false);
					bt_ok.setText("已支付");
					bt_ok.setBackgroundResource(R.drawable.shape_hui);
					bt_no.setVisibility(View.GONE);
				}
			}
		if(!StringUtil.isEmpty(data.getString("express_time"))){
			// 计算时间
			try {
				time = data.getString("express_time");
				// Parses and reformats with the same pattern; the offset term multiplies to zero,
				// so the shown "HH:mm" is the parsed clock. A parse failure is caught here, so the
				// rest of four() still runs.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yy-MM-dd HH:mm:ss");
				long t = formatter.parse(time).getTime() - 0 * 60 * 60 * 1000;
				Date date = new Date(t);
				String dd = formatter.format(date);
				String timeS = dd.substring(dd.lastIndexOf(" ") + 1,
						dd.lastIndexOf(":"));
				Log.i("jing", "核算价格的时间："+timeS);
				tv_price_time.setText(timeS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Counts entries in the goods array, for example three entries give "3样商品".
		tv_ordergood_number.setText(goods.length() + "样商品");
		if(!StringUtil.isEmpty(String.valueOf(data.getString("order_amount")))){
			tv_ordergood_price.setText("￥" + data.getString("order_amount"));
		}
			// The final section appears if either final_number or final_amount is non-empty.
			if(!StringUtil.isEmpty(data.getString("final_number"))){
				lv_final.setVisibility(View.VISIBLE);
				// This keeps the text before the first dot, so "3.00" gives "3", and a
				// final_number with no dot, such as "3", is kept whole.
				tv_finalgood_number.setText(data.getString("final_number")
						.replaceFirst("\\..*", "")
						+ "个商品");
			}
			if(!StringUtil.isEmpty(String.valueOf(data.getString("final_amount")))){
				lv_final.setVisibility(View.VISIBLE);
				tv_finalgood_price.setText("￥" + data.getString("final_amount"));
			}
			lv_five.setVisibility(View.VISIBLE);
				if(!StringUtil.isEmpty(data.getString("express_time"))){
					time = data.getString("express_time");
					t = time.substring(time.lastIndexOf(" ") + 1,
							time.lastIndexOf(":"));
				}
				
				// If express_time is empty, t still holds the confirm_time clock set by two().
				tv_sendgood_time.setText(t);
			
			// The delivery line and send_phone change only when both name and phone are non-empty;
			// otherwise send_phone keeps any earlier value.
			if(!StringUtil.isEmpty(data.getString("delivery_name"))){
				if(!StringUtil.isEmpty(data.getString("delivery_phone"))){
					MyLog.e("TAG", "delivert_phone==="+data.getString("delivery_phone") );
					send_phone = data.getString("delivery_phone");
					intentDeliveryPhone = data.getString("delivery_phone");
					tv_sendgood_people.setText(data.getString("delivery_name")+"（"+data.getString("delivery_phone")+"）");
				}
			}			

	}

	/**
	 * Weighing stage: it hides bt_no, so the call-shop listener set here only takes effect once
	 * four() shows the button again.
	 */
	private void three() throws JSONException {
		// 称重状态
		lv_three.setVisibility(View.VISIBLE);
		bt_no.setVisibility(View.GONE);
		bt_ok.setVisibility(View.VISIBLE);
		bt_ok.setOnClickListener(listener);
		bt_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),
						TelPhoneActivity.class);
				Log.i("TAG", "订单状态中的店铺电话："+shopphone);
				intent.putExtra("mobile", shopphone);
				startActivity(intent);
			}
		});
		if(!StringUtil.isEmpty(String.valueOf(data.getString("payment_status")))){
			payment_status = String.valueOf(data.getString("payment_status"));
				if(payment_status.equals("0")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setOnClickListener(listener);				
				}else if(payment_status.equals("1")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setEnabled(false);
					bt_ok.setText("已支付");
					bt_ok.setBackgroundResource(R.drawable.shape_hui);
					bt_no.setVisibility(View.GONE); 
			}
		}
				
		if(!StringUtil.isEmpty(data.getString("confirm_time"))){			
			try {
				time = data.getString("confirm_time");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yy-MM-dd HH:mm:ss");
				// Same round trip as in four(): the zero offset leaves the parsed time unchanged,
				// and only "HH:mm" reaches tv_weigh_time.
				long t = formatter.parse(time).getTime() + 0 * 60 * 60 * 1000;
				Date date = new Date(t);
				String dd = formatter.format(date);
				String timeS = dd.substring(dd.lastIndexOf(" ") + 1,
						dd.lastIndexOf(":"));
				Log.i("jing", "正在称重的时间："+timeS);
				tv_weigh_time.setText(timeS);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	}

	/**
	 * Confirmation stage: keeps bt_no visible but replaces one()'s cancel action with opening
	 * TelPhoneActivity for the shop phone.
	 */
	private void two() throws JSONException {
		// 代客下单确认状态
		lv_two.setVisibility(View.VISIBLE);
		bt_no.setVisibility(View.VISIBLE);
		bt_ok.setVisibility(View.VISIBLE);
		bt_ok.setOnClickListener(listener);
		bt_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),
						TelPhoneActivity.class);
				Log.i("TAG", "订单状态中的店铺电话："+shopphone);
				intent.putExtra("mobile", shopphone);
				startActivity(intent);
			}
		});
		if(!StringUtil.isEmpty(String.valueOf(data.getString("payment_status")))){
			payment_status = String.valueOf(data.getString("payment_status"));
				if(payment_status.equals("0")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setOnClickListener(listener);
				}else if(payment_status.equals("1")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setEnabled(false);
					bt_ok.setText("已支付");
					bt_ok.setBackgroundResource(R.drawable.shape_hui);
					bt_no.setVisibility(View.GONE);
			}
		}
				
		if(!StringUtil.isEmpty(data.getString("confirm_time"))){
			time = data.getString("confirm_time");
			t = time.substring(time.lastIndexOf(" ") + 1,
					time.lastIndexOf(":"));
		}
		// With an empty confirm_time this repeats the add_time clock that one() left in t.
		tv_sure_time.setText(t);
	}

	/**
	 * Base stage, run first for every status except 7. bt_no is wired to the shared listener here,
	 * so in stage 1 it sends the cancel request; later stage methods replace that action.
	 */
	private void one() throws JSONException {
		lv_one.setVisibility(View.VISIBLE);
		bt_no.setVisibility(View.VISIBLE);
		bt_ok.setVisibility(View.VISIBLE);
		bt_ok.setOnClickListener(listener);
		bt_no.setOnClickListener(listener);
		if(!StringUtil.isEmpty(String.valueOf(data.getString("payment_status")))){
			payment_status = String.valueOf(data.getString("payment_status"));
				if(payment_status.equals("0")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setOnClickListener(listener);
				}else if(payment_status.equals("1")){
					bt_ok.setVisibility(View.VISIBLE);
					bt_ok.setEnabled(false);
					bt_ok.setText("已支付");
					bt_ok.setBackgroundResource(R.drawable.shape_hui);
					bt_no.setVisibility(View.GONE);
			}
		}
		if(!StringUtil.isEmpty(data.getString("add_time"))){
			time = data.getString("add_time");
			t = time.substring(time.lastIndexOf(" ") + 1,
					time.lastIndexOf(":"));
			Log.i("jing", "订单状态中截取的时间："+t);
		}
		// On a first load with an empty add_time, t is still null and the text view shows nothing.
		tv_success_time.setText(t);
		if(!StringUtil.isEmpty(data.getString("order_no"))){
			tv_order_number.setText(data.getString("order_no"));
		}
	}

	/**
	 * Always sends both "id" and "order_no", using an empty string for a missing extra; request
	 * code 3 routes the reply to the load branch.
	 */
	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		if (order_id == null || order_id.equals("")) {
			params.put("id", "");
		} else {
			params.put("id", order_id);
		}
		Log.e("order", "order_id="+order_id);
		Log.e("order", "orderid="+orderid);
		if (orderid == null || orderid.equals("")) {
			params.put("order_no", "");
		} else {
			params.put("order_no", orderid);
		}
		getDialog("api/V1/OrderInfo", params, 3);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_order_status;
	}

	@Override
	protected void initView(View v) {
		
		// The reminder dialog is built once and reused; onSuccess() only calls show() on it.
		dialog = new Dialog(getActivity(),R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog_remind_payment_dialog);
			Button btn=(Button) dialog.findViewById(R.id.confirm_button_reminds);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//填写确定按钮响应
					zhifuOk();
					dialog.dismiss();
					}
				
			});
			Button btn2=(Button) dialog.findViewById(R.id.cancel_button_reminds);
			btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//填写取消按钮响应
					dialog.dismiss();
				}
			});
		
		// The Activity must have been started with one of these extras for request() to identify
		// the order.
		orderid = getActivity().getIntent().getStringExtra("orderid");
		order_id = getActivity().getIntent().getStringExtra("order_id");
		// 下单成功
		lv_one = (LinearLayout) v.findViewById(R.id.lv_one);
		tv_success_time = (TextView) v.findViewById(R.id.tv_success_time);
		tv_order_number = (TextView) v.findViewById(R.id.tv_order_number);
		// 代客下单确认
		lv_two = (LinearLayout) v.findViewById(R.id.lv_two);
		tv_sure_time = (TextView) v.findViewById(R.id.tv_sure_time);
		// 正在称重
		lv_three = (LinearLayout) v.findViewById(R.id.lv_three);
		tv_weigh_time = (TextView) v.findViewById(R.id.tv_weigh_time);
		// 称重完成-----核算价格
		lv_four = (LinearLayout) v.findViewById(R.id.lv_four);
		tv_price_time = (TextView) v.findViewById(R.id.tv_price_time);
		tv_ordergood_number = (TextView) v
				.findViewById(R.id.tv_ordergood_number);
		tv_ordergood_price = (TextView) v.findViewById(R.id.tv_ordergood_price);
		lv_final = (LinearLayout) v.findViewById(R.id.lv_final);
		tv_finalgood_number = (TextView) v
				.findViewById(R.id.tv_finalgood_number);
		tv_finalgood_price = (TextView) v.findViewById(R.id.tv_finalgood_price);
		// 称重完成--------发货
		lv_five = (LinearLayout) v.findViewById(R.id.lv_five);
		tv_sendgood_time = (TextView) v.findViewById(R.id.tv_sendgood_time);
		tv_sendgood_people = (TextView) v
				.findViewById(R.id.tv_sendgood_people);
		// 发货------完成
		lv_wu = (LinearLayout) v.findViewById(R.id.lv_wu);
		tv_finish_time = (TextView) v.findViewById(R.id.tv_finish_time);
		tv_orderfinish_status = (TextView) v
				.findViewById(R.id.tv_orderfinish_status);
		// 取消订单
		lv_six = (LinearLayout) v.findViewById(R.id.lv_six);
		tv_cancel_time = (TextView) v.findViewById(R.id.tv_cancel_time);
		tv_cancel_phone = (TextView) v.findViewById(R.id.tv_cancel_phone);
		// 配送异常
		lv_seven = (LinearLayout) v.findViewById(R.id.lv_seven);
		tv_bad_time = (TextView) v.findViewById(R.id.tv_bad_time);

		bt_no = (Button) v.findViewById(R.id.bt_no);
		bt_ok = (Button) v.findViewById(R.id.bt_ok);
		bt_pingjia = (Button) v.findViewById(R.id.bt_pingjia);
		ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
		this.v = v.findViewById(R.id.v);
		view1 = v.findViewById(R.id.view1);
		view2 = v.findViewById(R.id.view2);
		view3 = v.findViewById(R.id.view3);
		view4 = v.findViewById(R.id.view4);
		view5 = v.findViewById(R.id.view5);

		tv_cancel_phone.setOnClickListener(listener);	
		tv_sendgood_people.setOnClickListener(listener);

	}

	/**
	 * Depends on otype, status, payment_status, id, final_amount and order_no from a completed
	 * load; a null otype would throw NullPointerException here. The buttons and reminder that call
	 * it are only wired or shown after a load. For otype "1" it always opens PayModeActivity;
	 * otherwise the result depends on status and payment state.
	 */
	public void zhifuOk(){
		if (!otype.equals("1")) {
			// Stages 1 and 2 have no final price yet, so only an information dialog is shown. For
			// example, otype "0" with status 2 never reaches the payment screen.
			if (status == 1 || status == 2) {
				// This local dialog hides the reminder dialog field, so dismissing it leaves the
				// reminder alone.
				final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_dialog_order_status);
				Button btn=(Button) dialog.findViewById(R.id.confirm_button_status);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//填写确定按钮响应
						dialog.dismiss();
						}
					
				});
				dialog.show();
			} else if ((status == 4 || status == 3) && payment_status.equals("0")) {
				intent = new Intent(getActivity(), PayModeActivity.class);
				intent.putExtra("orderid", id);
				intent.putExtra("final_amount", final_amount);
				intent.putExtra("order_no", order_no);
				startActivity(intent);
			}
			// Stage 5 unpaid also opens the payment screen. Paid orders, or stages 6 and 7, do
			// nothing for otype "0".
			if (status == 5 && payment_status.equals("0")) {
				intent = new Intent(getActivity(), PayModeActivity.class);
				intent.putExtra("orderid", id);
				intent.putExtra("final_amount", final_amount);
				intent.putExtra("order_no", order_no);
				startActivity(intent);
			}
		} else {
			intent = new Intent(getActivity(), PayModeActivity.class);
			intent.putExtra("orderid", id);
			intent.putExtra("final_amount", final_amount);
			intent.putExtra("order_no", order_no);
			startActivity(intent);
		}
	
	}
	
}
