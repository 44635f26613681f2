/*
 * Creates a new delivery address or edits an existing one, depending on the boolean extra
 * isAddAddress. In edit mode initView fills the fields from intent extras, including the address
 * id, the default flag and the coordinates. In add mode it hides the delete controls. Tapping the
 * address field opens SearchAddressActivity, and onActivityResult writes back the area text and
 * latitude/longitude. Save checks the inputs and then posts them with tag 3, while delete posts
 * the address id with tag 4. In onSuccess, code 0 shows a success toast and finishes; any other
 * code shows a toast and keeps the screen open.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.VerificationUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改地址/新增地址
 */
public class AddAddressActivity extends BaseHttpActivity implements View.OnClickListener {
	private EditText et_name,et_phone,et_number;
	private TextView tv_title;
	private ImageView iv_back;
	private TextView iv_save;
	private TextView et_address,tv_delete_address;
	private ImageButton iv_not,iv_is;
	/**
	 * isDefault holds "1" or "0" and is what gets sent as is_default. isdef is the flag received
	 * on entry and only decides whether delete is allowed. lat and lng stay null in add mode until
	 * an address is picked.
	 */
	private String name,area,phone,address,isDefault="",isdef,addrid,lat,lng;
	/**
	 * Fixed at startup; it decides the title, whether addrid is sent empty, and which controls are
	 * shown.
	 */
	private boolean isAddAddress; 
	private Users user;
	private View iv_delete_view;
	
