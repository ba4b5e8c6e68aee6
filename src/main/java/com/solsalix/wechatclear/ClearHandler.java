/*
 * Turns message codes into callback results on the thread whose looper this handler was created
 * on. Message 0 delivers true, message 1 delivers false, and any other code goes to the base
 * handling. The listener is held weakly, so if it has already been collected the result is dropped
 * without error.
 */
package com.solsalix.wechatclear;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class ClearHandler extends Handler {

  private WeakReference listenerRef;

  public ClearHandler(ClearCallback listener) {
    listenerRef = new WeakReference(listener);
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 0:
		 {
		    ClearCallback cb = (ClearCallback) listenerRef.get();
		    if (cb != null) {
		      cb.onResult(true);
		    }
		 }
		
		break;
	
	case 1:
		{
		    ClearCallback cb = (ClearCallback) listenerRef.get();
		    if (cb != null) {
		      cb.onResult(false);
		    }
		}
		
		break;
	default:
		  super.handleMessage(msg);
		break;
    }
  }
}
