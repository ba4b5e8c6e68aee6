/*
 * Walks a fixed data directory under external storage and sorts its folders into ten CleanItem
 * categories across three groups: images under key 0, video under key 1 and other under key 2.
 * Matching folders at the top level and inside each account folder are merged per category,
 * summing sizes and collecting paths, so several accounts still yield one item per category.
 * Categories never found get zero-size placeholders. The group map and four byte totals go to the
 * scanner's handler as message 1, and any exception sends message 2 instead. run walks the whole
 * tree synchronously before reporting.
 */
package com.solsalix.wechatclear;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScanTask implements Runnable {

    /**
     * Used only for its handler; if that handler is null, both the result and the error signal are
     * silently discarded.
     */
    private CacheScanner scanner;

    /**
     * 构造函数
     * 
     */
    ScanTask(CacheScanner scanner) {
        this.scanner = scanner;
    }
    
    @Override
    public final void run() {
        try {
            // When no scan runs, no setter on ts is called, so its getters alone decide the totals
            // sent below.
            CacheTimestamps ts = new CacheTimestamps();
            // Stays null unless the data directory is readable, so message 1 can carry a null map
            // and the listener has to allow for that.
            Map clearItems = null;
            File exDir = Environment.getExternalStorageDirectory();
            // If external storage is missing or unreadable, nothing is scanned, but message 1 is
            // still sent below with a null map.
            if (exDir != null && exDir.canRead()) {
                // Get Directory of WeChat
                StringBuilder baseDir = new StringBuilder();
                // The scanned root is the external storage directory plus a fixed relative path.
                // Only its direct children and, for account folders, their direct subfolders are
                // examined by name.
                baseDir.append(exDir.getAbsolutePath())
                       .append(File.separator)
                       .append("tencent/MicroMsg");
                
                // The check keeps the log string from being built unless DebugLog is enabled.
                if(DebugLog.enabled) {
                    DebugLog.log("the rootDir:" + baseDir.toString());
                }
                
                File wDir = new File(baseDir.toString());
                // An unreadable root leaves clearItems null and the totals unset, yet the message
                // below still goes out as a successful result.
                if (wDir.canRead()) {
                    // A null listing makes files.length throw, and the catch then reports message
                    // 2 instead of a result.
                    File[] files = wDir.listFiles();
                    // A fresh map is made for each scan; the lists put into it are created lazily
                    // by whichever branch first needs them.
                    clearItems    = new HashMap();
                    // isizeSum, vsizeSum and osizeSum total the image, video and other groups.
                    // csizeSum totals only the categories that are pre-selected when non-empty
                    // (snsItem, brandIconItem, garbageItem and crashItem), so it overlaps the
                    // group totals rather than adding to them. The listener receives it as
                    // selectedSize.
                    long isizeSum = 0L;
                    long vsizeSum = 0L;
                    long osizeSum = 0L;
                    long csizeSum = 0L;
                    List osizes   = null; // 额外选项列表区域
                    List isizes   = null; // 清理区域(图片区)
                    List vsizes   = null; // 清理区域(视频区)
                    
                    // Each category variable stays null until its first folder is found, so a
                    // category seen in several places is created once and then grows.
                    CleanItem emojiItem  = null;  // 表情数据
                    CleanItem openApiItem = null; // Open API数据
                    CleanItem headItem  = null;  // 头像文件  
                    CleanItem snsItem    = null;  // 朋友圈图片

                    CleanItem brandIconItem   = null;  // 图标数据
                    CleanItem imageItem       = null;  // 聊天图片数据
                    CleanItem voiceItem = null;  // 语音数据
                    CleanItem crashItem         = null;  // 日志文件
                    CleanItem videoItem         = null;  // 视频文件
                    CleanItem garbageItem  = null;  // 垃圾文件

                    // Top-level entries are visited in listFiles order, which is unspecified, so
                    // item order within the lists can differ between runs.
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        File f = files[i];
                        String fname;
                        // Only directories are considered at the top level; plain files there are
                        // ignored.
                        if (f.isDirectory()) {
                            fname = f.getName();
                            // Names of at least 32 characters are treated as account folders, and
                            // only their subfolders are measured. Shorter names are instead
                            // matched against the top-level names further down, so a 31-character
                            // folder is never opened as an account.
                            if (fname.length() >= 32) {
                                // 对微信号目录分类处理
                                File[] fs = f.listFiles();
                                // listFiles returns null for an unreadable account folder; that
                                // folder is then skipped and the scan goes on with the next entry.
                                if (fs != null) {
                                    for (int j = 0; j < fs.length; j++) {
                                        File file = fs[j];
                                        // Plain files and subfolders with unrecognized names are
                                        // skipped and counted in no total.
                                        if (file.isDirectory()) {
                                            long size;
                                            fname = file.getName();
                                            // "image" and "sns" both feed snsItem. For example, 3
                                            // MB in image and 2 MB in sns for one account give
                                            // snsItem 5 MB with two paths, and both amounts go
                                            // into isizeSum and csizeSum.
                                            if (fname.equals("image") || fname.equals("sns")) {
                                                // scans the moments directory.
                                                size = CacheScanner.calculateSize(file);
                                                // Each branch calls calculateSize, which walks the
                                                // whole subtree, so scan time grows with the number
                                                // of files under each matched folder.
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                if (snsItem == null) {
                                                    snsItem = new CleanItem();
                                                    snsItem.setName("朋友圈图片");
                                                    snsItem.setDescription("联网可重新获取");
                                                    snsItem.setSize(size);
                                                    // Selection is only ever switched on. One non-empty
                                                    // contributing folder makes the item selected even
                                                    // if others are empty, while an item whose folders
                                                    // are all empty stays unselected.
                                                    if (size > 0) {
                                                        snsItem.setSelected(true);
                                                    }
                                                    isizes.add(snsItem);
                                                } else {
                                                    snsItem.setSize(snsItem.getSize() + size);
                                                    if (size > 0) {
                                                        snsItem.setSelected(true);
                                                    }
                                                }
                                                // A path is stored for every matched folder, even an
                                                // empty one, so a category seen in two accounts
                                                // lists two paths.
                                                snsItem.addChild(file.getAbsolutePath());
                                                // 累加文件大小
                                                csizeSum += size;
                                                // Each measured folder is added to exactly one group
                                                // total, so isizeSum plus vsizeSum plus osizeSum
                                                // counts every matched folder once, and csizeSum is
                                                // a part of that sum.
                                                isizeSum += size;
                                            } else if (fname.equals("image2")) {
                                                // scans the image directory
                                                size = CacheScanner.calculateSize(file);
                                                // Here and for emoji, openapi and avatar below, the
                                                // item is never pre-selected and its size adds only
                                                // to isizeSum, not csizeSum.
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                if (imageItem == null) {
                                                    imageItem = new CleanItem();
                                                    imageItem.setName("聊天图片信息");
                                                    imageItem.setDescription("永久删除");
                                                    imageItem.setSize(size);
                                                    isizes.add(imageItem);
                                                } else {
                                                    imageItem.setSize(imageItem.getSize() + size);
                                                }
                                                imageItem.addChild(file.getAbsolutePath());
                                                
                                                isizeSum += size;
                                            } else if (fname.equals("emoji")) {
                                                // scans the emoji directory
                                                size = CacheScanner.calculateSize(file);
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                if (emojiItem == null) {
                                                    emojiItem = new CleanItem();
                                                    emojiItem.setName("表情包");
                                                    emojiItem.setDescription("联网可重新手动下载");
                                                    emojiItem.setSize(size);
                                                    isizes.add(emojiItem);
                                                } else {
                                                    emojiItem.setSize(emojiItem.getSize() + size);
                                                }
                                                emojiItem.addChild(file.getAbsolutePath());
                                                
                                                isizeSum += size;
                                            } else if (fname.equals("openapi")) {
                                                // scans the openapi directory
                                                size = CacheScanner.calculateSize(file);
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                // openApiItem is shared with the top-level game
                                                // folder handled further down, so its size is the
                                                // sum of every account's openapi folder plus game.
                                                if (openApiItem == null) {
                                                    openApiItem = new CleanItem();
                                                    openApiItem.setName("游戏图标");
                                                    openApiItem.setDescription("联网可重新获取");
                                                    openApiItem.setSize(size);
                                                    isizes.add(openApiItem);
                                                } else {
                                                    openApiItem.setSize(openApiItem.getSize() + size);
                                                }
                                                openApiItem.addChild(file.getAbsolutePath());
                                                
                                                isizeSum += size;
                                            } else if (fname.equals("avatar")) {
                                                // scans the avatar directory
                                                size = CacheScanner.calculateSize(file);
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                if (headItem == null) {
                                                    headItem = new CleanItem();
                                                    headItem.setName("好友头像");
                                                    headItem.setDescription("联网可重新获取");
                                                    headItem.setSize(size);
                                                    isizes.add(headItem);
                                                } else {
                                                    headItem.setSize(headItem.getSize() + size);
                                                }
                                                headItem.addChild(file.getAbsolutePath());
                                                
                                                isizeSum += size;
                                            } else if (fname.equals("brandicon")) {
                                                // scans the brandicon directory
                                                size = CacheScanner.calculateSize(file);
                                                if (isizes == null) {
                                                    isizes = new ArrayList();
                                                }
                                                // Like snsItem, brandIconItem is pre-selected when
                                                // non-empty and counts toward csizeSum as well as
                                                // isizeSum.
                                                if (brandIconItem == null) {
                                                    brandIconItem = new CleanItem();
                                                    brandIconItem.setName("公众号图标");
                                                    brandIconItem.setDescription("联网可重新获取");
                                                    brandIconItem.setSize(size);
                                                    if (size > 0) {
                                                        brandIconItem.setSelected(true);
                                                    }
                                                    isizes.add(brandIconItem);
                                                } else {
                                                    brandIconItem.setSize(brandIconItem.getSize() + size);
                                                    if (size > 0) {
                                                        brandIconItem.setSelected(true);
                                                    }
                                                }
                                                brandIconItem.addChild(file.getAbsolutePath());

                                                // 累加文件大小
                                                isizeSum += size;
                                                csizeSum += size;
                                            } else if (fname.equals("video")) {
                                                // scans the video directory
                                                size = CacheScanner.calculateSize(file);
                                                // Video folders are the only source for the video
                                                // group, so that list ends up holding just
                                                // videoItem.
                                                if (vsizes == null) {
                                                    vsizes = new ArrayList();
                                                }
                                                if (videoItem == null) {
                                                    videoItem = new CleanItem();
                                                    videoItem.setName("聊天视频信息");
                                                    videoItem.setDescription("永久删除");
                                                    videoItem.setSize(size);
                                                    vsizes.add(videoItem);
                                                } else {
                                                    videoItem.setSize(videoItem.getSize() + size);
                                                }
                                                videoItem.addChild(file.getAbsolutePath());
                                                
                                                vsizeSum += size;
                                            } else if (fname.equals("voice2")) {
                                                // scans the voice directory
                                                size = CacheScanner.calculateSize(file);
                                                // voice2 goes to the other group but is never
                                                // pre-selected and stays out of csizeSum.
                                                if (osizes == null) {
                                                    osizes = new ArrayList();
                                                }
                                                if (voiceItem == null) {
                                                    voiceItem = new CleanItem();
                                                    voiceItem.setName("语音聊天记录");
                                                    voiceItem.setDescription("永久删除");
                                                    voiceItem.setSize(size);
                                                    osizes.add(voiceItem);
                                                } else {
                                                    voiceItem.setSize(voiceItem.getSize() + size);
                                                }
                                                voiceItem.addChild(file.getAbsolutePath());
                                                
                                                osizeSum += size;
                                            }
                                        }
                                    }
                                }
                            } else if (fname.equals("game")) {
                                // scans the game directory
                                long size = CacheScanner.calculateSize(f);
                                // A top-level game folder is measured whole and merged into
                                // openApiItem together with any account openapi folders.
                                if (isizes == null) {
                                    isizes = new ArrayList();
                                }
                                // If no account had an openapi folder yet, the game folder creates
                                // openApiItem here with the same name and description the account
                                // branch uses.
                                if (openApiItem == null) {
                                    openApiItem = new CleanItem();
                                    openApiItem.setName("游戏图标");
                                    openApiItem.setDescription("联网可重新获取");
                                    openApiItem.setSize(size);
                                    isizes.add(openApiItem);
                                } else {
                                    openApiItem.setSize(openApiItem.getSize() + size);
                                }
                                openApiItem.addChild(f.getAbsolutePath());

                                // 累加
                                isizeSum += size;
                            } else if (fname.equals("cache") || fname.equals("diskcache")) {
                                // scans the cache directory
                                long size = CacheScanner.calculateSize(f);
                                // cache and diskcache share garbageItem. For example, 40 MB and 10
                                // MB yield one selected 50 MB item with two paths, adding 50 MB to
                                // both osizeSum and csizeSum.
                                if (osizes == null) {
                                    osizes = new ArrayList();
                                }
                                if (garbageItem == null) {
                                    garbageItem = new CleanItem();
                                    garbageItem.setName("缓存垃圾文件");
                                    garbageItem.setDescription("永久删除");
                                    garbageItem.setSize(size);
                                    if (size > 0) {
                                        garbageItem.setSelected(true);
                                    }
                                    osizes.add(garbageItem);
                                } else {
                                    garbageItem.setSize(garbageItem.getSize() + size);
                                    if (size > 0) {
                                        garbageItem.setSelected(true);
                                    }
                                }
                                garbageItem.addChild(f.getAbsolutePath());

                                // 累加
                                osizeSum += size;
                                csizeSum += size;
                            } else if (fname.equals("crash") 
                                    || fname.equals("handler")
                                    || fname.equals("watchdog")
                                    || fname.equals("xlog")) {
                                // scans the crash directory
                                long size = CacheScanner.calculateSize(f);
                                // All four log folder names feed crashItem, which is selected when
                                // any of them is non-empty and counts toward osizeSum and
                                // csizeSum.
                                if (osizes == null) {
                                    osizes = new ArrayList();
                                }
                                if (crashItem == null) {
                                    crashItem = new CleanItem();
                                    crashItem.setName("日志文件");
                                    crashItem.setDescription("永久删除");
                                    crashItem.setSize(size);
                                    if (size > 0) {
                                        crashItem.setSelected(true);
                                    }
                                    osizes.add(crashItem);
                                } else {
                                    crashItem.setSize(crashItem.getSize() + size);
                                    if (size > 0) {
                                        crashItem.setSelected(true);
                                    }
                                }
                                crashItem.addChild(f.getAbsolutePath());

                                // 累加
                                osizeSum += size;
                                csizeSum += size;
                            }
                        }
                    }
                    
                    /**
                     * 未找到的项生成一个大小为0的空条目。
                     */
                    // 游戏图标
                    if (openApiItem == null) {
                        // Placeholders are appended after the items already found, so each list
                        // holds found items in discovery order and then placeholders in the order
                        // of these checks. For example, if only emoji was found among the image
                        // categories, isizes reads emoji, then openApi, head, sns, image and
                        // brandIcon. Placeholders have size 0, stay unselected and have no
                        // children, so getChildren returns null for them.
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        openApiItem = new CleanItem();
                        openApiItem.setName("游戏图标");
                        openApiItem.setDescription("联网可重新获取");
                        openApiItem.setSize(0);
                        isizes.add(openApiItem);
                    }

                    // 头像数据
                    if (headItem == null) {
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        if (headItem == null) {
                            headItem = new CleanItem();
                            headItem.setName("好友头像");
                            headItem.setDescription("联网可重新获取");
                            headItem.setSize(0);
                            isizes.add(headItem);
                        }
                    }
                    
                    // 日志文件
                    if (crashItem == null) {
                        if (osizes == null) {
                            osizes = new ArrayList();
                        }
                        crashItem = new CleanItem();
                        crashItem.setName("日志文件");
                        crashItem.setDescription("永久删除");
                        crashItem.setSize(0);
                        osizes.add(crashItem);
                    }
                    
                    // 朋友圈图片
                    if (snsItem == null) {
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        snsItem = new CleanItem();
                        snsItem.setName("朋友圈图片");
                        snsItem.setDescription("联网可重新获取");
                        snsItem.setSize(0);
                        isizes.add(snsItem);
                    }
                    
                    // 聊天图片信息
                    if (imageItem == null) {
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        imageItem = new CleanItem();
                        imageItem.setName("聊天图片信息");
                        imageItem.setDescription("永久删除");
                        imageItem.setSize(0);
                        isizes.add(imageItem);
                    }
                    
                    // 表情数据
                    if (emojiItem == null) {
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        emojiItem = new CleanItem();
                        emojiItem.setName("表情包");
                        emojiItem.setDescription("联网可重新手动下载");
                        emojiItem.setSize(0);
                        isizes.add(emojiItem);
                    }
                    
                    // 图标数据
                    if (brandIconItem == null) {
                        if (isizes == null) {
                            isizes = new ArrayList();
                        }
                        brandIconItem = new CleanItem();
                        brandIconItem.setName("公众号图标");
                        brandIconItem.setDescription("联网可重新获取");
                        brandIconItem.setSize(0);
                        isizes.add(brandIconItem);
                    }
                    
                    // 聊天视频
                    if (videoItem == null) {
                        if (vsizes == null) {
                            vsizes = new ArrayList();
                        }
                        videoItem = new CleanItem();
                        videoItem.setName("聊天视频信息");
                        videoItem.setDescription("永久删除");
                        videoItem.setSize(0);
                        vsizes.add(videoItem);
                    }
                    
                    // 语音数据
                    if (voiceItem == null) {
                        if (osizes == null) {
                            osizes = new ArrayList();
                        }
                        voiceItem = new CleanItem();
                        voiceItem.setName("语音聊天记录");
                        voiceItem.setDescription("永久删除");
                        voiceItem.setSize(0);
                        osizes.add(voiceItem);
                    }
                    
                    // 垃圾数据
                    if (garbageItem == null) {
                        if (osizes == null) {
                            osizes = new ArrayList();
                        }
                        garbageItem = new CleanItem();
                        garbageItem.setName("缓存垃圾文件");
                        garbageItem.setDescription("永久删除");
                        garbageItem.setSize(0);
                        osizes.add(garbageItem);
                    }
                    
                    // By now isizes holds exactly six items, vsizes one and osizes three, whatever
                    // was found, so the listener can read each group without a null list. The four
                    // sums then pass through ts, whose getters feed the Bundle below.
                    clearItems.put(0, isizes);
                    clearItems.put(1, vsizes);
                    clearItems.put(2, osizes);
                    // 录入扫描结果的大小
                    ts.setClearTime(isizeSum);
                    ts.setWarnTime(vsizeSum);
                    ts.setCheckTime(osizeSum);
                    ts.setUpdateTime(csizeSum);
                }
            } else {
                if(DebugLog.enabled) {
                    DebugLog.log("the external storage dir is null or cannot read...");
                }
            }

            // These key names must match the ones ScanResultHandler reads: isize, vsize, osize and
            // csize.
            Bundle b = new Bundle();
            b.putLong("isize", ts.getClearTime());
            b.putLong("vsize", ts.getWarnTime());
            b.putLong("osize", ts.getCheckTime());
            b.putLong("csize", ts.getUpdateTime());
            
            // The map goes in obj and the totals in the Bundle; a what of 1 selects the
            // onScanComplete branch in ScanResultHandler.
            Message msg = new Message();
            msg.obj  = clearItems;
            msg.setData(b);
            msg.what = 1;
            if(this.scanner.handler != null) {
                this.scanner.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception in the walk ends here, including a null top-level listing. Message 2
            // is then sent, so the listener gets onError and no partial result.
            e.printStackTrace();
            
            if(DebugLog.enabled) {
                DebugLog.log("CollectFile has exception:" + e.getMessage());
            }
            
            if(this.scanner.handler != null) {
                this.scanner.handler.sendEmptyMessage(2);
            }
        }
    }
}
