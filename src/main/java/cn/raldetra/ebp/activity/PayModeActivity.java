/*
 * Shows the payment methods the server returns for one order and starts the method the user picks.
 * request() loads the list, and a tap on a row sends a second request whose reply onSuccess
 * handles under code 4, 5 or 6. Code 4 runs the Alipay order string through PayTask on a
 * background thread, code 5 sends WeChat prepay fields as a PayReq, and code 6 saves cash on
 * delivery. The Alipay result returns through mHandler on the main thread and opens the success or
 * failure screen, passing the amount and order number from the starting Intent.
 */
package cn.raldetra.ebp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.PayModeAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.PayMode;
import cn.raldetra.ebp.entity.PayModeResult;
import cn.raldetra.ebp.entity.PayResult;
import cn.raldetra.ebp.util.GsonUtils;

import com.alipay.sdk.app.PayTask;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

public class PayModeActivity extends BaseHttpActivity {
	private ImageView iv_back;
	private ListView lv_paymode;
	private TextView tv_price;
	private JSONObject obj;
	private PayModeResult result;
	private RequestParams params;
	private String orderid;
	private String final_amount;
	private String order_no;
	/**
	 * Tag on the message the Alipay worker thread posts to mHandler; mHandler ignores any other
	 * what value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private String data;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				Log.i("jing", "支付宝返回状态：" + resultStatus);
				// Only status 9000 opens the success screen and closes this one; every other
				// status opens the failure screen and leaves this activity open under it.
				if (TextUtils.equals(resultStatus, "9000")) {

					Intent intent = new Intent(PayModeActivity.this,PaySuccessActivity.class);
					intent.putExtra("final_amount", final_amount);
					intent.putExtra("order_no", order_no);
					startActivity(intent);
					finish();

				} else {
					Intent intent = new Intent(PayModeActivity.this,PayFailActivity.class);
					intent.putExtra("final_amount", final_amount);
					intent.putExtra("order_no", order_no);
					startActivity(intent);

				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * Handles each reply by its request code, which is the number given with each request in this
	 * class. Any parse error, such as a missing code field, is caught and only printed, so the
	 * screen stays as it was.
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			// 请求成功
			// 获取数据
			if (requestCode == 3) {
				obj = JSONObjectInstrumentation.init(jsonStr);
				int code = obj.getInt("code");
				Log.e("ys", jsonStr);
				// A non-zero code shows a toast; code 0 with a null data field leaves the list
				// empty.
				if (code == 0) {
					if (!obj.isNull("data")) {
						result = GsonUtils
								.getSingleBean(jsonStr, PayModeResult.class);
						setData(result.data);
					}
				}else{
					showToast("获取支付方式失败");
				}

			}
			if (requestCode == 4) {
				obj = JSONObjectInstrumentation.init(jsonStr);
				int code = obj.getInt("code");
				if (code == 0) {
					if (!obj.isNull("data")) {
						data = obj.getString("data");
						final String payInfo = data;
						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread and hands its result string to mHandler as msg.obj.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(PayModeActivity.this);
								String result = alipay.pay(payInfo, true);

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					}
				}

			}
			if (requestCode == 5) {
				obj = JSONObjectInstrumentation.init(jsonStr);
				Log.e("ys", "微信支付" + jsonStr);
				int code = obj.getInt("code");
				if (code == 0) {
					String data = obj.getString("data");
					// Every backslash is removed from the data string before it is parsed as a
					// JSON object.
					data = data.replace("\\", "");
					JSONObject json = JSONObjectInstrumentation.init(data);
					String appid = json.getString("appid");
					String noncestr = json.getString("noncestr");
					String partnerid = json.getString("partnerid");
					String prepayid = json.getString("prepayid");
					String sign = json.getString("sign");
					String timestamp = json.getString("timestamp");
					String packageValue = json.getString("package");
					Log.i("jing", "packageValue:" + packageValue);
					PayReq request = new PayReq();
					request.appId = appid;
					request.partnerId = partnerid;
					request.prepayId = prepayid;
					request.packageValue = packageValue;
					request.nonceStr = noncestr;
					request.timeStamp = timestamp;
					request.sign = sign;

					request.transaction = final_amount;
					// Uses the application-wide WeChat API when one exists; otherwise a new one is
					// created and registered with the app id before the request is sent.
					if (BamsApplication.getInstance().api == null) {
						IWXAPI api = WXAPIFactory.createWXAPI(
								PayModeActivity.this,
								"YOUR_WECHAT_APP_ID", true);
						api.registerApp("YOUR_WECHAT_APP_ID");
						api.sendReq(request);
					} else {
						BamsApplication.getInstance().api.sendReq(request);
					}
				}
			}
			if (requestCode == 6) {
				obj = JSONObjectInstrumentation.init(jsonStr);
				Log.e("ys", "货到付款 " + jsonStr);
				// A failed save stops here with a toast and the screen stays open; a successful
				// save shows a long toast and closes the screen.
				if (obj.getInt("code") != 0) {
					showToast("保存支付方式失败");
					return;
				}
				Toast.makeText(PayModeActivity.this, "支付方式为货到付款", Toast.LENGTH_LONG).show();
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts a new adapter for the given methods on the list, replacing any earlier one.
	 */
	private void setData(List<PayMode> list) {
		PayModeAdapter adapter = new PayModeAdapter(list, context);
		lv_paymode.setAdapter(adapter);

	}

	/**
	 * Fetches the payment method list; onSuccess handles its reply under request code 3.
	 */
	@Override
	protected void request() {

		params = new RequestParams();
		String url = "api/V1/PayMentList";
		getDialog(url, params, 3);

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_pay_mode;
	}

	/**
	 * Reads the order id, amount and order number from the starting Intent. The id goes with every
	 * payment request, and the amount and number go on to the success or failure screen. A missing
	 * extra stays null.
	 */
	@Override
	protected void initView() {
		// 获取orderid,传过来的金额
		BamsApplication.getInstance().addActivity(this);
		orderid = getIntent().getStringExtra("orderid");
		final_amount = getIntent().getStringExtra("final_amount");
		order_no = getIntent().getStringExtra("order_no");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_price = (TextView) findViewById(R.id.tv_price);
		lv_paymode = (ListView) findViewById(R.id.lv_paymode);
		tv_price.setText(final_amount);

		lv_paymode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 拿到用户选择的支付方式
				TextView tv_paymode = (TextView) arg1
						.findViewById(R.id.tv_paymode);
				// The method is chosen by the row's visible label, so these three strings must
				// match the labels PayModeAdapter shows; any other label does nothing.
				String paymode = tv_paymode.getText().toString();
				if (paymode.equals("支付宝支付")) {

					params = new RequestParams();
					params.put("orderid", orderid);
					getDialog("/payment/alipaymobile", params, 4);
				} else if (paymode.equals("微信支付")) {
					params = new RequestParams();
					params.put("orderid", orderid);
					postDialog("/payment/WxAppPay?", params, 5);

				} else if (paymode.equals("货到付款")) {
					params = new RequestParams();
					params.put("orderid", orderid);
					// Only cash on delivery also sends a payment id, read from result.data at the
					// tapped row's position, so it depends on the list loaded under code 3.
					params.put("paymentid", result.data.get(arg2).getId());
					postDialog("api/V1/SaveOrderPayment?", params, 6);
				}

			}
		});
		iv_back.setOnClickListener(listener);
	}

	/**
	 * Only the back arrow has an action: it closes the screen.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
