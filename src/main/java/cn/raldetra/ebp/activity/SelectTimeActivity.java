/*
 * Builds the delivery slots for today or tomorrow from the hour list passed in the intent, and
 * hands the tapped slot back to the caller. initView reads the extras once into hours and boo.
 * showDay then rebuilds times and the list adapter each time a day is chosen. The item listener
 * reads times and today, so both come from the latest showDay call.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择送货时间。delivery_time是逗号分隔的整点（如"8,9,…,21"），相邻两个整点组成一个时段；
 * boo为false时今天已不能送。返回RESULT_OK和time，格式同提交订单页："【今日】10:00 --11:00"。
 */
public class SelectTimeActivity extends BaseHttpActivity implements View.OnClickListener {

    private TextView tv_today, tv_tomorrow;
    private ListView lv_time;
    private String[] hours;
    private boolean boo; // 今天是否还能送
    private boolean today; // 当前显示的是今天
    private List<String> times = new ArrayList<String>();

    @Override
    protected int getContentView() {
        return R.layout.activity_select_time;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        String delivery_time = getIntent().getStringExtra("delivery_time");
        // When StringUtil.isEmpty reports the extra as empty, hours is a zero-length array and
        // showDay lists nothing.
        hours = StringUtil.isEmpty(delivery_time) ? new String[0] : delivery_time.split(",");
        // A missing extra counts as false, so the today tab stays closed.
        boo = getIntent().getBooleanExtra("boo", false);
        tv_today = (TextView) findViewById(R.id.tv_today);
        tv_tomorrow = (TextView) findViewById(R.id.tv_tomorrow);
        lv_time = (ListView) findViewById(R.id.lv_time);
        tv_today.setOnClickListener(this);
        tv_tomorrow.setOnClickListener(this);
        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same times list that the adapter was built from, so the
                // label and the slot belong to the day on screen.
                intent.putExtra("time", (today ? "【今日】" : "【明日】") + times.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The screen opens on today only when boo is true, otherwise on tomorrow.
        showDay(boo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_today:
            // When boo is false, tapping today only shows the toast and the tomorrow list stays.
            if (boo) {
                showDay(true);
            } else {
                showToast("今日已过配送时间");
            }
            break;
        case R.id.tv_tomorrow:
            showDay(false);
            break;
        }
    }

    /**
     * Lists the slots of one day. Today starts with "及时送达" while the shop is open, then only
     * the slots that start after the current hour.
     */
    private void showDay(boolean isToday) {
        today = isToday;
        tv_today.setTextColor(Color.parseColor(isToday ? "#ff8800" : "#333333"));
        tv_tomorrow.setTextColor(Color.parseColor(isToday ? "#333333" : "#ff8800"));
        // HOUR_OF_DAY is 0–23 in the device's default time zone, so 14:59 gives 14.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        times = new ArrayList<String>();
        // A single hour cannot form a slot, so fewer than two entries leave the list empty.
        if (hours.length >= 2) {
            int open = Integer.parseInt(hours[0].trim());
            int close = Integer.parseInt(hours[hours.length - 1].trim());
            // With "8,…,21", now = 10 adds 及时送达, while now = 21 or later, or before 8, does not.
            if (isToday && now >= open && now < close) {
                times.add("及时送达");
            }
            for (int i = 0; i + 1 < hours.length; i++) {
                int start = Integer.parseInt(hours[i].trim());
                // Today keeps only slots whose start is strictly after the current hour: at 10:30
                // the 10–11 slot is dropped and the list begins "11:00 --12:00". The start is
                // printed as a parsed int, so "08" shows as "8", while the end is printed as the
                // trimmed text.
                if (!isToday || start > now) {
                    times.add(start + ":00 --" + hours[i + 1].trim() + ":00");
                }
            }
        }
        lv_time.setAdapter(new ArrayAdapter<String>(this, R.layout.item_time, R.id.tv_shijian, times));
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
