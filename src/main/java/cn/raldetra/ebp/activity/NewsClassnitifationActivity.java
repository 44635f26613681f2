/*
 * Lists articles of the category named by the "articleId" intent extra, ten per page from
 * api/V1/Article, under the heading from the "title" extra. It supports pull-down refresh and
 * pull-up load more. request and the refresh listener both go through requestNews with request
 * code 1. onSuccess uses the shared page field to choose between replacing and appending rows, and
 * to choose which gesture to finish. Each row shows title, image (loaded by Picasso), click count
 * and summary. A tap opens FIndWebAcitivty with the article's link, title, summary and image.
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
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.ArticleList;
import cn.raldetra.ebp.util.GsonUtils;
import cn.raldetra.ebp.view.PullToRefreshLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类新闻列表
 */
public class NewsClassnitifationActivity extends BaseHttpActivity
{
    /**
     * Pull-to-refresh container; every non-throwing response that has "data" ends its refresh or
     * load-more gesture.
     */
    private PullToRefreshLayout ptrl;
    
    ImageView news_back;
    
    TextView news_title;
    TextView zanwutuijian;
    private ListView listView;
    private boolean isFirstIn = true;

    /**
     * Category id taken from the launching intent and sent as cid on every request.
     */
    String articleId;
    String title;
    /**
     * 1-based page number, shared by requests and responses; 1 is a fresh load or pull-down.
     */
    int page = 1;
    ArticleList article;

    /**
     * Null until the first page-1 response. The list view gets adapter only after this list is
     * set, so getCount never runs on null.
     */
    public List<ArticleList> articleList;
    
    MyAdapter adapter;

    @Override
    protected void onSuccess(int requestCode, String jsonStr)
    {
        if (requestCode == 1)
        {
            try
            {
                // The page 1 list is replaced before parsing. An empty, missing or unparsable
                // response therefore still clears earlier rows from articleList, unlike
                // MyRealthReport, which clears only when rows arrive; the list is told at once.
                if (page == 1)
                {
                    articleList = new ArrayList<ArticleList>();
                    adapter.notifyDataSetChanged();
                }
                JSONObject json = JSONObjectInstrumentation.init(jsonStr);
                Log.e("newsClass", jsonStr);
                if (!json.isNull("data"))
                {

                    JSONArray articlelistJson = json.getJSONArray("data");
                    // Non-empty page: rows are parsed, added, shown, and the gesture is finished.
                    if (articlelistJson.length() > 0)
                    {          
                        for (int i = 0; i < articlelistJson.length(); i++)
                        {
                            article = GsonUtils.getSingleBean(articlelistJson.get(i)
                                    .toString(),
                                    ArticleList.class);
                            articleList.add(article);
                        }
                        // Page 1 sets the adapter, which the first rows attach; a later page only
                        // notifies it, so the list keeps its scroll position.
                        if (page == 1)
                        {
                            listView.setAdapter(adapter);
                        } else
                        {
                            adapter.notifyDataSetChanged();
                        }
                        if (page != 1)
                        {
                            ptrl.loadmoreFinish(0);
                        } else
                        {
                            ptrl.refreshFinish(0);
                        }
                    } else
                    {
                        Toast.makeText(NewsClassnitifationActivity.this, "没有数据了亲", Toast.LENGTH_SHORT).show();
                        if (page != 1)
                        {
                            ptrl.loadmoreFinish(0);
                        } else
                        {
                            ptrl.refreshFinish(0);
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
     * Fetches the current page through the same path as the refresh gestures.
     */
    @Override
    protected void request()
    {
        requestNews(page);
    }

    /**
     * Ten rows per page with empty keywords. The log line prints the page field rather than pages,
     * but every caller passes that field.
     */
    private void requestNews(int pages)
    {
        RequestParams params = new RequestParams();
        params.put("cid", articleId);
        params.put("page", pages);
        params.put("pagesize", 10);
        params.put("keywords", "");
        Log.e("newsClass", "articleId="+articleId+" page="+page);
        getCart("api/V1/Article", params, 1);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_classnitifation;
    }

    @Override
    protected void initView()
    {  
        // Intent extras are read before the first request so the category id and heading are
        // available.
        articleId = getIntent().getStringExtra("articleId");
        title = getIntent().getStringExtra("title");
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        news_title = (TextView) findViewById(R.id.news_title);
        ptrl.setOnRefreshListener(new MyListener());
        listView = (ListView) findViewById(R.id.content_view);
        news_back = (ImageView) findViewById(R.id.news_back);
        zanwutuijian = (TextView) findViewById(R.id.zanwutuijian);
        // The adapter must exist before any response, because a page-1 reply calls
        // notifyDataSetChanged on it before it is attached.
        initListView();

        news_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {               
                finish();
            }
        });
        news_title.setText(title);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    
    /**
     * Creates the adapter without attaching it; onSuccess attaches it once page 1 has rows.
     */
    private void initListView()
    {  
        adapter = new MyAdapter();
        // position indexes articleList directly; rows appear in list order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                Intent intent = new Intent(NewsClassnitifationActivity.this, FIndWebAcitivty.class);
                intent.putExtra("linkUrl", articleList.get(position).getLink_url());
                intent.putExtra("title", articleList.get(position).getTitle());
                intent.putExtra("zhaiyao", articleList.get(position).getZhaiyao());
                intent.putExtra("img_url", articleList.get(position).getImg_url());
                startActivity(intent);
            }
        });
    };

    /**
     * Reads the articleList field on every call, so the new list made for page 1 is what gets
     * shown. getItem and getItemId are placeholders that nothing shown uses.
     */
    class MyAdapter extends BaseAdapter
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
         * Recycles convertView through its tagged ViewHolder. Every field is rebound on each call,
         * so a reused row shows no stale text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(NewsClassnitifationActivity.this).inflate(R.layout.find_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.find_item_iv = (ImageView) convertView.findViewById(R.id.find_item_iv);
                viewHolder.find_item_content = (TextView) convertView.findViewById(R.id.find_item_content);
                viewHolder.find_item_num = (TextView) convertView.findViewById(R.id.find_item_num);
                viewHolder.find_item_title = (TextView) convertView.findViewById(R.id.find_item_title);                
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.find_item_title.setText(articleList.get(position).getTitle());
            // Picasso loads into the recycled ImageView, so the image request follows the row
            // being shown.
            Picasso.with(NewsClassnitifationActivity.this)
            .load(articleList.get(position).getImg_url())
            .into(viewHolder.find_item_iv);
            viewHolder.find_item_num.setText(articleList.get(position).getClick());
            viewHolder.find_item_content.setText(articleList.get(position).getZhaiyao());
          
            return convertView;
        }

        class ViewHolder
        {
            ImageView find_item_iv;
            TextView find_item_title;
            TextView find_item_num;
            TextView find_item_content;
        }

    }

    // 下拉刷新，上拉加载
    class MyListener implements PullToRefreshLayout.OnRefreshListener
    {
        // 下拉刷新
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            // A pull-down resets to page 1, so onSuccess clears and rebuilds the list.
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
            // Incrementing before the request makes the next page the one fetched, and tells
            // onSuccess to append and finish load-more.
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
