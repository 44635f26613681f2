/*
 * Lists the current user's coupons with status type 2 in a ListView bound through CouponedAdapter.
 * initView must run first, because it loads the user that request reads and the list view that
 * setDate fills. request sends a GET to api/V1/Coupon for page 1, and onSuccess parses a reply
 * with code 0 and non-null data into CouponResult before binding it.
 */
package cn.raldetra.ebp.fragment;

import android.view.View;
import android.widget.ListView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.CouponedAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.Coupon;
import cn.raldetra.ebp.entity.CouponResult;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class Coupon_OutDate_Fragment extends BaseHttpFragment {

	private ListView lv_coupon_outdate;//优惠券listview
	private CouponedAdapter adapter;
	private Users user;//用户
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int code = jsonObject.getInt("code");
			// The message value is discarded. A reply without that key throws here, is only
			// logged, and leaves the list unchanged.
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
	 * Builds a new adapter for each reply. A null list is skipped, so the previous adapter stays.
	 */
	private void setDate(List<Coupon> lists){
		if(lists!=null){
			adapter = new CouponedAdapter(lists, context);
			lv_coupon_outdate.setAdapter(adapter);
		}
	}

	@Override
	protected void request() {
		RequestParams params = new RequestParams();
		// A null user means the request goes out without userid.
		if(user!=null){
			params.put("userid", user.getId());
		}
		params.put("type",2);//优惠券状态0:未使用1:已使用2:已过期
		// The page is fixed at 1 with a page size of 50, so coupons past the fiftieth are never
		// requested.
		params.put("page",1);
		params.put("pagesize",50);
			
		get("api/V1/Coupon", params);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_coupon_outdate;
	}

	@Override
	protected void initView(View contentView) {
		user = BamsApplication.getInstance().getUser_2();
		lv_coupon_outdate =(ListView) contentView.findViewById(R.id.lv_coupon_outdate);
	}
}
