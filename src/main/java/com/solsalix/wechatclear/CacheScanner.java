/*
 * Owns the ScanResultHandler through which ScanTask reports to a ScanListener, and sums file and
 * folder sizes recursively for the scan.
 */
package com.solsalix.wechatclear;

import java.io.File;

public final class CacheScanner {
    
    ScanResultHandler handler  = null;

    
    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    public CacheScanner(ScanListener l) {
        handler  = new ScanResultHandler(l);
    }

    
    /**
     * 计算文件或者文件夹的大小
     */
    public static long calculateSize(File file) {
        // Example: a folder holding files of 10 and 20 bytes plus a subfolder with 5 bytes yields
        // 35, and a missing path yields 0.
        long sum = 0L;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // 无法读取的目录不计大小
                if (files != null) {
                    for (File f : files) {
                        sum += calculateSize(f);
                    }
                }
            } else {
                sum = file.length();
            }    
        }
        return sum;
    }
}
