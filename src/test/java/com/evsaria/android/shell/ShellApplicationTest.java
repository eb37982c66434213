/*
 * Checks the app's own start-up and gives other tests `awaitTasks`, which waits on the launcher's
 * start-up tasks by their string-resource ids. The start-up test waits for the AppLog and Fresco
 * tasks. It then checks the main thread's priority, `AppInfo`, the service locator's module
 * loading, the router's URL mapping and Fresco.
 */
package com.evsaria.android.shell;

import android.app.Application;
import android.os.Process;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.essay.module_applog.AppLogService;
import com.ss.android.socialbase.launcher.a.LauncherEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellApplicationTest {

    /** Waits for the start-up tasks with these ids, as the app's activities do before using them. */
    public static void awaitTasks(Application app, int... ids) throws InterruptedException {
        // The launcher is looked up per application; `TestShellApplication` gives each test's app
        // a new one.
        LauncherEntry entry = LauncherEntry.getInstance(app);
        for (int id : ids) {
            // Waits for each id in turn, up to 100 rounds of idling the main looper and sleeping
            // 100 ms, about 10 s per id. Tasks posted to the main thread only run while the looper
            // is idled. With no ids it returns at once.
            for (int i = 0; i < 100 && !entry.isFinished(id); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertTrue(entry.isFinished(id));
        }
    }

    @Test
    public void startUpTasksRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ShellApplication);
        awaitTasks(app, R.string.init_applog, R.string.init_fresco);
        // the tasks run on the main thread leave its priority as they found it
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        assertNotNull(AppInfo.getInstance());
        // The service manager is ready: AppLogService's declaration (key/module) loads its module.
        AppLogService appLog = ServiceLocator.create(AppLogService.class);
        assertEquals("com.ss.android.essay.module_applog.AppLogServiceImpl", appLog.getClass().getName());
        assertEquals("com.evsaria.android.base.MainActivity", Router.resolve("bds://main/home?from=push"));
        assertEquals("com.evsaria.android.superb.SplashActivity", Router.resolve("//main/launch"));
        assertNull(Router.resolve("https://main/home"));
        assertTrue(Fresco.hasBeenInitialized());
    }
}
