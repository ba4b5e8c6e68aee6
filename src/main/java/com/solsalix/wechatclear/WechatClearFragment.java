/*
 * Screen that shows scanned WeChat files in three groups and lets the user pick files and clear
 * them. onCreate starts a CacheScanner on a new thread, passing in this fragment. onScanComplete
 * then stores the grouped map, the group sizes and the preselected total. The group listeners and
 * the clear listener in this package read and change the package-private fields directly, and the
 * clear outcome arrives through onResult. When AppConfig reports an update, an update dialog can
 * be loaded.
 */
package com.solsalix.wechatclear;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalix.wechatclear.analysis.ApkInfo;
import com.weixin.lajiqingli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微信清理界面
 */
public final class WechatClearFragment extends Fragment implements AdapterView.OnItemClickListener, ClearCallback, ScanListener {

	ListView listView;
	/**
	 * The rows currently on screen. It is replaced by the group listeners, which then notify the
	 * adapter.
	 */
	List currentList;
	ClearItemAdapter adapter;

	private TextView imgText;
	private TextView videoText;
	private TextView otherText;

	RadioButton imgRadio;
	RadioButton videoRadio;
	RadioButton otherRadio;

	Button clearButton;
	Context context;

	private RelativeLayout clearPanel;
	private LinearLayout bottomLayout;

	private TextView tipsText;
	private Tipslayout tipsLayout;

	TextView loadingText;

	/**
	 * Stays null until onScanComplete. The image, video and other listeners look up keys 0, 1 and
	 * 2 in this map.
	 */
	Map groupedFiles = null;
	/**
	 * -1 means no group has been shown yet, so it differs from every group key.
	 */
	int selectedGroup = -1;
	/**
	 * Running total in bytes of the selected items. onItemClick adds to it or subtracts from it,
	 * it never goes below 0, and onResult resets it.
	 */
	long selectedSize = 0;

