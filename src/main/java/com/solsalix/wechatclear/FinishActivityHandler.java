/*
 * Finishes the weakly held activity when message 1 arrives and ignores other codes. Every message
 * then also goes to the base Handler, whose handleMessage does nothing.
 */
package com.solsalix.wechatclear;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The Handler to finish the activity.
 */
final class FinishActivityHandler extends Handler {

  private WeakReference activityRef;

  public FinishActivityHandler(Activity activity) {
	activityRef = new WeakReference(activity);
  }

  @Override
  public final void handleMessage(Message message) {  
	switch (message.what) {
	case 1:
	{
		Activity activity = (Activity) activityRef.get();
		if (activity != null) {
		  activity.finish();	
		}
	}
		
		break;	
	default:
		break;
	}
	super.handleMessage(message); 
  }
}
