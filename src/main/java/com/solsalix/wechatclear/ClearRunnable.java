/*
 * Worker-thread body for a clean. It deletes the selected items in the lists stored under Integer
 * keys 0, 1 and 2 of the map, then posts message 0 to the owner's handler. If an exception
 * escapes, it posts message 1 instead. ClearHandler turns these into onResult(true) or
 * onResult(false).
 */
package com.solsalix.wechatclear;

import java.util.List;
import java.util.Map;

final class ClearRunnable implements Runnable {
  private GarbageCleaner owner;
  private Map dataMap;

  public ClearRunnable(GarbageCleaner owner, Map dataMap) {
    this.owner = owner;
    this.dataMap = dataMap;
  }

  @Override
  public final void run() {
    try {
      // A null map deletes nothing but still posts 0, so it reports success.
      if (dataMap != null) {  
        toClearGarbage(dataMap);
      }
      if (this.owner.handler != null){
		this.owner.handler.sendEmptyMessage(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      
      if (DebugLog.enabled)
      	DebugLog.log("the ClearRunnable has exception : " + e.getMessage());
      
      if (this.owner.handler != null) { 
        this.owner.handler.sendEmptyMessage(1);
      }
    }
  }

  private void toClearGarbage(Map garbage) {
    if (garbage == null) {
      if (DebugLog.enabled)
    	  DebugLog.log("the dataMap is null, so toClearGarbage return...");
    } else {  
  	  // get(0) autoboxes to Integer, so the map must be keyed by Integer 0 to 2; other keys are
  	  // ignored, and missing or empty lists are skipped.
  	  List childrenList = (List) garbage.get(0);
      if ( childrenList != null && childrenList.size() >0) {
        this.owner.clearDirectories(childrenList);
      }
      childrenList = (List) garbage.get(1);
      if ( childrenList != null && childrenList.size() >0) {
        this.owner.clearDirectories(childrenList);
      }
      childrenList = (List) garbage.get(2);
      if ( childrenList != null && childrenList.size() >0) {
        this.owner.clearDirectories(childrenList);
      }
    }
  }
}
