/*
 * Single-method callback through which a clean reports its outcome: true for success, false for
 * failure.
 */
package com.solsalix.wechatclear;

public interface ClearCallback {
  void onResult(boolean result);
}