	@Override
	protected void onSuccess(int requestTag, String result) {
		try {
			if (requestTag == 3) {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				String message =jsonObject.getString("message");
				if (code==0) {
					// The success toast is chosen by matching the title text set in initView. If
					// these strings stop matching those titles, a code 0 reply neither shows a
					// toast nor finishes.
					if (tv_title.getText().toString().equals("新增地址")) {
						showToast("添加地址成功");
						finish();
					}else if (tv_title.getText().toString().equals("修改地址")) {
						showToast("修改地址成功");
						finish();
					}
				}else {
					showToast(message);
				}
			}
			if (requestTag == 4) {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				String message =jsonObject.getString("message");
				if (code==0) {
					showToast("删除地址成功");
					finish();
				}else {
					// Unlike tag 3, a failed delete ignores the server message and shows a fixed
					// text.
					showToast("删除失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void request() {
		
		
	}
	

	@Override
	protected int getContentView() {
		
		return R.layout.activity_add_address;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user=BamsApplication.getInstance().getUser_2();
		// Defaults to false, so a caller that omits the extra gets edit mode and must supply the
		// other extras.
		isAddAddress=getIntent().getBooleanExtra("isAddAddress", false);
		tv_title=(TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_save=(TextView) findViewById(R.id.iv_save);
		et_name=(EditText) findViewById(R.id.et_name);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_address=(TextView) findViewById(R.id.et_address);
		et_number=(EditText) findViewById(R.id.et_number);
		iv_not=(ImageButton) findViewById(R.id.iv_not);
		iv_is=(ImageButton) findViewById(R.id.iv_is);
		tv_delete_address=(TextView) findViewById(R.id.tv_delete_address);
		iv_delete_view=findViewById(R.id.iv_delete_view);
		if (isAddAddress) {
			tv_title.setText("新增地址");
			iv_not.setVisibility(View.VISIBLE);
			iv_is.setVisibility(View.GONE);
			iv_delete_view.setVisibility(View.GONE);
			tv_delete_address.setVisibility(View.GONE);
		} else {
			 name=getIntent().getStringExtra("name");
			 phone=getIntent().getStringExtra("phone");
			 area=getIntent().getStringExtra("area");
			 address=getIntent().getStringExtra("address");
			 addrid=getIntent().getStringExtra("addrid");
			 isdef=getIntent().getStringExtra("isdefault");
			 lat=getIntent().getStringExtra("lat");
			 lng=getIntent().getStringExtra("lng");
			// Any value other than "0" counts as default, so isdef must be present in edit mode.
			if (isdef.equals("0")) {
				isDefault="0";
				iv_not.setVisibility(View.VISIBLE);
				iv_is.setVisibility(View.GONE);
			}else {
				isDefault="1";
				iv_not.setVisibility(View.GONE);
				iv_is.setVisibility(View.VISIBLE);
			}
			tv_title.setText("修改地址");
			et_name.setText(name);
			et_phone.setText(phone);
			et_address.setText(area);
			et_number.setText(address);
		}
		
		if (!et_name.getText().equals("")) {
			et_name.setSelection(et_name.getText().toString().length());//将光标追踪到内容的最后 
		}
		iv_back.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_not.setOnClickListener(this);
		iv_is.setOnClickListener(this);
		et_address.setOnClickListener(this);
		tv_delete_address.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			name=et_name.getText().toString();
			phone=et_phone.getText().toString();
			area=et_address.getText().toString();
			address=et_number.getText().toString();
			// Checks run in order and stop at the first failure, so only one toast appears; the
			// phone must also pass VerificationUtil.isMoblie.
			if (StringUtil.isEmpty(name)) {
				showToast("请填写收货人的姓名");
			}else if (StringUtil.isEmpty(phone)) {
				showToast("请填写收货人的手机号");
			} else if (!VerificationUtil.isMoblie(phone)) {
				showToast("请填写正确的手机号");
			}else if (StringUtil.isEmpty(area)) {
				showToast("请填写收货人地址");
			}else if (StringUtil.isEmpty(address)) {
				showToast("请填写具体门牌号");
			}else {
				RequestParams params=new RequestParams();
				if (isAddAddress) {
					// A new address sends an empty addrid; edit mode sends the id received on
					// entry.
					params.put("addrid", "");
				}else {
					params.put("addrid", addrid);
				}
				if (user!=null) {
					params.put("user_id", user.getId());
				}
				params.put("accept_name", name);
				params.put("area", area);
				params.put("jiedao", "");
				params.put("address",address);
				params.put("mobile", phone);
				params.put("telphone", "");
				params.put("email", "");
				params.put("post_code", "");
				params.put("is_default", isDefault);
				// realx carries latitude and realy longitude. In edit mode these are the values
				// passed in unless a new address was picked.
				params.put("realx", lat);
				params.put("realy", lng);
				Log.e("updateaddress", "add lat="+lat+" lng="+lng);
			    // Tag 3 sends the response to the save branch of onSuccess.
			    postDialog("api/V1/saveaddress?", params, 3);
			}
			break;
		case R.id.et_address:
			Intent intent=new Intent(this,SearchAddressActivity.class);
			// Request code 3 is matched in onActivityResult together with result code 3 or 4.
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_not:
			// The two icons toggle each other: tapping the unset icon marks the address as
			// default, and tapping the set icon clears it. Only one is visible at a time.
			isDefault="1";
			iv_not.setVisibility(View.GONE);
			iv_is.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_is:
			isDefault="0";
			iv_is.setVisibility(View.GONE);
			iv_not.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_delete_address:
			// Uses the flag received on entry, not the toggled isDefault, so an address that was
			// default when opened stays undeletable even after its icon is toggled off.
			if (isdef.equals("1")) {
				showToast("默认地址不可删除");
			}else {
				RequestParams params1=new RequestParams();
				if (!StringUtil.isEmpty(addrid)) {
					params1.put("addrid", addrid);
				}
				if (user!=null) {
					params1.put("user_id", user.getId());
				}
				postDialog("api/V1/deladdress?", params1, 4);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		//定位地址回调
		if (arg0==3&&arg1==3) {
			// Result code 3 returns a located address as one string; result code 4 returns area
			// and street separately.
			area=data.getStringExtra("address");
			lat=data.getStringExtra("lat");
			lng=data.getStringExtra("lng");
			Log.e("submit", "定位："+area+"==="+area.substring(0, 2));
			// A two-character leading country name is stripped for display, e.g. "中国北京市" shows as
			// "北京市". Save re-reads area from this label.
			if (area.substring(0, 2).equals("中国")) {
				et_address.setText(area.substring(2, area.length()));
			}else {
				et_address.setText(area.substring(0, area.length()));
			}
		}
		//检索地址回调
		if (arg0==3&&arg1==4) {
			address=data.getStringExtra("address");
			area=data.getStringExtra("area");
			lat=data.getStringExtra("lat");
			lng=data.getStringExtra("lng");
			Log.i("jing", "检索传值："+area+address);
			// The joined text becomes area on save, and the address set here is replaced there by
			// the house-number field.
			et_address.setText(area+address);
		}
	}
	
	
}
