/*
 * Receives the ConfirmDialog whose button was clicked, passed in by DialogClickListener.
 */
package com.solsalix.wechatclear;

public interface ActionCallback {
    void onAction(ConfirmDialog dialog);
}
