/*
 * Shows three full-screen images in a pager when the app starts, advances them on a timer, and
 * then opens MainActivity. initView inflates the pages, sets the adapter and listeners, and starts
 * a Timer. Every 2 s the timer posts DELAYED to mHandler unless a swipe is in progress, and
 * mHandler moves the pager forward on the UI thread. Selecting the last page posts DELAYED_MAIN 2
 * s later, which clicks the skip button, so the automatic path and a manual skip both end in
 * goMainActivity. goMainActivity and onDestroy both cancel the timer and drop pending messages.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.WelcomePagerAdapter;
import cn.raldetra.ebp.base.BaseHttpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * 启动页
 * </pre>
 * 
 */
public class WelcomeActivity extends BaseHttpActivity {

	private ViewPager viewPager;// 显示图画的viewPager
	private List<View> views;// viewpager的多个view视图的集合
	private ImageView imag_pass;// 跳过
	private WelcomePagerAdapter adapter;
	private Timer timer;// 定时
	private int currentIndex = 0;// 当前viewpager位置
	/**
	 * Written by the page listener on the UI thread and read from the timer's thread; it is true
	 * while a page offset is nonzero, so a scheduled tick is skipped during a swipe.
	 */
	private boolean isDrag = false;// 是否手动滑动
	/**
	 * Only the two values need to differ, because mHandler routes on msg.what.
	 */
	private static final int DELAYED = 2184;// 自动滑动的消息
	private static final int DELAYED_MAIN = 2185;// 跳转主页的消息

	@Override
	protected void initView() {
		views = new ArrayList<View>();
		addViews(views);
		viewPager = (ViewPager) findViewById(R.id.viewPager_welcome);
		imag_pass = (ImageView) findViewById(R.id.imag_pass);
		// 初始化适配器
		adapter = new WelcomePagerAdapter(views);
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		// 设置监听器
		setListeners();
		// 开启定时器，自动轮播viewpager
		timer = new Timer();
		// The task runs on the Timer's own thread, so it only posts a message and leaves view
		// changes to mHandler. The first run comes after 2000 ms and then repeats every 2000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 不是手动滑动时才自动翻页
				if (!isDrag) {
					// 定时器没被销毁
					if (timer != null) {
						mHandler.sendEmptyMessage(DELAYED);
					}
				}
			}
		}, 2000, 2000);
	}

	@Override
	protected void request() {

	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_welcome;
	}

	/**
	 * <p>
	 * Description:将每一个layer给初始化,更换三张图片
	 * </p>
	 * 
	 * @param views
	 *            void
	 */
	private void addViews(List<View> views) {
		// 1.图一
		View view = getLayoutInflater().inflate(R.layout.view_welcome, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.image_welcome);
		imageView.setBackgroundResource(R.drawable.wel1);
		// 2.图二
		View view1 = getLayoutInflater().inflate(R.layout.view_welcome, null);
		ImageView imageView1 = (ImageView) view1
				.findViewById(R.id.image_welcome);
		imageView1.setBackgroundResource(R.drawable.wel2);
		// 3.图三
		View view2 = getLayoutInflater().inflate(R.layout.view_welcome, null);
		ImageView imageView2 = (ImageView) view2
				.findViewById(R.id.image_welcome);
		imageView2.setBackgroundResource(R.drawable.wel3);
		// 将三个view添加至一个list集合中
		views.add(view);
		views.add(view1);
		views.add(view2);
	}
	
	// 设置监听器
	private void setListeners() {
		// 点击跳过
		imag_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainActivity();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
				isDrag = false;
				// Index 2 is the third and last page built by addViews, so reaching it schedules
				// the move to the main screen.
				if (currentIndex == 2) {
					mHandler.sendEmptyMessageDelayed(DELAYED_MAIN, 2000);
					currentIndex = -1;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg1 is the page offset, which is nonzero only partway between pages.
				if (arg1 != 0) {
					isDrag = true;
				} else {
					isDrag = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * <p>
	 * Description:跳到MainActivity
	 * </p>
	 * void
	 */
	private void goMainActivity() {
		// 销毁定时器
		if (timer != null) {
			// Stopping the timer and clearing queued DELAYED or DELAYED_MAIN messages before
			// finishing keeps a pending message from clicking skip again and starting MainActivity
			// a second time.
			timer.cancel();
			timer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
		WelcomeActivity.this.overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// 离开引导页（如按返回键）时销毁定时器和未处理的消息
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Leaving by back press also skips this cleanup otherwise, and the 2 s messages would
		// still reach a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper, and
	 * handleMessage may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELAYED_MAIN:
				imag_pass.performClick();
				break;
			case DELAYED:
				// On the last page, getCurrentItem()+1 is past the end and ViewPager clamps it, so
				// the pager stays put while DELAYED_MAIN takes over.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				break;
			}
		};
	};
}
