/*
 * Two-step task bound to an owning b. b() prepares a .logcache folder under h.b_3's external files
 * directory and asks an a, given b_3, to yield a File for the dates c_3 to d. c() then queues a
 * new c, built from e, f, that file and g, onto h.a when the file exists.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

public class c extends b.b_2 {
    final b h;
    final int b_3;
    final Date c_3;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    File a;

    c(b owner, int keepDays, Date startDate, Date endDate, String tag, String description, boolean zipped) {
        // b_2 is an inner class of b, so its constructor needs owner as the enclosing instance.
        owner.super();
        this.h = owner;
        this.b_3 = keepDays;
        this.c_3 = startDate;
        this.d = endDate;
        this.e = tag;
        this.f = description;
        this.g = zipped;
    }

    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                File externalDir = new File(h.b_3.getExternalFilesDir(null)
                        + "/.logcache");
                // The result of mkdirs is ignored; the isDirectory check covers both a new folder
                // and an existing one.
                externalDir.mkdirs();
                if (externalDir.isDirectory()) {
                    a selector = new a();
                    selector.a(b_3);
                    a = selector.a(h.b_3, c_3, d, externalDir);
                }
            }
            catch (NullPointerException ignored) {
                // no log file is collected in this case
            }
        }
    }

    @Override
    public void c() {
        if ((a != null) && (a.exists())) {
            h.a.add(h.new c(e, f, a, g));
        }
        // Runs whether or not a file was queued.
        h.a(0L);
    }
}
