/*
 * Shows the coupons that can be used on an order and returns the chosen one to the caller.
 * initView reads the order total, shop id and product ids from the intent. request() asks the
 * server for a single page of up to 100 matching coupons. onSuccess parses the reply into result
 * and fills the list through CouponAdapter. Tapping a row returns that coupon's fields with
 * RESULT_OK and finishes; the back button returns "null" as the coupon text.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.CouponAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.entity.CouponResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class CanUseCouponActivity extends BaseHttpActivity {
	private ImageView iv_back ;
	private Users user;
	private ListView lv_canuse_coupon;
	private String allprice,shopid,productids;
	/**
	 * Shared by onSuccess and the item click: row positions index result.data, so the list must be
	 * built from this same data.
	 */
	CouponResult result;
	@Override
	protected void onSuccess(int key, String result) {
		try {
			JSONObject obj = JSONObjectInstrumentation.init(result);
			int code = obj.getInt("code");
			Log.e("youhuijuan",result);
			if (code == 0) {
				// A reply with code 0 but null data means no coupons, so only a toast is shown and
				// the list stays empty.
				if(obj.isNull("data")){
					showToast("没有可用的优惠券");
				}else{
					this.result=GsonUtils.getSingleBean(result, CouponResult.class);
					setDate(this.result.data);		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDate(List<Coupon> list) {
		// A null list leaves the ListView without an adapter, so no rows can be tapped.
		if(list!=null){
			CouponAdapter adapter = new CouponAdapter(list,context);
			lv_canuse_coupon.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		params.put("userid", user.getId());
		params.put("money", allprice);
		params.put("city", "");
		params.put("shopid", shopid);
		params.put("productids", productids);
		// Page 1 with pagesize 100 means one request returns at most 100 coupons.
		params.put("page", 1);
		params.put("pagesize", 100);
		get("api/V1/CouponToOrder", params);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_can_use_coupon;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user = BamsApplication.getInstance().getUser_2();
		allprice = getIntent().getStringExtra("allprice");
		getIntent().getBooleanExtra(
		"submitOrder", false);
		shopid = getIntent().getStringExtra("shopid");
		productids = getIntent().getStringExtra("productids");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_canuse_coupon = (ListView) findViewById(R.id.lv_canuse_coupon);
		lv_canuse_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The coupon text is read from the tapped row's view, while the other fields come
				// from result.data at the same position.
				TextView tv_money = (TextView)view.findViewById(R.id.tv_lowmoney);
				Intent intent = new Intent();
				intent.putExtra("coupon",tv_money.getText().toString());
				intent.putExtra("cardType", result.data.get(position).getCardType());
				intent.putExtra("lowMoney", result.data.get(position).getLowMoney());
				intent.putExtra("couponid", result.data.get(position).getId());
				intent.putExtra("money", result.data.get(position).getMoney());
				// "money" and "qian" both carry the same getMoney() value.
				intent.putExtra("qian", result.data.get(position).getMoney());
				Log.e("youhuijuan","lowMoney="+result.data.get(position).getLowMoney()+"Money="+result.data.get(position).getMoney());
				CanUseCouponActivity.this.setResult(RESULT_OK, intent);
				CanUseCouponActivity.this.finish();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back also reports RESULT_OK, so the caller tells a cancel apart by the literal
				// string "null" rather than by the result code.
				intent.putExtra("coupon", "null");
				CanUseCouponActivity.this.setResult(RESULT_OK, intent);
				CanUseCouponActivity.this.finish();
			}
		});

	}

}
