/*
 * Shows the current user's followed shops in a list and opens a shop when a row is tapped.
 * request() asks for page 1 with 30 items and, if a user is stored, that user's id. onSuccess
 * parses the reply into CollectShopResult and passes its data to setDate, which builds the
 * adapter. The back icon sends a com.ylz.myinfo broadcast before closing.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.CollectShopAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.CollectShop;
import cn.raldetra.ebp.entity.CollectShopResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class CollectShopActivity extends BaseHttpActivity {

	// 提供给ListView控件显示数据
	private ListView lv_collect_shop;
	// 返回
	private ImageView iv_back;
	private Users user;

	/**
	 * 请求返回结果
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
			// A non-zero code shows a failure toast, while code 0 with a null data field leaves
			// the list empty without a message.
			if (obj.getInt("code") == 0) {
				if (!obj.isNull("data")) {
					CollectShopResult result = GsonUtils.getSingleBean(jsonStr, CollectShopResult.class);
					setDate(result.data);
				}
			} else {
				showToast("获取数据失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充控件，回调方法
	 * 
	 * @param list
	 */
	private void setDate(List<CollectShop> list) {

		// 设置数据 注：不设置没有数据
		if (list != null) {
			// A null list shows the no-followed-shops toast; an empty but non-null list gets an
			// adapter with no rows.
			CollectShopAdapter adapter = new CollectShopAdapter(list, context);
			// 填充控件
			lv_collect_shop.setAdapter(adapter);
		} else {
			showToast("没有关注的店铺");
		}
	}

	/**
	 * 发送请求的抽象方法
	 */
	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		// userid is sent only when a user is stored.
		if (user != null) {
			params.put("userid", user.getId());// 用户Guid
		}
		params.put("page", 1);// 页码
		params.put("pagesize", 30);// 数量
		get("api/V1/shopfav", params);
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected int getContentView() {
		return R.layout.activity_collect_shop;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		// Read before the request is built, since request() reads user.
		user = BamsApplication.getInstance().getUser_2();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_collect_shop = (ListView) findViewById(R.id.lv_collect_shop);
		// 点击item进入店铺页面
		lv_collect_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shop id is read from the row's tv_collect_id view, so the adapter must fill
				// that view for each row.
				TextView tv = (TextView) view.findViewById(R.id.tv_collect_id);
				Intent intent = new Intent(CollectShopActivity.this, ShopActivity.class);
				intent.putExtra("shopid", tv.getText().toString());
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast is sent before finish, so receivers hear of the return as this
				// screen closes.
				sendBroadcast(new Intent("com.ylz.myinfo"));
				finish();
			}
		});
	}

}
