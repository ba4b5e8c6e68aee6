/*
 * Records uncaught exceptions to log files and then ends the process. init must run first: it
 * picks the log directory, saves the previous default handler and installs this singleton as the
 * new default. On a crash, uncaughtException gathers the app version and Build fields into
 * deviceInfo and writes them with the stack traces into a file named by the current time. It then
 * deletes logs older than five days by parsing those names back with the same dateFormat, sleeps
 * three seconds and kills the process.
 */
package com.solsalix.wechatclear;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * crash exception interceptor,used to handle uncaught exception.
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call.
     */
    private static CrashHandler instance = new CrashHandler();
    
    private Context                  context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog; being a HashMap, its key lines come
     * out in no fixed order.
     */
    private Map                      deviceInfo = new HashMap();
    /**
     * Used both to name log files and to parse those names back in isExpired, so both sides depend
     * on this one pattern matching.
     */
    private DateFormat               dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private String                   logDir     = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Returns the written file name, or null if creating the directory or writing failed. The path
     * is logDir plus the name, so logDir needs its trailing separator, which init adds.
     */
    private String saveCrashLog(Throwable tr) {
        StringBuffer nowLog = new StringBuffer();
        Set entrySet = this.deviceInfo.entrySet();
        Iterator iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            nowLog.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        
        StringWriter w = new StringWriter();
        PrintWriter out = new PrintWriter(w);
        tr.printStackTrace(out);
        // Walks getCause until it returns null, appending each nested cause's trace after the main
        // one.
        for (Throwable cause = tr.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(out);
        }

        out.close();
        nowLog.append(w.toString());
        
        String fileName = null;
        try {
            fileName = this.dateFormat.format(new Date()) + ".log";
            File dir = new File(this.logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(this.logDir + fileName);
            fos.write(nowLog.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }
 
    /**
     * Example: a name stamped six days ago parses to a date before the cutoff and counts as
     * expired; one stamped four days ago does not. A string that fails to parse returns false, so
     * that file is kept.
     */
    private boolean isExpired(String dateStr) {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, -5);
        Date limitDate = limit.getTime();
        try {
            Date d = this.dateFormat.parse(dateStr);
            return d.before(limitDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Version lines come from the package info; if the package lookup fails they are left out.
     * Then every declared field of Build is read statically with get(null), and any field whose
     * read or toString throws is skipped.
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                this.deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Captures the previous default handler before installing this one; reversing the order would
     * make defaultHandler point back at this object. Uses external storage when it is mounted and
     * writable and the app files dir when it is not mounted; mounted but not writable leaves
     * logPath empty.
     */
    public final void init(Context ctx) {
        this.context = ctx;
        String logPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                logPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "wechatclear" + File.separator;
                File dir = new File(logPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            logPath = this.context.getFilesDir().getAbsolutePath() + File.separator + "wechatclear" + File.separator;
            File dir = new File(logPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        this.logDir = logPath;

        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        boolean handle = false;
        if (ex != null) {
            LooperThread looperThread = new LooperThread();
            looperThread.start();

            collectDeviceInfo(this.context);

            saveCrashLog(ex);

            // Every file in the log directory is checked: the text before its first dot is taken
            // as the timestamp, so a name formed as stamp plus .log gives the stamp to isExpired.
            File dir = new File(this.logDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    String fileName = file.getName();
                    int idx = fileName.indexOf(".");
                    String logDate = fileName.substring(0, idx);

                    if (this.isExpired(logDate)) {
                        file.delete();
                    }
                }
            }

            handle = true;
        }

        // Any non-null ex sets handle, so that path always ends in the 3-second sleep and then
        // kills the process.
        if (!handle && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
