/*
 * Shows a finished payment's order number and its amount followed by 元, both read from the Intent
 * that PayModeActivity opens it with. It sends no network requests, so onSuccess and request are
 * empty. The details and rating buttons share the click listener, but only the back arrow does
 * anything.
 */
package cn.raldetra.ebp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

public class PaySuccessActivity extends BaseHttpActivity {
	private ImageView iv_back;
	private TextView  tv_orderid;
	private TextView  tv_allprice;
	private Button bt_details,bt_grade;
	private String final_amount;
	private String order_no;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		
	}

	@Override
	protected void request() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_pay_success;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		//获取传过来的值
		final_amount = getIntent().getStringExtra("final_amount");
		order_no=getIntent().getStringExtra("order_no");
		
		iv_back= (ImageView) findViewById(R.id.iv_back);
		tv_orderid= (TextView) findViewById(R.id.tv_orderid);
		tv_allprice= (TextView) findViewById(R.id.tv_allprice);
		bt_details= (Button) findViewById(R.id.bt_details);
		bt_grade= (Button) findViewById(R.id.bt_grade);
		//设置值
		tv_allprice.setText(final_amount+"元");
		tv_orderid.setText(order_no);
		
		iv_back.setOnClickListener(listener);
		bt_details.setOnClickListener(listener);
		bt_grade.setOnClickListener(listener);
		
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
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
