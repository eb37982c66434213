/*
 * Stand-in for the Mi push SDK's log uploader. Its jobs (b_2) run one after another on a worker
 * thread: b() does the job's work, c() follows it. a(delay) runs the queued jobs after delay ms.
 * An upload job (c) holds a collected log zip for the push server, which is a host nothing
 * stands in for, so its work only keeps the file until the job is done.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class b {
    final Context b_3;
    final ConcurrentLinkedQueue<b_2> a = new ConcurrentLinkedQueue<>();
    private final Handler worker;

    public b(Context context) {
        b_3 = context;
        HandlerThread thread = new HandlerThread("push_log_upload");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    void a(long delay) {
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                b_2 job;
                while ((job = a.poll()) != null) {
                    job.b();
                    job.c();
                }
            }
        }, delay);
    }

    public abstract class b_2 {
        public abstract void b();

        public void c() {
        }
    }

    class c extends b_2 {
        final String tag;
        final String description;
        final File file;
        final boolean zipped;

        c(String tag, String description, File file, boolean zipped) {
            this.tag = tag;
            this.description = description;
            this.file = file;
            this.zipped = zipped;
        }

        @Override
        public void b() {
        }
    }
}