	/**
	 * 弹出升级对话框：安装包已下载且版本一致时提示安装，否则提示下载
	 */
	void showUpdateDialog(ApkInfo info) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitle(info.getTitle());
		dialog.setMessage(info.getDescriptiondisplay());
		dialog.setCancelAction(R.string.cancel, new CancelUpdateListener());
		// Install is offered only when the file on disk matches info's own version; a stale or
		// foreign download leads to the download branch.
		if (info != null && isDownloadedApkValid(info, info.getVersion())) {
			dialog.setOkAction(R.string.install, new InstallUpdateListener(this, info));
		} else {
			dialog.setOkAction(R.string.confirm_download, new DownloadUpdateListener(this, info));
		}
		dialog.show();
	}

	/**
	 * 已下载的安装包是否为本应用、属于当前渠道且版本与指定版本一致，读不出版本的安装包会被删除
	 */
	boolean isDownloadedApkValid(ApkInfo info, String expectedVersionName) {
		// The result starts false, so failing any one of the nested checks returns false.
		boolean ret = false;

		if (info != null) {
			String channel = info.getChannel();
			// Every check must pass in turn: a non-empty channel equal to AppUtils.getChannel's value, an
			// existing file, a version equal to the expected one after trimming, and this app's
			// package name.
			if (channel != null && channel.length() > 0) {
				String ch = AppUtils.getChannel(context);
				if (channel.equals(ch)) {
					String p = info.getApkPath();
					if (p != null && p.length() > 0) {
						File f = new File(p);
						if (f.exists()) {
							String versionName = AppUtils.getApkVersionName(context, p).toString().trim();
							if (versionName != null && versionName.length() > 0) {
								if (expectedVersionName != null && expectedVersionName.length() > 0
										&& versionName.equals(expectedVersionName.trim())
										&& DownloadClientService.isOwnApk(context, p)) {
									ret = true;
								}
							} else {
								// The file is deleted only when the version name is empty. A
								// version mismatch or a foreign package keeps the file and just
								// returns false.
								f.delete();
							}
						}
					}
				}
			}
		}

		return ret;
	}


	/**
	 * When the selected size is positive, its Formatter string is placed into the clear_m
	 * template; otherwise the button shows the plain clear label.
	 */
	private void updateClearButton() {
		if (selectedSize > 0) {
			String sizeStr = Formatter.formatFileSize(context, selectedSize);
			String template = getResources().getString(R.string.clear_m);
			String formatted = String.format(template, sizeStr);
			clearButton.setText(formatted);
		} else {
			clearButton.setText(getResources().getString(R.string.clear));
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wechatclear, container, false);

		clearPanel = (RelativeLayout) rootView.findViewById(R.id.clear_panel);
		imgText = (TextView) rootView.findViewById(R.id.group_img);
		videoText = (TextView) rootView.findViewById(R.id.group_video);
		otherText = (TextView) rootView.findViewById(R.id.group_other);
		imgRadio = (RadioButton) rootView.findViewById(R.id.group_img_size);
		videoRadio = (RadioButton) rootView.findViewById(R.id.group_video_size);
		otherRadio = (RadioButton) rootView.findViewById(R.id.group_other_size);
		clearButton = (Button) rootView.findViewById(R.id.btn_clr);
		listView = (ListView) rootView.findViewById(R.id.list);
		tipsLayout = (Tipslayout) rootView.findViewById(R.id.lay_bottom_tips);
		tipsText = (TextView) rootView.findViewById(R.id.tips_msg);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.lay_bottom);

		// The loading text stays on screen until onScanComplete hides it.
		loadingText = (TextView) rootView.findViewById(R.id.loading_data);

        return rootView;
    }

	@Override
	public void onError() {
		// Returns early when getActivity() is null, so a late callback touches no views.
		if (getActivity() == null) {
			return;
		}

		// Only logs, leaving the views in whatever state they were in.
		if (DebugLog.enabled) {
			DebugLog.log("CollectError...");
		}

	}

	@Override
	public void onScanComplete(Map groupedFiles, long wechatImgSize,
                               long wechatVideoSize, long otherSize, long selectedSize) {

		if (getActivity() == null) {
            return;
        }

		// Reveals the clear button and hides the loading text once results exist.
		clearButton.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);

		this.groupedFiles = groupedFiles;

		String sizeStr = Formatter.formatFileSize(context, wechatImgSize);
		String displayStr = String.format(getString(R.string.wechat_img), sizeStr);
		imgText.setText(displayStr);

		sizeStr = Formatter.formatFileSize(context, wechatVideoSize);
		displayStr = String.format(getString(R.string.wechat_video), sizeStr);
		videoText.setText(displayStr);

		sizeStr = Formatter.formatFileSize(context, otherSize);
		displayStr = String.format(getString(R.string.wechat_other), sizeStr);
		otherText.setText(displayStr);

		// Replaces any selection total built so far with the scanner's preselected total, then
		// sets the button label in the same way updateClearButton does.
		this.selectedSize = selectedSize;

		if (this.selectedSize > 0) {
			sizeStr = Formatter.formatFileSize(context, this.selectedSize);
			String template = getResources().getString(R.string.clear_m);
			String formatted = String.format(template, sizeStr);
			clearButton.setText(formatted);
		} else {
			clearButton.setText(R.string.clear);
		}

	}

	@Override
	public void onResult(boolean clearResult) {
		if (getActivity() == null) {
			return;
		}

		// The adapter is refreshed on both outcomes so the rows redraw their current state.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (clearResult) {
			bottomLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			// selectedSize still holds the cleared amount here; the reset below comes after this
			// tip text is built.
			String sizeStr = Formatter.formatFileSize(context, selectedSize);
			String tips = String.format(getString(R.string.clear_over_tips), sizeStr);
			tipsText.setText(tips);
			tipsLayout.setVisibility(View.VISIBLE); // show "clear_over_tips"

			Handler handler = new FinishActivityHandler(getActivity());
			handler.sendEmptyMessageDelayed(1, 1000); // clear done

		} else {
			Toast.makeText(context, R.string.clear_failed, Toast.LENGTH_SHORT).show();
		}

		// Reset on both outcomes. The button then shows the plain clear label and is re-enabled
		// after ClearClickListener disabled it.
		selectedSize = 0;
		updateClearButton();
		clearButton.setEnabled(true);

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The scan starts before any view exists; each scan callback returns early while
		// getActivity() is null.
		CacheScanner scanner = new CacheScanner(this);
		ScanTask scan = new ScanTask(scanner);
		Thread scanThread = new Thread(scan);
		scanThread.start();

		// Starts as an empty non-null list so the adapter has rows to read before any group is
		// chosen.
		currentList = new ArrayList();

    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Context is assigned only here, yet Formatter, Toast and the listeners all read it.
		context = getActivity();

		// An adapter that already exists is reused, so a second call keeps the same instance.
		if (adapter == null) {
            adapter = new ClearItemAdapter(this);
        }

		listView.setAdapter(adapter);
		// Multiple choice lets several rows appear checked at once; the selection total itself is
		// tracked by onItemClick.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);

		imgText.setOnClickListener(new ImgGroupClickListener(this));
		videoText.setOnClickListener(new VideoGroupClickListener(this));
		otherText.setOnClickListener(new OtherGroupClickListener(this));
		clearButton.setOnClickListener(new ClearClickListener(this));
		clearPanel.setOnClickListener(new CloseClickListener(this));

		// 升级
		if (AppConfig.get(context).hasUpdate()) {
			new LoadUpdateTask(this).execute();
		}

	}


	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}

		CleanItem item = adapter.getItemAt(pos);
		if (item == null) {
            return;
        }

		// Toggles the item's selected flag and moves the total by its size in the same direction.
		boolean isSelected = ! item.isSelected();
		item.setSelected(isSelected);
		long size = item.getSize();

		if (isSelected) {
			selectedSize += size;
		} else {
			selectedSize -= size;
		}

		// Clamp example: with selectedSize at 0, deselecting a 500-byte item gives -500, which is
		// raised back to 0.
		if (selectedSize < 0) {
			selectedSize = 0;
		}

		updateClearButton();

	}


}
