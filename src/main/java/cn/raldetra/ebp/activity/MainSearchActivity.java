/*
 * Lets the user search shops by keyword around a location given by the caller, and opens a shop
 * page when a result row is tapped. initView reads the "lat" and "lng" extras and wires the back
 * icon, the search button and the result list. Tapping search sends a GET with the keyword and
 * those coordinates, and onSuccess parses the reply and installs a new list adapter. request()
 * does nothing here, so searches start only from the search button.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.Main_ShopsAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Wxshop_setting;
import cn.raldetra.ebp.entity.Wxshop_settingResult;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.util.StringUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class MainSearchActivity extends BaseHttpActivity implements
		View.OnClickListener {

	private EditText et_search;
	private ListView lv_search;
	private TextView tv_search;
	private String lat;
	private String lng;
	private ImageView iv_back;

	@Override
	protected int getContentView() {
		return R.layout.activity_main_search;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		// Read once here and reused for every search; either may be null if the caller left the
		// extra out.
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The shop id comes from the row's tv_id text, not from the adapter; if it is
				// empty, the shop screen opens without a "shopid" extra.
				TextView tv_id = (TextView) arg1.findViewById(R.id.tv_id);
				Intent intent = new Intent(MainSearchActivity.this, ShopActivity.class);
				if (!StringUtil.isEmpty(tv_id.getText().toString())) {
					intent.putExtra("shopid", tv_id.getText().toString());
				}
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_search:
			String key = et_search.getText().toString();
			// An empty keyword sends no request and only shows a prompt.
			if(!StringUtil.isEmpty(key)){
				RequestParams params = new RequestParams();
				params.put("locx", lat);
				params.put("locy", lng);
				// Only the first page of at most 30 results is requested, and nothing here asks
				// for later pages.
				params.put("page", 1);
				params.put("pagesize", 30);
				params.put("keywords", key);
				get("api/V1/shop?", params);
			} else {
				showToast("请输入关键字搜索");
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			JSONObject object = JSONObjectInstrumentation.init(jsonStr);
			int code = object.getInt("code");
			String message = object.getString("message");
			int count = object.getInt("count");
			// count is checked before code, so a reply with count 0 shows the not-found toast even
			// when code is nonzero. A missing "code", "message" or "count" key makes getInt or
			// getString throw, which the catch below absorbs.
			if (count == 0) {
				Toast.makeText(this, "亲，没有找到您搜索的哦!~", Toast.LENGTH_SHORT).show();
			} else if (code == 0) {
				if (!object.isNull("data")) {
					Wxshop_settingResult wxshop_settingResult = GsonUtils
							.getSingleBean(jsonStr, Wxshop_settingResult.class);
					setData(wxshop_settingResult.data);
				}
			} else {
				showToast("获取数据失败");
			}
		} catch (Exception e) {
			// A parse failure is only printed, and the list keeps its previous results.
			e.printStackTrace();
		}
	}

	/**
	 * Each successful search replaces the adapter with a new one; a null list leaves the earlier
	 * results on screen.
	 */
	private void setData(List<Wxshop_setting> date) {
		if (date != null) {
			Main_ShopsAdapter shop_adapter = new Main_ShopsAdapter(date,
					context);
			lv_search.setAdapter(shop_adapter);
		}
	}

	@Override
	protected void request() {

	}

}
