/*
 * Handles taps on the clear button. When the fragment has a positive selected size, it disables
 * the button, shows the clearing text and hands the grouped files to a GarbageCleaner; otherwise
 * it only shows a toast.
 */
package com.solsalix.wechatclear;

import android.view.View;
import android.widget.Toast;

import com.weixin.lajiqingli.R;

/**
 * 清理按钮监听
 */
final class ClearClickListener implements View.OnClickListener {

	private WechatClearFragment fragment;

	ClearClickListener(WechatClearFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (fragment.selectedSize > 0) {
			fragment.clearButton.setText(R.string.clearing);
			// The button stays disabled until WechatClearFragment.onResult re-enables it, so
			// repeated taps cannot start a second clean meanwhile.
			fragment.clearButton.setEnabled(false);
			GarbageCleaner cleaner = new GarbageCleaner(fragment);
			cleaner.clearGarbage(fragment.groupedFiles);
		} else {
			Toast.makeText(fragment.context, R.string.collect_seclet, Toast.LENGTH_SHORT).show();
		}

		// The tap is logged in both branches, even when nothing was selected.
		AppUtils.logEvent(fragment.context, "点击清理按鈕");

	}

}
