/*
 * Shows orders fetched from the order endpoint with type 4 and fetches them again on every resume.
 * Tapping a row opens OrderActivity with that row's displayed order id and the MyOrder item at the
 * same position.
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
import cn.raldetra.ebp.util.GsonUtils;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Order_Cancel_Fragment extends BaseHttpFragment {

	private ListView lv_order_cancel;
	private Users user;
	private MyOrderAdapter adapter;

	@Override
	protected void onSuccess(int code, String content) {

		try {
			JSONObject obj = new JSONObject(content);
			int json_code = obj.getInt("code");
			String message = obj.getString("message");
			// The list is replaced only when the server reports code 0 with data; otherwise, or on
			// a parse error, the previous list stays.
			if (json_code == 0 && !obj.isNull("data")) {
				MyOrderResult result = GsonUtils.getSingleBean(content,
						MyOrderResult.class);
				setDate(result.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDate(List<MyOrder> list) {
		if (list != null) {
			// A new adapter is built for each response, so a refetch replaces the rows rather than
			// adding to them.
			adapter = new MyOrderAdapter(list, context);
			lv_order_cancel.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		params.put("type", 4);
		// userid is left out when no user is stored; the remaining filters are sent as empty
		// strings, and the first 30 orders are requested.
		if(user!=null){
			params.put("userid", user.getId());
		}
		params.put("shopid", "");
		params.put("billbo", "");
		params.put("starttime", "");
		params.put("endtime", "");
		params.put("page", 1);
		params.put("pagesize", 30);

		get("api/V1/Order", params);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetches each time the fragment resumes, so the list reflects the server state on every
		// return.
		request();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_order_cancel;
	}

	@Override
	protected void initView(View contentView) {
		// The user is read once here, and request() uses this copy, so a user stored later is not
		// seen until the view is rebuilt.
		user = BamsApplication.getInstance().getUser_2();
		lv_order_cancel = (ListView) contentView
				.findViewById(R.id.lv_order_cancel);
		lv_order_cancel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The order id comes from the row's text view, while the MyOrder object comes from
				// the adapter at the same position; both describe the clicked row.
				TextView tv_order_id = (TextView) arg1
						.findViewById(R.id.tv_order_id);
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				intent.putExtra("orderid", tv_order_id.getText().toString());
				intent.putExtra("MyOrder", (Serializable) adapter.getItem(arg2));
				startActivity(intent);
			}
		});
	}

}
