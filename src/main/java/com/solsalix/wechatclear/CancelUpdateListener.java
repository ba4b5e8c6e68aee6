/*
 * Cancel action of the update dialog; it only dismisses the dialog.
 */
package com.solsalix.wechatclear;

/**
 * 升级对话框的取消按钮
 */
final class CancelUpdateListener implements ActionCallback {

	@Override
	public void onAction(ConfirmDialog dialog) {
		dialog.dismiss();
	}
}
