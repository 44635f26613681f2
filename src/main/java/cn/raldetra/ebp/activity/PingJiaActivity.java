package cn.raldetra.ebp.activity;

import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

/**
 * 评价页：星级打分（分数显示在tv_pingfen）和评价内容。Constant中没有评价接口，所以不提交。
 */
public class PingJiaActivity extends BaseHttpActivity {

    private RatingBar r_ratingbar;
    private EditText et_pingjia;
    TextView tv_pingfen; // 分数，由PingJiaRatingListener填写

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
        tv_pingfen.setText(r_ratingbar.getRating() + "分");
        r_ratingbar.setOnRatingBarChangeListener(new PingJiaRatingListener(this));
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
