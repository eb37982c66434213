/*
 * Reads process and device statistics: CPU tick counts from the Linux /proc files, heap class and
 * Dalvik PSS from ActivityManager, per-UID traffic from TrafficStats, foreground state, and disk
 * sizes from directory walks or StatFs. The methods are independent static helpers. getAppDataSize
 * and getAppCacheSize share the recursive getDirectorySize, and getTotalStorageSize builds on
 * getStorageTotalBytes. Most report failure through a sentinel rather than an exception: -1 or -1f
 * for most, 0 for the storage byte count and false for the foreground check.
 */
package com.evsaria.framwork.core.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SystemStatsUtil {
    /**
     * get total cpu time
     */
    public static long getTotalCpuTime() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The aggregate cpu line has two spaces after its label, so splitting on single spaces
            // leaves index 1 empty. Indices 2 to 8 hold user, nice, system, idle, iowait, irq and
            // softirq, and all seven are summed in clock ticks.
            String[] toks = load.split(" ");
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[7]);
            cpu1 += Long.parseLong(toks[8]);
            return cpu1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means the file could not be read or parsed.
        return -1;
    }

    /**
     * 返回一个进程的CPU时间
     * @param pid
     */
    public static long getProcessCpuTime(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            // In /proc/<pid>/stat the 14th to 17th fields are utime, stime, cutime and cstime.
            // Zero-based indices 13 to 16 therefore give the ticks of the process and its
            // waited-for children.
            long cpu1 = Long.parseLong(toks[13]) + Long.parseLong(toks[14]) + Long.parseLong(toks[15]);
            cpu1 += Long.parseLong(toks[16]);
            return cpu1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取应用内存
     *
     * @param context
     */
    public static int getMemoryClass(Context context) {
        if (context == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        // ActivityManager.getMemoryClass gives the per-app heap limit in megabytes, not current
        // usage.
        int heapSize = am.getMemoryClass();//应该是dalvik heap
        return heapSize;
    }

    /**
     * 获取内存使用量
     *
     * @param context
     */
    public static int getProcessDalvikPss(int pid, Context context) {
        if (context == null) {
            return -1;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return -1;
            }
            // Querying one pid yields one MemoryInfo, read at index 0; dalvikPss is in kilobytes.
            Debug.MemoryInfo[] meminfos = am.getProcessMemoryInfo(new int[]{pid});
            long shared = meminfos[0].getTotalSharedDirty();
            int dalvik = meminfos[0].dalvikPss;
            return dalvik;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @param context
     * @return APP接收的统计流量
     */
    public static long getAppRxBytes(Context context) {
        if (context == null) {
            return -1;
        }
        // The context is only null-checked. The count comes from the calling process's UID.
        int uid = android.os.Process.myUid();
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * @param context
     * @return APP发送的统计流量
     */
    public static long getAppTxBytes(Context context) {
        if (context == null) {
            return -1;
        }
        int uid = android.os.Process.myUid();
        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * @param context
     * @return APP总的流量
     */
    public static long getAppTotalTraffic(Context context) {
        if (context == null) {
            return -1;
        }
        // The two counts are added as returned, so an unsupported reading of -1 from TrafficStats
        // carries into the sum.
        return getAppRxBytes(context) + getAppTxBytes(context);
    }

    public static boolean isAppForeground(Context context, String appPackage) {
        if (context == null || TextUtils.isEmpty(appPackage))
            return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return false;
            boolean isAppOnForeground = false;
            // From API 21, the first process marked foreground decides the answer by its first
            // package, and the loop stops there even if that process belongs to another app. A
            // null process list throws, which the catch turns into false.
            if (Build.VERSION.SDK_INT >= 21) {
                List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningProcessInfos) {
                    if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppOnForeground = appPackage.equals(runningAppProcess.pkgList[0]);
                        break;
                    }
                }
            } else {
                // Before API 21, the top activity of the most recent task is compared instead.
                List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                if (!runningTasks.isEmpty()) {
                    ComponentName topActivity = runningTasks.get(0).topActivity;
                    if (topActivity != null && appPackage.equals(topActivity.getPackageName()))
                        isAppOnForeground = true;
                }
            }
            return isAppOnForeground;
        } catch (Throwable e) {
            return false;
        }
    }

    public static float getAppDataSize(Context context) {
        if (context == null) {
            return -1f;
        }
        try {
            String pkgName = context.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return -1f;
            }

            long appDataSize = 0;
            String appDataPath = "/data/data/" + pkgName;
            File appDataFp = new File(appDataPath);
            // A missing internal data directory makes the whole result -1f, while the external
            // directory below is optional.
            if (!appDataFp.exists()) {
                return -1f;
            }

            appDataSize = getDirectorySize(appDataFp);
            appDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + pkgName;
            appDataFp = new File(appDataPath);
            if (appDataFp.exists()) {
                appDataSize += getDirectorySize(appDataFp);
            }

            // Bytes are converted to mebibytes; for example, 5,242,880 bytes gives 5.0.
            float tf = (float) (appDataSize * 1.0 / (1024 * 1024));
            return tf;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1f;
    }

    public static float getTotalStorageSize() {
        // The root directory is always counted, and external storage is added only when mounted;
        // for example, 1 GiB plus 4 GiB gives 5120.0.
        File rootDir = Environment.getRootDirectory();
        long totoalSize = 0;
        float totalSizeMb = 0f;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            totoalSize += getStorageTotalBytes(sdcardDir);
            totoalSize += getStorageTotalBytes(rootDir);
            totalSizeMb = (float) (totoalSize * 1.0 / (1024 * 1024));
        } else {
            totoalSize += getStorageTotalBytes(rootDir);
            totalSizeMb = (float) (totoalSize * 1.0 / (1024 * 1024));
        }
        return totalSizeMb;
    }

    /**
     * Returns 0 when StatFs fails, which then adds nothing to getTotalStorageSize.
     */
    public static long getStorageTotalBytes(File dir) {
        long result = 0;
        try {
            StatFs fs = new StatFs(dir.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = fs.getTotalBytes();
            } else {
                // Before API 18 the total is block size times block count, both held as long, so
                // the product is computed in long arithmetic.
                long blockSize = fs.getBlockSize(); //block size in byte
                long blockCount = fs.getBlockCount(); //block count
                result = blockSize * blockCount; //total size in byte
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Recurses into each subdirectory and adds file lengths. listFiles returns null for a
     * non-directory or unreadable path, which counts as 0.
     */
    public static long getDirectorySize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirectorySize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    public static float getAppCacheSize(Context context) {
        if (context == null) {
            return -1f;
        }
        try {
            String pkgName = context.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return -1f;
            }

            long appDataCacheSize = 0;
            // Unlike getAppDataSize, both cache directories are optional here, so an app with
            // neither returns 0.0 rather than -1f.
            String appDataPath = "/data/data/" + pkgName + "/cache";
            File appDataFp = new File(appDataPath);
            if (appDataFp.exists()) {
                appDataCacheSize = getDirectorySize(appDataFp);
            }
            appDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + pkgName + "/cache";
            appDataFp = new File(appDataPath);
            if (appDataFp.exists()) {
                appDataCacheSize += getDirectorySize(appDataFp);
            }

            float tf = (float) (appDataCacheSize * 1.0 / (1024 * 1024));
            return tf;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1f;
    }
}
