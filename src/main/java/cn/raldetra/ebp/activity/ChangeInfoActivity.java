/*
 * Shows the signed-in user's name, phone and cached password, and opens a separate editor screen
 * for each one with request codes 3 (name), 4 (password) and 5 (phone). onActivityResult copies
 * edited values back into the labels, and for name and phone also into the user object held by
 * BamsApplication. Back returns the current label texts to the caller. Exit clears the saved login
 * in SharedPreferences, ACache and the user_info file, then starts MainActivity.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.MyLog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ChangeInfoActivity extends BaseHttpActivity implements
		ISimpleDialogListener {

	private ImageView iv_back;
	private TextView tv_name, tv_password, tv_phone;
	private LinearLayout ll_name, ll_password, ll_phone;
	private Button bt_exit;
	/**
	 * One Intent field is reused by every click handler and by the dialog callback.
	 */
	private Intent intent;
	private Users user;
	private ACache ache;

	@Override
	protected int getContentView() {
		return R.layout.activity_change_info;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user = BamsApplication.getInstance().getUser_2();
		ache = ACache.get(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_password = (TextView) findViewById(R.id.tv_password);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		bt_exit = (Button) findViewById(R.id.bt_exit);
		if (user != null) {
			tv_name.setText(user.getUser_name());
			// The literal text "null" is treated like a missing number, so the phone label is left
			// blank.
			if (user.getMobile() != null && !user.getMobile().equals("null")) {
				MyLog.e("TAG", user.getMobile() + "个人信息手机号");
				tv_phone.setText(user.getMobile());
			} else {
				tv_phone.setText("");
			}
		}
		// This is read even when user is null, so the password label shows whatever ACache holds.
		tv_password.setText(ache.getAsString("user_password"));
		iv_back.setOnClickListener(listener);
		ll_password.setOnClickListener(listener);
		ll_phone.setOnClickListener(listener);
		bt_exit.setOnClickListener(listener);
		ll_name.setOnClickListener(listener);
	}

	@Override
	protected void onSuccess(int requestCode, String result) {

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				intent = new Intent();
				intent.putExtra("username", tv_name.getText().toString());
				intent.putExtra("phone", tv_phone.getText().toString());
				intent.putExtra("userpwd", tv_password.getText().toString());
				// Result code 4 is used here, not RESULT_OK, so the caller must check for 4 to
				// read the username, phone and userpwd extras.
				setResult(4, intent);
				finish();
				break;
			case R.id.ll_name:

				// Only names containing "au" can be edited. Any other name gets a toast saying the
				// nickname can be changed once. user must be non-null at this point.
				if (user.getUser_name().indexOf("au") != -1) {
					intent = new Intent(ChangeInfoActivity.this,
							ChangeNameActivity.class);
					intent.putExtra("name", tv_name.getText().toString());
					startActivityForResult(intent, 3);
				} else {

					Toast.makeText(ChangeInfoActivity.this, "昵称只可更改一次",
							Toast.LENGTH_SHORT).show();

				}

				break;

			case R.id.ll_password:
				intent = new Intent(ChangeInfoActivity.this,
						ChangePasswordActivity.class);
				// The password editor uses this phone number when it requests verification codes.
				intent.putExtra("phone", tv_phone.getText().toString());
				intent.putExtra("password", tv_password.getText().toString());
				startActivityForResult(intent, 4);
				break;
			case R.id.ll_phone:
				intent = new Intent(ChangeInfoActivity.this,
						ChangeTelPhoneActivity.class);
				intent.putExtra("phone", tv_phone.getText().toString());
				startActivityForResult(intent, 5);
				break;
			case R.id.bt_exit:
				// Logout clears SharedPreferences, then the ACache password, then the application
				// user, before the file below is overwritten.
				SharedPreferences sdf = getSharedPreferences("login_user", MODE_PRIVATE);
				SharedPreferences.Editor edit = sdf.edit();
				edit.putString("user_name", null);
				edit.putString("user_password", null);
				edit.commit();
				ache.put("user_password", (String) null);
				intent = new Intent(ChangeInfoActivity.this, MainActivity.class);
				BamsApplication.getInstance().setUser(null);
				// This simulates a tap on MainActivity's static ll_main view, so MainActivity must
				// already have set that view.
				MainActivity.ll_main.performClick();
				
				ObjectOutputStream out = null;
				try {

					// The user_info file is overwritten with a serialized null, so a later read
					// gets null rather than the old user.
					out = new ObjectOutputStream(context.openFileOutput(
							"user_info", MODE_PRIVATE));

					out.writeObject(null);
					MyLog.e("TAG", "退出登陆后将本地文件user对象设置为null");

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					if(out!=null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// MainActivity starts only after the cleanup, whether or not the file write
				// failed.
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editors that finish without RESULT_OK, such as on back, change nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				String changed_name = data.getStringExtra("changed_name");
				tv_name.setText(changed_name);
				// Both the label and the shared user object are updated so that other screens see
				// the new name.
				BamsApplication.getInstance().getUser_2().setUser_name(changed_name);
				break;
			case 4:
				String changed_pwd = data.getStringExtra("changed_pwd");
				tv_password.setText(changed_pwd);
				break;
			case 5:
				String changed_phone = data.getStringExtra("changed_phone");
				tv_phone.setText(changed_phone);
				BamsApplication.getInstance().getUser_2().setMobile(changed_phone);
				break;
			}
		}
	}

	@Override
	protected void request() {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Opens the login screen for any dialog requestCode.
		intent = new Intent(ChangeInfoActivity.this,LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
}
