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
		int versionCode = android.support.v4.app.u_2.e(getApplicationContext());
		android.support.v4.b.a config = android.support.v4.b.a.a(getApplicationContext());	
		config.b(false);
		if(config.b() == -1) {  
			config.a(versionCode);
		} else {
			if (versionCode > config.b()) {
				config.a(false);
				config.a(versionCode);
			}			
		}
		
		NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notMgr.cancel(257);
		
		Intent intent = new Intent(getApplicationContext(), MonitorService.class);
		startService(intent);		
		android.support.v4.app.u_2.c(getApplicationContext(), "进入微信清理主界面");
	}  
}
