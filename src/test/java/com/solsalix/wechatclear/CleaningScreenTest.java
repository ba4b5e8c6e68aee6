/*
 * Robolectric tests of the cleaning screen over a sample MicroMsg tree. The tree has one account
 * folder plus top-level cache and log folders, each holding one file of known size. The tests
 * check the group totals and the preselected size on the clear button, how tapping groups and
 * items changes the list and the total, what clearing deletes, and that the title bar closes the
 * screen.
 */
package com.solsalix.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weixin.lajiqingli.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleaningScreenTest {
    private File account;
    private File microMsg;
    private WechatClear activity;
    private WechatClearFragment fragment;

    @Before
    public void openOverSampleFolder() throws Exception {
        microMsg = TestSupport.microMsg();
        account = new File(microMsg, "0123456789abcdef0123456789abcdef");
        // Each file gets its own size so the totals can be traced. Image 1000 plus image2 2000
        // make the image total of 3000, and video makes 3000. Voice2 4000, cache 5000 and xlog
        // 6000 make the other total of 15000.
        TestSupport.file(new File(account, "image"), "a", 1000);   // moments, preselected
        TestSupport.file(new File(account, "image2"), "b", 2000);  // chat images
        TestSupport.file(new File(account, "video"), "c", 3000);
        TestSupport.file(new File(account, "voice2"), "d", 4000);
        TestSupport.file(new File(microMsg, "cache"), "e", 5000);  // preselected
        TestSupport.file(new File(microMsg, "xlog"), "f", 6000);   // logs, preselected

        activity = Robolectric.buildActivity(WechatClear.class).setup().get();
        fragment = (WechatClearFragment) activity.getFragmentManager().findFragmentByTag("clear");
        // The scan finishes asynchronously, so setup waits for the loading text to disappear
        // before any test reads the totals.
        TestSupport.waitUntil(() -> fragment.loadingText.getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String sized(int format, long size) {
        return String.format(activity.getString(format), Formatter.formatFileSize(activity, size));
    }

    /**
     * Finds an adapter row by its displayed name, and fails with that name if the current list has
     * no such row.
     */
    private int indexOf(String name) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getItemAt(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private void tapItem(String name) {
        int i = indexOf(name);
        fragment.listView.performItemClick(fragment.adapter.getView(i, null, fragment.listView), i, i);
    }

    /**
     * The clear button starts with the three preselected files, 1000+5000+6000=12000, and is
     * visible once the scan is done.
     */
    @Test
    public void scanShowsGroupTotalsAndThePreselectedSize() {
        assertEquals(sized(R.string.wechat_img, 3000), text(R.id.group_img));
        assertEquals(sized(R.string.wechat_video, 3000), text(R.id.group_video));
        assertEquals(sized(R.string.wechat_other, 15000), text(R.id.group_other));
        assertEquals(sized(R.string.clear_m, 12000), text(R.id.btn_clr));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_clr).getVisibility());
    }

    /**
     * A row counts as checked only when its check mark currently draws the activated-state
     * drawable and not the default one. The looper is idled first so pending layout has run, and
     * the row is found by subtracting the first visible position.
     */
    private boolean markShownChecked(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = fragment.listView.getChildAt(indexOf(name) - fragment.listView.getFirstVisiblePosition());
        StateListDrawable mark = (StateListDrawable) ((CheckedTextView) row.findViewById(R.id.check)).getCheckMarkDrawable();
        Drawable shown = mark.getCurrent();
        return shown == mark.getStateDrawable(mark.findStateDrawableIndex(new int[] { android.R.attr.state_activated }))
                && shown != mark.getStateDrawable(mark.findStateDrawableIndex(new int[0]));
    }

    @Test
    public void groupTapListsItsItemsAndItemTapsChangeTheTotal() {
        activity.findViewById(R.id.group_img).performClick();
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        assertEquals(6, fragment.adapter.getCount());
        View row = fragment.adapter.getView(indexOf("聊天图片信息"), null, fragment.listView);
        assertEquals("聊天图片信息", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("永久删除", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, 2000), ((TextView) row.findViewById(R.id.size)).getText().toString());

        assertTrue(markShownChecked("朋友圈图片"));
        assertFalse(markShownChecked("聊天图片信息"));

        // Selecting the 2000-byte chat image item raises the button from 12000 to 14000. A second
        // tap brings it back to 12000 and clears the mark.
        tapItem("聊天图片信息");
        assertEquals(sized(R.string.clear_m, 14000), text(R.id.btn_clr));
        assertTrue(markShownChecked("聊天图片信息"));
        tapItem("聊天图片信息");
        assertEquals(sized(R.string.clear_m, 12000), text(R.id.btn_clr));
        assertFalse(markShownChecked("聊天图片信息"));

        // Tapping another group moves the radio selection to that group's size button.
        activity.findViewById(R.id.group_video).performClick();
        assertFalse(((RadioButton) activity.findViewById(R.id.group_img_size)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.group_video_size)).isChecked());

        // Tapping the open group a second time hides the list.
        activity.findViewById(R.id.group_video).performClick();
        assertEquals(View.GONE, fragment.listView.getVisibility());
    }

    /**
     * With the 3000-byte video item added, clearing removes the preselected image, cache and xlog
     * folders entirely but only empties video, leaving its folder. The unselected image2 and
     * voice2 keep their files. The tip reports 1000+3000+5000+6000=15000.
     */
    @Test
    public void clearDeletesTheSelectedFoldersShowsTheTipAndCloses() throws Exception {
        activity.findViewById(R.id.group_video).performClick();
        tapItem("聊天视频信息");
        activity.findViewById(R.id.btn_clr).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.lay_bottom_tips).getVisibility() == View.VISIBLE);

        assertFalse(new File(account, "image").exists());
        assertFalse(new File(microMsg, "cache").exists());
        assertFalse(new File(microMsg, "xlog").exists());
        assertEquals(0, new File(account, "video").list().length);
        assertTrue(new File(account, "image2/b").exists());
        assertTrue(new File(account, "voice2/d").exists());
        assertEquals(sized(R.string.clear_over_tips, 15000), text(R.id.tips_msg));

        assertFalse(activity.isFinishing());
        // The screen is not yet finished when the tip appears; it closes once up to one second of
        // looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    /**
     * Deselecting all three preselected items leaves nothing selected, so the button drops its
     * size and shows the plain clear label.
     */
    @Test
    public void clearWithNothingSelectedAsksForASelection() {
        activity.findViewById(R.id.group_img).performClick();
        tapItem("朋友圈图片");
        activity.findViewById(R.id.group_other).performClick();
        tapItem("缓存垃圾文件");
        tapItem("日志文件");
        assertEquals(activity.getString(R.string.clear), text(R.id.btn_clr));

        // Clearing with no selection only shows a toast asking for a selection, and deletes
        // nothing.
        activity.findViewById(R.id.btn_clr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.collect_seclet), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(account, "image/a").exists());
        assertTrue(new File(microMsg, "cache/e").exists());
    }

    /**
     * A tap on the clear_panel title bar finishes the activity at once.
     */
    @Test
    public void tapOnTheTitleBarClosesTheScreen() {
        activity.findViewById(R.id.clear_panel).performClick();
        assertTrue(activity.isFinishing());
    }
}
