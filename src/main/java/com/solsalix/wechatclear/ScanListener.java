/*
 * Receives a finished scan's grouped items and byte totals, or an error signal.
 */
package com.solsalix.wechatclear;

import java.util.Map;

public interface ScanListener {
    void onScanComplete(Map groups, long imageSize, long videoSize, long otherSize, long selectedSize);
    void onError();
}
