/*
 * Lists the current user's orders of type 2: each resume sends api/V1/Order for page 1 with
 * pagesize 30, and a reply with code 0 and non-null data is mapped by Gson into MyOrderResult and
 * shown through a new MyOrderAdapter. The user is read once in initView; when it is null the
 * request goes without a userid. Tapping a row opens OrderActivity with that row's tv_order_id
 * text and the adapter's MyOrder at that position.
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

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单完成
 */
public class Order_Finish_Fragment extends BaseHttpFragment {

	private ListView lv_order_finish;
	private MyOrderAdapter adapter;
	private Users user;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
			int code = obj.getInt("code");
			String message = obj.getString("message");
			// Any other reply, or a parse failure caught below, leaves the current adapter and
			// rows in place.
			if(code==0&&!obj.isNull("data")){
				MyOrderResult result = GsonUtils.getSingleBean(jsonStr,
						MyOrderResult.class);
				setDate(result.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the adapter on each call rather than updating it; a null list keeps what is already
	 * shown.
	 */
	private void setDate(List<MyOrder> list) {
		if (list != null) {
			adapter = new MyOrderAdapter(list, context);
			lv_order_finish.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		params.put("type", 2);
		if(user!=null){
			params.put("userid", user.getId());
		}
		// Shop, billbo and time filters go as empty strings, so only type, user and paging narrow
		// the query; later pages are never requested.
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
		request();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_order_finish;
	}

	@Override
	protected void initView(View view) {
		user = BamsApplication.getInstance().getUser_2();
		lv_order_finish = (ListView) view.findViewById(R.id.lv_order_finish);
		lv_order_finish
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The order number comes from the tapped row's text, and the cast needs
						// the adapter's item to be Serializable or it throws; adapter is the one
						// set by the latest reply.
						TextView tv_order_id = (TextView) view
								.findViewById(R.id.tv_order_id);
						Intent intent = new Intent(getActivity(),
								OrderActivity.class);
						intent.putExtra("orderid",
								tv_order_id.getText().toString());
						intent.putExtra("MyOrder",
								(Serializable) adapter.getItem(position));
						startActivity(intent);
					}
				});
	}
}
