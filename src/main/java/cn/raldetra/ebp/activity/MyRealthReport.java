/*
 * Shows the signed-in user's health report entries in a pull-to-refresh list, fetched ten per page
 * from api/V1/healthreport. request(), an override of BaseHttpActivity, and the refresh listener's
 * requestNews send the same query with request code 1. onSuccess parses each element of "data"
 * into an ArticleList and adds it to articleList. The shared page field ties these together: the
 * listener sets it before requesting, and onSuccess reads it to decide whether to replace or
 * append rows and which gesture to finish. Tapping a row opens FIndWebAcitivty with that entry's
 * link, title, summary and image.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.ArticleList;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.view.PullToRefreshLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的体检报告
 */
public class MyRealthReport extends BaseHttpActivity
{

    /**
     * Pull-to-refresh container; onSuccess must call refreshFinish or loadmoreFinish on it to end
     * the matching gesture.
     */
    PullToRefreshLayout realth_ll;
    ListView realth_lv;

    /**
     * 1-based page number, shared by requests and responses: 1 means a fresh load or pull-down,
     * and anything higher means a pull-up append.
     */
    int page = 1;

    /**
     * Holds only the most recently parsed entry; each loop pass overwrites it.
     */
    ArticleList article;

    /**
     * Backing list for adapter. It is replaced by a new list when page 1 returns rows, and
     * appended to for later pages.
     */
    public List<ArticleList> articleList;
    ImageView iv_realth_back;
    /**
     * Taken from the application in getContentView; while it is null, no report request is sent.
     */
    Users user;
    MyRealThAdapter adapter;
    @Override
    protected void onSuccess(int requestCode, String jsonStr)
    {
        if (requestCode == 1)
        {
            try
            {
                Log.e("realth_report",jsonStr);
                JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
                if (!obj.isNull("data"))
                {
                    JSONArray realthJson = obj.getJSONArray("data");
                    if (realthJson.length() > 0)
                    {
                        // A new list is made only when rows have arrived, so an empty first page
                        // keeps whatever rows were already loaded.
                        if (page == 1)
                        {
                            articleList = new ArrayList<ArticleList>();
                        }
                        for (int i = 0; i < realthJson.length(); i++)
                        {
                            article = GsonUtils.getSingleBean(realthJson.get(i).toString(),
                                    ArticleList.class);
                            articleList.add(article);
                        }   
                        // Page 1 sets the adapter, which the first rows attach; a later page only
                        // notifies it, so the list keeps its scroll position.
                        if (page == 1)
                        {
                            realth_lv.setAdapter(adapter);
                        } else
                        {
                            adapter.notifyDataSetChanged();
                        }
                        // Each finish call matches the gesture that raised page: load more for
                        // page 2 and up, refresh for page 1. Zero is the result code passed in
                        // both cases.
                        if (page != 1)
                        {
                            realth_ll.loadmoreFinish(0);
                        } else
                        {
                            realth_ll.refreshFinish(0);
                        }
                    } else
                    {
                        // Empty page: the user gets a toast only when loading more. A pull-down
                        // that returns no rows just ends quietly.
                        adapter.notifyDataSetChanged();
                        if (page != 1)
                        {
                            realth_ll.loadmoreFinish(0);
                            Toast.makeText(MyRealthReport.this, "没有更多数据了亲", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            realth_ll.refreshFinish(0);
                        }                   
                     }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the query for the current page with 10 rows per page. Request code 1 is what routes
     * the reply to onSuccess.
     */
    @Override
    protected void request()
    {
        if (user!=null){
            RequestParams realth_params = new RequestParams();
            realth_params.put("userid", user.getId());
            realth_params.put("page", page);
            realth_params.put("pagesize", 10);
            getCart("api/V1/healthreport?", realth_params, 1);
        }
    }

    @Override
    protected int getContentView()
    {
        // The user is read here, alongside the layout id, so it is set for request and
        // requestNews.
        user = BamsApplication.getInstance().getUser_2();
        return R.layout.activity_my_realth_report;
    }

    @Override
    protected void initView()
    {
        // Starts empty so getCount returns 0 rather than failing before the first response
        // arrives.
        articleList = new ArrayList<ArticleList>();
        realth_ll = (PullToRefreshLayout) findViewById(R.id.realth_refresh_view);
        realth_lv = (ListView) findViewById(R.id.realth_lv);
        iv_realth_back = (ImageView) findViewById(R.id.iv_realth_back);
        adapter = new MyRealThAdapter();
        realth_ll.setOnRefreshListener(new MysListener());
        iv_realth_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
             finish();
            }
        });
        // position indexes articleList directly, which works because the adapter shows that list
        // in the same order.
        realth_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                Intent intent = new Intent(MyRealthReport.this, FIndWebAcitivty.class);
                intent.putExtra("linkUrl", articleList.get(position).getLink_url());
                intent.putExtra("title", articleList.get(position).getTitle());
                intent.putExtra("zhaiyao", articleList.get(position).getZhaiyao());
                intent.putExtra("img_url", articleList.get(position).getImg_url());
                startActivity(intent);
            }
        });
    }
    /**
     * The parameter shadows the page field; both callers pass that field, so request and response
     * refer to the same page.
     */
    public void requestNews(int page)
    {
     if (user!=null){
         RequestParams realth_params = new RequestParams();
         realth_params.put("userid", user.getId());
         realth_params.put("page", page);
         realth_params.put("pagesize", 10);
         getCart("api/V1/healthreport?", realth_params, 1);
     }
        }
    
    /**
     * Reads the articleList field on every call, so a list replaced in onSuccess is picked up at
     * the next setAdapter or notify. getItem and getItemId are placeholders that nothing shown
     * uses.
     */
    class MyRealThAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return articleList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Reuses convertView and its tagged ViewHolder to avoid repeated inflation. Only the title
         * and add time are bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(MyRealthReport.this).inflate(R.layout.realth_report_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.realth_title);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.realth_time);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
         viewHolder.tv_title.setText(articleList.get(position).getTitle());
         viewHolder.tv_time.setText(articleList.get(position).getAdd_time());
            return convertView;
        }

        class ViewHolder
        {
            TextView tv_title;
            TextView tv_time;
        }

    }
    // 下拉刷新，上拉加载
    class MysListener implements PullToRefreshLayout.OnRefreshListener
    {
        // 下拉刷新
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            // A pull-down always goes back to page 1, so onSuccess replaces the rows instead of
            // appending.
            page = 1;
            requestNews(page);
            new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {

                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        // 上拉加载
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {
            // Incrementing before the request means page 3 is asked for after page 2. The same
            // value tells onSuccess to append and call loadmoreFinish.
            page++;
            requestNews(page);
            new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    };
}
