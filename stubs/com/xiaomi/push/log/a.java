/*
 * Stand-in for the Mi push SDK's log collector. a(days) sets how many days back from the end date
 * logs are taken; a(context, start, end, dir) zips the SDK's log files (in the app's files,
 * "MiPushLog") last changed within that window into dir and returns the zip, or null when none
 * fits or the zip can't be written.
 */
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class a {
    private int days;

    public void a(int days) {
        this.days = days;
    }

    public File a(Context context, Date start, Date end, File dir) {
        long from = start.getTime();
        if (days > 0) {
            from = Math.max(from, end.getTime() - TimeUnit.DAYS.toMillis(days));
        }
        File[] logs = new File(context.getFilesDir(), "MiPushLog").listFiles();
        List<File> picked = new ArrayList<>();
        if (logs != null) {
            for (File log : logs) {
                if (log.isFile() && log.lastModified() >= from && log.lastModified() <= end.getTime()) {
                    picked.add(log);
                }
            }
        }
        if (picked.isEmpty()) {
            return null;
        }
        File zip = new File(dir, "log_" + end.getTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (File log : picked) {
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }
}
