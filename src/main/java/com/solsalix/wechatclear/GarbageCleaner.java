/*
 * Runs a clean off the main thread and reports back through a callback. clearGarbage starts a
 * thread running a ClearRunnable, which calls clearDirectories for each item list and then signals
 * the handler created here with the same callback. Results therefore reach the callback on the
 * thread that built this cleaner. A null or empty map starts no thread and reports true at once on
 * the caller's thread.
 */
package com.solsalix.wechatclear;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GarbageCleaner {
  private ClearCallback cleanerCallback;
  ClearHandler handler;

  public GarbageCleaner(ClearCallback callback) {
    cleanerCallback = callback;
    handler = new ClearHandler(cleanerCallback);
  }
  
  /**
   * Deletes every path of each selected item, then deselects the item and sets its size to 0 so it
   * shows nothing left to clean; unselected items are not touched.
   */
  final void clearDirectories(List childrenList) {
	    CleanItem item;
	    List directories;
	    for (Iterator<CleanItem> items = childrenList.iterator(); items
	        .hasNext();) {
	      item = items.next();
	      if (item.isSelected()) {
	        directories = item.getChildren();
	        if (directories != null && directories.size() > 0) {
	          for (Iterator<String> dir = directories.iterator(); dir.hasNext();) {
	            String path = dir.next();
	            deleteRecursively(path);
	            
	            // 删除后重建video目录
	            if (path.endsWith("/video")) {
	            	// mkdir makes only the last path segment, so the folder comes back only if its
	            	// parent still exists.
	            	File file = new File(path);
	            	file.mkdir();
	            }
	          }
	        }
	        item.setSelected(false);
	        item.setSize(0);
	      }
	    }
  }
  
  private void deleteRecursively(String path) {
    File file = new File(path);
    if (!file.exists()) {
      return;
    }

    // Paths this process cannot write are skipped together with everything inside them.
    if (file.canWrite()) {
	    if (file.isDirectory()) {
	      File[] files = file.listFiles();
	      // Children are removed first because File.delete cannot remove a non-empty directory;
	      // failed deletes are not reported.
	      if (files != null && files.length > 0) {
	        for (int i = 0; i < files.length; i++) {
	          File f = files[i];
	          if (f.isDirectory()) {
	            String absolutePath = f.getAbsolutePath();
	            deleteRecursively(absolutePath);
	          } else {
	            f.delete();
	          }
	        }
	      }
	      file.delete();
	    } else {
	      file.delete();
	    }
    }
  }
  
  /**
   * 清理微信垃圾
   * @param removeMap
   */
  public final void clearGarbage(Map removeMap) {
    // A null or empty map starts no thread and reports success synchronously.
    if (removeMap != null && removeMap.size() > 0) {
      Thread thread = new Thread(new ClearRunnable(this, removeMap));
      thread.start();
    } else {
      cleanerCallback.onResult(true);
    }
  }


}
