/*
 * Lists the current user's coupons with status type 0 in a ListView bound through CouponAdapter.
 * initView loads the user and the list view before any request. request then sends a GET to
 * api/V1/Coupon, and onSuccess parses the reply and hands its data list to setDate. Both request
 * and onSuccess depend on the state that initView sets.
 */
package cn.raldetra.ebp.fragment;

import android.view.View;
import android.widget.ListView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.CouponAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.entity.CouponResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class Coupon_None_Fragment extends BaseHttpFragment {

	private ListView lv_coupon_none;//优惠券listview
	private CouponAdapter adapter;
	/**
	 * Starts at 1 and is never changed here, so only the first page of at most 50 coupons is
	 * fetched.
	 */
	private int page = 1;
	private Users user;//用户
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int code = jsonObject.getInt("code");
			// The value is unused, but getString throws when the key is absent. The catch then
			// only logs, and the list keeps its old contents.
			jsonObject.getString("message");
			if (code == 0) {
				if (!jsonObject.isNull("data")) {
					CouponResult result = GsonUtils.getSingleBean(jsonStr, CouponResult.class);
					setDate(result.data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the adapter on every call rather than updating it. A null list leaves whatever
	 * adapter was set before.
	 */
	private void setDate(List<Coupon> lists){
		if(lists!=null){
			adapter = new CouponAdapter(lists, context);
			lv_coupon_none.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		// Without a user, userid is omitted and the request is still sent.
		if(user!=null){
			params.put("userid", user.getId());
		}
		params.put("type",0);//优惠券状态0:未使用1:已使用2:已过期
		params.put("page",page);
		params.put("pagesize",50);
		
		get("api/V1/Coupon", params);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_coupon_none;
	}

	@Override
	protected void initView(View contentView) {
		user = BamsApplication.getInstance().getUser_2();
		lv_coupon_none =(ListView) contentView.findViewById(R.id.lv_coupon_none);
	}
}
