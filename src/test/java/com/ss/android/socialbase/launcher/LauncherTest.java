/*
 * Checks the launcher's dependency ordering and its handling of a failing task. Two tasks are
 * committed through LauncherTaskBuilder with different thread modes, and the dependent one is
 * committed first. launchAll on the LauncherEntry instance then starts them. A latch tells the
 * test when the dependent has run, and a synchronized list records the order the actions ran in,
 * since they may run on different threads.
 */
package com.ss.android.socialbase.launcher;

import com.ss.android.socialbase.launcher.a.LauncherEntry;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;
import com.ss.android.socialbase.launcher.task.LauncherTaskBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** A task committed before its dependency still waits for it, and a failing task releases it. */
    @Test
    public void dependentWaitsForFailingDependency() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(1);
        // Task 9001 names 9002 as its dependency before 9002 has been committed.
        LauncherTaskBuilder.newBuilder().setId(9001).setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.IO_INTENSIVE).setDependencies(9002)
                .setAction(() -> {
                    order.add("dependent");
                    done.countDown();
                }).commit();
        LauncherTaskBuilder.newBuilder().setId(9002).setProcessMode(ProcessMode.MAIN)
                .setThreadMode(TaskThreadMode.CPU_INTENSIVE)
                .setAction(() -> {
                    order.add("dependency");
                    // The dependency records its run and then throws, so the test covers whether a
                    // failed dependency still releases its dependent.
                    throw new IllegalStateException("fails");
                }).commit();
        LauncherEntry entry = LauncherEntry.getInstance(RuntimeEnvironment.getApplication());
        entry.launchAll();

        // Only the dependent counts the latch down, so this proves it ran even though its
        // dependency threw.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(asList("dependency", "dependent"), order);
        // A task that threw still counts as finished.
        assertTrue(entry.isFinished(9002));
    }
}
