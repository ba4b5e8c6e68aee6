/*
 * Toggles the fragment's shared file list for group key 1, the video files. It shows the list with
 * group 1 when the list is hidden or showing another group, and hides the list when group 1 is
 * already on screen.
 */
package com.solsalix.wechatclear;

import android.view.View;

import java.util.List;

/**
 * 视频group监听
 * 	展开或收起视频分组的列表
 */
final class VideoGroupClickListener implements View.OnClickListener {

	private WechatClearFragment fragment;

	VideoGroupClickListener(WechatClearFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		boolean listShowing = fragment.listView.getVisibility() != View.GONE;
		int newGroup = 1;

		// Tapping a different group while the list is open switches its contents instead of hiding
		// it.
		if (! listShowing || fragment.selectedGroup != newGroup) {
			fragment.listView.setVisibility(View.VISIBLE);
			// If there is no scan result yet, or no entry for key 1, the list is shown with its
			// previous contents and the selection state stays as it was.
			if (fragment.groupedFiles != null) {
                List list = (List) fragment.groupedFiles.get(newGroup);
                if (list != null) {
                    fragment.currentList = list;
                    // Choices are reset because their positions belonged to the previously shown
                    // group.
                    fragment.listView.clearChoices();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.selectedGroup = newGroup;
                    fragment.videoRadio.setChecked(true);
                }
            }

		} else {
			fragment.listView.setVisibility(View.GONE);
		}

		AppUtils.logEvent(fragment.context, "点击微信视频");

	}

}
