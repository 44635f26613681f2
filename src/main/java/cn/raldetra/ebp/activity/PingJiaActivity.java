/*
 * Rates an order with a RatingBar and optional text. PingJiaRatingListener keeps tv_pingfen in
 * step with the bar. bt_sure posts the Intent's orderid and shopid, the user id when a user is
 * stored, the score and the content to Constant.PingJia under request code 1. A reply with code 0
 * closes the page, and any other code shows the server's message.
 */
package cn.raldetra.ebp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.Constant;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 评价页：星级打分（分数显示在tv_pingfen）和评价内容，bt_sure提交到Constant.PingJia，bt_cancel关闭。
 */
public class PingJiaActivity extends BaseHttpActivity implements View.OnClickListener {

    private RatingBar r_ratingbar;
    private EditText et_pingjia;
    /**
     * Package-visible so PingJiaRatingListener can write to it.
     */
    TextView tv_pingfen; // 分数，由PingJiaRatingListener填写
    private Button bt_cancel, bt_sure;

    @Override
    protected int getContentView() {
        return R.layout.activity_ping_jia;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        r_ratingbar = (RatingBar) findViewById(R.id.r_ratingbar);
        et_pingjia = (EditText) findViewById(R.id.et_pingjia);
        tv_pingfen = (TextView) findViewById(R.id.tv_pingfen);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        // Shows the starting rating before any change; for example, 3.0 shows as 3.0分.
        tv_pingfen.setText(r_ratingbar.getRating() + "分");
        r_ratingbar.setOnRatingBarChangeListener(new PingJiaRatingListener(this));
        bt_cancel.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_cancel:
            finish();
            break;
        case R.id.bt_sure:
            RequestParams params = new RequestParams();
            // orderid and shopid come from the Intent; a missing extra is null here.
            params.put("orderid", getIntent().getStringExtra("orderid"));
            params.put("shopid", getIntent().getStringExtra("shopid"));
            Users user = BamsApplication.getInstance().getUser_2();
            if (user != null) {
                params.put("userid", user.getId());
            }
            // The cast drops the fraction, so a rating of 3.5 is sent as 3.
            params.put("score", (int) r_ratingbar.getRating());
            // The content is not checked, so an empty review is sent as "".
            params.put("content", et_pingjia.getText().toString().trim());
            postDialog(Constant.PingJia, params, 1);
            break;
        }
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 0) {
                showToast("评价成功");
                finish();
            } else {
                showToast(object.getString("message"));
            }
        } catch (Exception e) {
            // Replies that cannot be parsed are only printed, and the page stays open.
            e.printStackTrace();
        }
    }
}
