/*
 * Edits the user's nickname. The field is prefilled from the "name" extra with the cursor at the
 * end. Save sends userid, username and an empty rndcode to editusername. A reply with code 0
 * returns the typed text as "changed_name" with RESULT_OK.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.StringUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeNameActivity extends BaseHttpActivity implements View.OnClickListener {
	
	private ImageView iv_back,iv_save;
	private EditText et_name;
	private String name;
	private Users user;

	@Override
	protected int getContentView() {
		return R.layout.activity_change_name;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		name = getIntent().getStringExtra("name");
		user = BamsApplication.getInstance().getUser_2();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		if (!StringUtil.isEmpty(name)) {
			et_name.setText(name);
			et_name.setSelection(name.length());
		}
		iv_back.setOnClickListener(this);
		iv_save.setOnClickListener(this);
	}

	@Override
	protected void onSuccess(int requestCode, String result) {
		int code;
		String msg;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any parse error is swallowed, so a malformed reply shows no toast and the screen
			// stays open.
			code = jsonObject.getInt("code");
			msg = jsonObject.getString("message");
			if (code == 0) {
				showToast("修改成功");
				Intent intent = new Intent();
				// This returns the field's text at reply time, not necessarily the text that was
				// sent.
				intent.putExtra("changed_name", et_name.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast("修改失败");
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			name = et_name.getText().toString();
			// An empty name stops the save with a toast, and no request is sent.
			if (StringUtil.isEmpty(name)) {
				showToast("请填写您的姓名");
			} else {
				RequestParams params = new RequestParams();
				// userid is left out when no user is stored, and the request is still sent.
				if(user!=null){
					params.put("userid", user.getId());
				}
				params.put("username", name);
				params.put("rndcode", "");
				post("api/V1/editusername?", params);
			}
			break;
		}

	}

	@Override
	protected void request() {

	}

}
