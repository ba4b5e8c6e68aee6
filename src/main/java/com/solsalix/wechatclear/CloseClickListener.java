/*
 * Title-bar click handler that finishes the fragment's host activity, and does nothing once the
 * fragment has no activity.
 */
package com.solsalix.wechatclear;

import android.view.View;

/**
 * 标题栏监听：关闭清理界面
 */
final class CloseClickListener implements View.OnClickListener {

	private WechatClearFragment fragment;

	CloseClickListener(WechatClearFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (fragment.getActivity() != null) {
			fragment.getActivity().finish();
		}
	}

}
