/*
 * Shows the user's messages and opens a screen that matches each message's type when it is tapped.
 * onResume fetches the first 30 messages whenever the screen becomes visible, and onSuccess
 * rebuilds the adapter from the reply. A tap first posts the message id to a status endpoint, then
 * starts the target activity with the extras it needs. The back icon sends a "com.ylz.myinfo"
 * broadcast before closing. request() is empty, and the list load lives in onResume.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.MyMessageAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.MyMessage;
import cn.raldetra.ebp.entity.MyMessageResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageActivity extends BaseHttpActivity {

	private ImageView iv_back;

	private ListView lv_message;
	private Users user;
	private MyMessageAdapter adapter;
	private String type;
	private List<MyMessage> message_list;

	@Override
	protected int getContentView() {
		return R.layout.activity_my_message;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user = BamsApplication.getInstance().getUser_2();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_message = (ListView) findViewById(R.id.lv_message);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RequestParams params =  new RequestParams();
				// Without a user, userid is left out of the status post entirely.
				if(user!=null){
					params.put("userid", user.getId());
				}
				// The id is read from the tapped row, as below: message_list is reset on every
				// response and can be empty while the adapter still shows rows.
				params.put("messageid", adapter.getItem(arg2).getId());
				post("api/V1/messagestatus?", params);
				//点击条目跳转的activity
				type = adapter.getItem(arg2).getType();
				String dataId = adapter.getItem(arg2).getDataId();
				if(type.equals("per_coupon")){
					Intent intent = new Intent(MyMessageActivity.this, MyCouponActivity.class);
					startActivity(intent);
				}else if(type.equals("sys_message")){
					Intent intent = new Intent(MyMessageActivity.this, MyMessageDetailActivity.class);
					// The whole message is passed as a Serializable extra, so MyMessage must
					// implement Serializable or the cast throws at runtime.
					intent.putExtra("MyMessage",(Serializable)adapter.getItem(arg2));
					startActivity(intent);
				}else if(type.equals("per_shop")){
					Intent intent = new Intent(MyMessageActivity.this, ShopActivity.class);
					// dataId is a shop id here and an order id for "per_order"; for "per_url" the
					// link comes from the message content instead.
					intent.putExtra("shopid", dataId);
					startActivity(intent);
				}else if(type.equals("per_order")){
					Intent intent = new Intent(MyMessageActivity.this, OrderActivity.class);
					Log.e("order", "orderId="+dataId);
					intent.putExtra("order_id", dataId);
					startActivity(intent);
				}else if(type.equals("per_url")){
					Intent intent = new Intent(MyMessageActivity.this, TheHotActivity.class);
					intent.putExtra("linkUrl", adapter.getItem(arg2).getContent());
					startActivity(intent);
				}else if(type.equals("per_health")){
					Intent intent = new Intent(MyMessageActivity.this, MyRealthReport.class);
					startActivity(intent);
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sent with no extras, just before finish(), on every tap of the back icon.
				sendBroadcast(new Intent("com.ylz.myinfo"));
				MyMessageActivity.this.finish();
			}
		});
	}

	@Override
	protected void request() {
		
	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		// onSuccess ignores requestCode, so replies to the status post are parsed the same way as
		// message-list replies.
		try {
			JSONObject object = JSONObjectInstrumentation.init(jsonStr);
			int code = object.getInt("code");
			String message = object.getString("message");
			message_list = new ArrayList<MyMessage>();
			Log.e("order", "order jsonStr="+jsonStr);
			if (code == 0) {
				if (!object.isNull("data")) {
					MyMessageResult result = GsonUtils.getSingleBean(jsonStr,
							MyMessageResult.class);
					setDate(result.data);
					message_list = result.data;
				}
			} else {
				showToast("获取数据失败");
			}
		} catch (Exception e) {
		}
	}

	private void setDate(List<MyMessage> message) {
		// Each successful reply with data replaces the adapter; an error code or null data leaves
		// the old one in place.
		adapter = new MyMessageAdapter(message, context);
		lv_message.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		// Loading here refreshes the list each time the user returns from a message's target
		// screen.
		super.onResume();
		RequestParams params = new RequestParams();
		if(user!=null){
			params.put("userid", user.getId());
		}
		params.put("page", 1);
		params.put("pagesize", 30);
		get("api/V1/message", params);
	}
}
