/*
 * Download action of the update dialog: it dismisses the dialog and starts DownloadClientService
 * with the update's download url in the "durl" extra and its cupdate row id in the "id" extra.
 */
package com.solsalix.wechatclear;

import android.content.Intent;

import com.solsalix.wechatclear.analysis.ApkInfo;

/**
 * 升级对话框的下载按钮：启动下载服务
 */
final class DownloadUpdateListener implements ActionCallback {

	private WechatClearFragment fragment;
	private ApkInfo info;

	DownloadUpdateListener(WechatClearFragment fragment, ApkInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public void onAction(ConfirmDialog dialog) {
		dialog.dismiss();
		Intent intent = new Intent(fragment.context, DownloadClientService.class);
		intent.putExtra("durl", info.getDownloadurl());
		intent.putExtra("id", info.getId());
		fragment.context.startService(intent);
	}
}
