/*
 * Turns a button click into ActionCallback.onAction, handing over the dialog rather than the
 * clicked view so the callback can dismiss it.
 */
package com.solsalix.wechatclear;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {
    private ActionCallback callback;

    private ConfirmDialog dialog;

    public DialogClickListener(ConfirmDialog dialog, ActionCallback c) {
        this.dialog = dialog;
        this.callback = c;
    }

    @Override
    public final void onClick(View v) {
        this.callback.onAction(this.dialog);
    }
}
