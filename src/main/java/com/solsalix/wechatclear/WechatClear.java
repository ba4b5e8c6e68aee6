/*
 * Main activity: it shows WechatClearFragment in rl_content under the tag "clear", updates guide
 * and version state in AppConfig, clears notification 257, starts MonitorService and logs an entry
 * event.
 */
package com.solsalix.wechatclear;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weixin.lajiqingli.R;

public class WechatClear extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(getApplicationContext());

		setContentView(R.layout.activity_main);

		// 创建Fragment
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// 使用当前Fragment的布局替代id为rl_content的控件
		transaction.replace(R.id.rl_content, new WechatClearFragment(), "clear");
		// 提交事务
		transaction.commit();
		
		// 获取本地版本号
		int versionCode = AppUtils.getVersionCode(getApplicationContext());
		AppConfig config = AppConfig.get(getApplicationContext());	
		// Opening the main screen turns the guide off, so IntroductoryActivity skips it
		// afterwards.
		config.setShowGuide(false);
		// When the stored code is -1, the current code is simply saved. When the installed code is
		// newer, the update flag is cleared and the new code is stored; for example, stored 5 and
		// installed 6 gives hasUpdate false and stored 6.
		if(config.getVersionCode() == -1) {  
			config.setVersionCode(versionCode);
		} else {
			if (versionCode > config.getVersionCode()) {
				config.setHasUpdate(false);
				config.setVersionCode(versionCode);
			}			
		}
		
		NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notMgr.cancel(257);
		
		Intent intent = new Intent(getApplicationContext(), MonitorService.class);
		startService(intent);		
		AppUtils.logEvent(getApplicationContext(), "进入微信清理主界面");
	}  
}
