/*
 * Shows the app's about screen. initView puts this package's version name in the version label and
 * takes the number to dial from the text already in the phone label. Clicking the phone label
 * places a call to that number unless the SIM state reports no card, in which case a toast appears
 * instead. The back icon closes the screen. The activity registers itself with the application
 * object and leaves its request and response hooks empty, so it makes no HTTP calls.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseHttpActivity
{

	private PackageInfo info = null;
	private PackageManager manager;
	private String phone;

	@Override
	protected int getContentView()
	{

		return R.layout.activity_about;
	}

	@Override
	protected void initView()
	{
		BamsApplication.getInstance().addActivity(this);

		try
		{
			manager = this.getPackageManager();
			// Flags 0 asks only for basic package info, which is enough to read versionName.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		ImageView iv_back = (ImageView)this.findViewById(R.id.iv_back);
		TextView tv_version = (TextView)this.findViewById(R.id.tv_version);
		TextView tv_phone = (TextView)this.findViewById(R.id.tv_phone);
		tv_version.setText("V " + info.versionName);
		// The number comes from the layout's label text, so changing the displayed number also
		// changes what gets dialed.
		phone = tv_phone.getText().toString();	
		tv_phone.setOnClickListener(listener);
		iv_back.setOnClickListener(listener);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_phone:
				int simState = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimState();
				if (simState == TelephonyManager.SIM_STATE_ABSENT)
				{
				    //no sim card
					showToast("请确认sim卡是否插入或者sim卡暂时不可用！");					
				} else {
				    //has sim card
					Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));	
					// ACTION_CALL dials straight away rather than opening the dialer, which needs
					// the call-phone permission.
					startActivity(intent);
				}		
				break;
			case R.id.iv_back:
				finish();
				break;
			}
		}
	};
	@Override
	protected void onSuccess(int requestTag, String result) {
		
	}

	@Override
	protected void request() {
		
	}

}
