package com.solsalix.wechatclear;

/**
 * 升级对话框的取消按钮
 */
final class CancelUpdateListener implements ActionCallback {

	CancelUpdateListener(WechatClearFragment fragment) {
	}

	@Override
	public void onAction(ConfirmDialog dialog) {
		dialog.dismiss();
	}
}
