/*
 * Install action of the update dialog: it dismisses the dialog and asks the system to open the
 * downloaded apk at the update's stored path.
 */
package com.solsalix.wechatclear;

import android.content.Intent;
import android.net.Uri;

import com.solsalix.wechatclear.analysis.ApkInfo;

/**
 * 升级对话框的安装按钮：打开已下载的安装包
 */
final class InstallUpdateListener implements ActionCallback {

	private WechatClearFragment fragment;
	private ApkInfo info;

	InstallUpdateListener(WechatClearFragment fragment, ApkInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public void onAction(ConfirmDialog dialog) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + info.getApkPath()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.context.startActivity(intent);
	}
}
