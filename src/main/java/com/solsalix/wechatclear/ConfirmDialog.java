/*
 * Shows a modal dialog built from a custom layout with a title, a message and two buttons whose
 * clicks reach ActionCallback objects through DialogClickListener. Touching outside does not close
 * it. A click does not dismiss it either, because the listener only forwards to the callback, so
 * each callback receives the dialog and must close it itself.
 */
package com.solsalix.wechatclear;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weixin.lajiqingli.R;

public final class ConfirmDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button   okButton;
    private Button   cancelButton;

    
    public ConfirmDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.setCanceledOnTouchOutside(false);
        LayoutInflater li = LayoutInflater.from(context);
        View rootView = li.inflate(R.layout.layout_commonversion_dlg, null);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.messageView = (TextView) rootView.findViewById(R.id.msg);
        this.okButton = (Button) rootView.findViewById(R.id.btn_ok);
        this.cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        this.setContentView(rootView);
    }

    /**
     * Each call replaces the earlier listener and text, and the button is forced visible in case
     * the layout or an earlier state hid it; setCancelAction below does the same for the other
     * button.
     */
    public final void setOkAction(int strRes, ActionCallback c) {
        this.okButton.setText(strRes);
        this.okButton.setOnClickListener(new DialogClickListener(this, c));
        if (this.okButton.getVisibility() != View.VISIBLE) {
            this.okButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setMessage(String message) {
        this.messageView.setText(message);
    }

    public final void setCancelAction(int strRes, ActionCallback c) {
        this.cancelButton.setText(strRes);
        this.cancelButton.setOnClickListener(new DialogClickListener(this, c));
        if (this.cancelButton.getVisibility() != View.VISIBLE) {
            this.cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both setTitle overrides write to the layout's own title view instead of the window title,
     * which the custom content would not show.
     */
    @Override
    public final void setTitle(int strRes) {
        this.titleView.setText(strRes);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public final void show() {
        super.show();
    }
}
