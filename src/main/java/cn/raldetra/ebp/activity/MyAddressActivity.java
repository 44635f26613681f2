/*
 * Lists the user's saved addresses in one of two modes, chosen by the "isMyFragment" extra. When
 * it is true, every address is shown through MyAddressAdapter and tapping a row does nothing. When
 * it is false, the screen acts as a picker: the caller's "lat", "lng" and "delivery_dis" extras go
 * with the request, and tapping an address whose getIsCanUse() is 1 returns its name, phone,
 * address and id to the caller with RESULT_OK. onResume calls request() every time the screen
 * shows, and onSuccess rebuilds the adapter, so addresses added through AddAddressActivity appear
 * on return.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.AddressAdapter;
import cn.raldetra.ebp.adapter.MyAddressAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.MyAddress;
import cn.raldetra.ebp.entity.MyAddressResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.GsonUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class MyAddressActivity extends BaseHttpActivity {
	private ImageView iv_back;
	private TextView tv_manage;
	private ListView lv_myaddress;
	private RelativeLayout rl_address;
	private Users user;
	private ACache ache;
	/**
	 * Defaults to false when the extra is absent, which selects picker mode.
	 */
	private boolean isMyFragment;
	private MyAddressAdapter adapter;
	private AddressAdapter addressAdapter;
	private String lat;
	private String lng;
	private String delivery_dis;
	private TextView tv_my_address;
	/**
	 * Never changed in this class, so only the first page of 30 addresses is ever fetched.
	 */
	private int page = 1;
	private boolean isAddAddress = true;

	@Override
	protected int getContentView() {
		return R.layout.activity_my_address;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user = BamsApplication.getInstance().getUser_2();
		ache = ACache.get(this);
		isMyFragment = getIntent().getBooleanExtra("isMyFragment", false);
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		Log.e("updateaddress", "my address lat=" + lat + " lng=" + lng);
		delivery_dis = getIntent().getStringExtra("delivery_dis");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_manage = (TextView) findViewById(R.id.tv_manage);
		lv_myaddress = (ListView) findViewById(R.id.lv_myaddress);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_my_address = (TextView) findViewById(R.id.tv_my_address);
		lv_myaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The values returned are read from the row's TextViews, while usability is read
				// from addressAdapter at the same position.
				TextView arrid = (TextView) arg1.findViewById(R.id.tv_arrid);
				TextView name = (TextView) arg1.findViewById(R.id.tv_name);
				TextView phone = (TextView) arg1.findViewById(R.id.tv_phone);
				TextView address = (TextView) arg1.findViewById(R.id.tv_address);
				if (!isMyFragment) {
					// Only the value 1 counts as usable; any other value keeps the screen open and
					// shows the out-of-range toast.
					if (addressAdapter.getItem(arg2).getIsCanUse() == 1) {
						Intent intent = new Intent();
						intent.putExtra("name", name.getText().toString());
						intent.putExtra("phone", phone.getText().toString());
						intent.putExtra("address", address.getText().toString());
						intent.putExtra("arrid", arrid.getText().toString());
						// setResult runs before finish() so the caller receives these extras when
						// this screen closes.
						setResult(RESULT_OK, intent);
						MyAddressActivity.this.finish();
					}else{
						Toast.makeText(MyAddressActivity.this, "亲,您的地址超出了配送范围", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		iv_back.setOnClickListener(listener);
		tv_manage.setOnClickListener(listener);
		rl_address.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				MyAddressActivity.this.finish();
				break;
			case R.id.rl_address:
				Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
				// The list is not refreshed through a result here; onResume reloads it after
				// AddAddressActivity closes.
				intent.putExtra("isAddAddress", true);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		// Without a logged-in user, userid is sent as an empty string instead of being left out.
		if (user != null) {
			params.put("userid", user.getId());
		} else {
			params.put("userid", "");
		}
		params.put("page", page);
		params.put("pagesize", 30);
		// Plain mode sends the three range keys as empty strings. Picker mode sends the caller's
		// values, which may be null if those extras were absent.
		if (isMyFragment) {
			params.put("diskm", "");
			params.put("locx", "");
			params.put("locy", "");
		} else {
			params.put("diskm", delivery_dis);
			params.put("locx", lat);
			params.put("locy", lng);
		}
		get("api/V1/address", params);
	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject object = JSONObjectInstrumentation.init(jsonStr);
			int code = object.getInt("code");
			String message = object.getString("message");
			// A nonzero code shows a toast. A null "data" leaves the current adapter in place. A
			// JSON error is printed and otherwise ignored.
			if (code == 0) {
				if (!object.isNull("data")) {
					MyAddressResult MyAddressResult = GsonUtils.getSingleBean(
							jsonStr, MyAddressResult.class);
					setDate(MyAddressResult.data);
				}
			} else {
				showToast("获取数据失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new adapter is built for every reply, and only the one that matches the mode is set, so
	 * addressAdapter exists only in picker mode, the only mode whose click handler reads it.
	 */
	private void setDate(List<MyAddress> date_1) {
		if (isMyFragment) {
			adapter = new MyAddressAdapter(date_1, context);
			lv_myaddress.setAdapter(adapter);
		} else {
			addressAdapter = new AddressAdapter(date_1, context);
			lv_myaddress.setAdapter(addressAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading after super.onResume() refreshes the list when the screen first shows and each
		// time it returns to the front.
		request();
	}
}
