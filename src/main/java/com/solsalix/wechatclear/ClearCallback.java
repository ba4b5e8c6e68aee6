package com.solsalix.wechatclear;

public abstract interface ClearCallback {
  public abstract void onResult(boolean result);
}
