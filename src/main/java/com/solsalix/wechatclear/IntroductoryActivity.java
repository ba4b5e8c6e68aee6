/*
 * Entry screen that shows a two-page guide, or goes straight to WechatClear and finishes when
 * AppConfig says the guide is not needed. The pages are inflated from view_1 and view_2 and shown
 * through IntroPagerAdapter. Selecting the last page wires its start button to onClick, which
 * opens WechatClear with a fade and finishes this activity. WechatClear switches the guide flag
 * off when it starts.
 */
package com.solsalix.wechatclear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.fp.xdeuqeq;

import com.umeng.example.analytics.MyUm;
import com.weixin.lajiqingli.R;

import java.util.ArrayList;

/**
 * 应用引导类
 */
public class IntroductoryActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private ViewPager viewPager; // 页卡内容
	private Button startButton; // 开始按钮
	private ArrayList  views; // Tab页面列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		super.onCreate(savedInstanceState);
		
		MyUm.ac(this);
		xdeuqeq.m4(this);
		xdeuqeq.m3(this);
		xdeuqeq.m1(this);
		
		setContentView(R.layout.layout_introductory);
		viewPager = (ViewPager) findViewById(R.id.wecher_image);
		
		// 无需显示引导页面时直接进入主界面
		AppConfig config = AppConfig.get(this);
		// When the guide is off, open the main screen and return before any pager setup.
		if (!config.isShowGuide()) {
			Intent intent = new Intent(IntroductoryActivity.this, WechatClear.class); 
			startActivity(intent);
			finish();
			
			return;
		}

		LayoutInflater inflater = this.getLayoutInflater();
		views = new ArrayList();
		// 加载页卡1
		views.add(inflater.inflate(R.layout.view_1, null));
		// 加载页卡2
		views.add(inflater.inflate(R.layout.view_2, null));
		// 为ViewPager设置PagerAdapter
		viewPager.setAdapter(new IntroPagerAdapter(views));
		// 设置显示第一页卡为0
		viewPager.setCurrentItem(0);
		// 开始
		startButton = ((Button) inflater.inflate(R.layout.view_2, null).findViewById((R.id.btn_start)));
		startButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public final void onPageSelected(int position) {
		Log.i("info", "position = "+position); 
		Log.i("info", "views = "+views.size()); 
		
		// Only the last page gets the listener, on the button inside the page the pager actually
		// shows; selecting it again just sets the listener again.
		if (position == views.size() - 1) {
			((View) views.get(position)).findViewById(R.id.btn_start).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(IntroductoryActivity.this, WechatClear.class);
		startActivity(intent);
		// This is called right after startActivity so the fade applies to this transition.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		finish();
	}
}
