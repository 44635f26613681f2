/*
 * Loads up to 100 articles of one fixed category from api/V1/Article and lists them with
 * NearFood_DetailAdapter. Tapping a row opens TheHotActivity on that item's link. onSuccess parses
 * the whole response into a NearFoodResult and keeps it in food_result. The click listener later
 * indexes that same object, so positions line up with the list given to the adapter.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.NearFood_DetailAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.NearFood;
import cn.raldetra.ebp.entity.NearFoodResult;
import cn.raldetra.ebp.util.GsonUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 周边美食
 */
public class NearFoodActivity extends BaseHttpActivity
{

    private Intent intent;
    private NearFoodResult food_result;

    private ListView lv_food;
    private ImageView iv_back;
    /**
     * Fixed category id sent as cid; this screen never changes it.
     */
    private String food_cid = "a28a98cb-b259-4233-9b02-c8d112d3fa41";

    @Override
    protected void onSuccess(int requestCode, String jsonStr)
    {
        // The request code is not checked, since this activity sends only one request. A "code"
        // other than 0 shows a toast. Code 0 with null "data" changes nothing.
        try
        {
            JSONObject json = JSONObjectInstrumentation.init(jsonStr);
            int c = json.getInt("code");
            json.getString("message");
            if (c == 0)
            {
                if (!json.isNull("data"))
                {
                    // The full response, not just the "data" array, is mapped onto NearFoodResult,
                    // and its data field holds the items.
                    food_result = GsonUtils.getSingleBean(jsonStr, NearFoodResult.class);
                    setDate(food_result.data);
                }
            } else
            {
                showToast("获取数据失败");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null list leaves the list view as it was. Otherwise a new adapter is made and set on each
     * call.
     */
    private void setDate(List<NearFood> list)
    {
        if (list != null)
        {
            NearFood_DetailAdapter food_adapter = new NearFood_DetailAdapter(list,
                    context);
            lv_food.setAdapter(food_adapter);
        }
    }

    @Override
    protected void request()
    {
        // One page of up to 100 items with empty keywords; this screen has no paging or refresh.
        RequestParams params = new RequestParams();
        params.put("cid", food_cid);
        params.put("page", 1);
        params.put("pagesize", 100);
        params.put("keywords", "");
        getDialog("api/V1/Article", params);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_near_food;
    }

    @Override
    protected void initView()
    {
        BamsApplication.getInstance().addActivity(this);
        lv_food = (ListView) findViewById(R.id.lv_food);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        lv_food.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // Indexes food_result, which exists once a successful response has filled the
                // list. Only the link is passed on.
                intent = new Intent(NearFoodActivity.this, TheHotActivity.class);
                intent.putExtra("linkUrl", food_result.data.get(position).getLink_url());
                startActivity(intent);
            }
        });
    }

}
