/*
 * Payment failure screen that shows the order number from the "order_no" intent extra, with back,
 * pay-again and call buttons. onSuccess and request are empty, so the screen makes no network
 * calls. One shared listener handles all three buttons by view id.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

public class PayFailActivity extends BaseHttpActivity {
	private Button bt_pay, bt_touch;
	private ImageView iv_back;
	private String final_amount,order_no;
	private TextView tv_orderid;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {

	}

	@Override
	protected void request() {

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_pay_fail;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		final_amount = getIntent().getStringExtra("final_amount");
		order_no = getIntent().getStringExtra("order_no");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		bt_touch = (Button) findViewById(R.id.bt_touch);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		tv_orderid.setText(order_no);
		iv_back.setOnClickListener(listener);
		bt_touch.setOnClickListener(listener);
		bt_pay.setOnClickListener(listener);
	}

	/**
	 * Back and pay both simply finish this screen and return to the one below it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_touch:
				// ACTION_CALL places the call at once rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4001234567"));
				startActivity(intent);
				break;
			case R.id.bt_pay:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
