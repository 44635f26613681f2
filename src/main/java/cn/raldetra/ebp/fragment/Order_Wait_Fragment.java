/*
 * Shows the first page of the user's orders fetched with type 6 in a list, and opens a detail
 * screen when a row is tapped. initView caches the user and wires the click handler. onResume
 * calls request on every return to the fragment. onSuccess parses the reply into MyOrderResult and
 * passes its data to setDate, which installs a fresh adapter.
 */
package cn.raldetra.ebp.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.adapter.MyOrderAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.MyOrder;
import cn.raldetra.ebp.entity.MyOrderResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.GsonUtils;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单---待接单
 */
public class Order_Wait_Fragment extends BaseHttpFragment {
	/**
	 * A new adapter replaces this one on every successful load, and row clicks read their items
	 * from it.
	 */
	private MyOrderAdapter adapter;

	private ListView lv_order_wait;

	private Users user;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("code");
			String message = object.getString("message");
			// Rows are rebuilt only when code is 0 and data is present; any other reply leaves the
			// current rows in place, and parse errors are printed and dropped.
			if (0 == code && !object.isNull("data")) {
				MyOrderResult result = GsonUtils.getSingleBean(jsonStr,
						MyOrderResult.class);
				setDate(result.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	private void setDate(List<MyOrder> list) {
		if (list != null) {
			adapter = new MyOrderAdapter(list, context);
			lv_order_wait.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		params.put("type", 6);
		// Without a cached user, the request is sent with no userid.
		if (user != null) {
			params.put("userid", user.getId());// 用户ID
		}
		params.put("shopid", "");
		params.put("billbo", "");
		params.put("starttime", "");
		params.put("endtime", "");
		// Only page 1 with at most 30 orders is asked for, and the shop, bill and time filters are
		// sent blank.
		params.put("page", 1);
		params.put("pagesize", 30);
		get(Constant.MyOrder, params);
	}

	@Override
	public void onResume() {
		super.onResume();
		request();
	}

	@Override
	protected int getContentView() {

		return R.layout.fragment_order_wait;
	}

	@Override
	protected void initView(View contentView) {
		user = BamsApplication.getInstance().getUser_2();
		lv_order_wait = (ListView) contentView
				.findViewById(R.id.lv_order_wait);
		lv_order_wait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView tv_order_id = (TextView) view
						.findViewById(R.id.tv_order_id);
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				intent.putExtra("orderid", tv_order_id.getText().toString());
				// Rows exist only after setAdapter has run, so adapter is set by the time a click
				// arrives, and arg2 indexes the same list.
				intent.putExtra("MyOrder", (Serializable) adapter.getItem(arg2));
				startActivity(intent);

			}
		});
	}
}
