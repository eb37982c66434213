package com.evsaria.android.module.publish;

import com.evsaria.android.mi.publish.PublishListener;
import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.android.mi.publish.bean.CommentBean;
import com.evsaria.android.mi.publish.bean.ImageMedia;
import com.evsaria.android.mi.publish.bean.ItemBean;
import com.evsaria.android.mi.publish.bean.PublishBean;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.module.publish.publish.PublishManager;
import com.evsaria.android.shell.R;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.row;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J2: the publish queue started at launch. A post saved by the run before comes back as failed
 * and is sent on retry; new posts take fake ids below it and upload one at a time, with progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedPostApp.class)
public class PublishQueueTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void restoresTheSavedPostAsFailedRetriesItAndUploadsOneAtATime() throws Exception {
        awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_network);
        PublishScreens.signInOnServer(standIn.server, ANN);
        PublishService service = ServiceLocator.create(PublishService.class);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        List<PublishBean> started = new ArrayList<>();
        service.showPublishDialog(1, new PublishListener() {
            @Override
            public void onPublishStart(PublishBean bean) {
                started.add(bean);
                heard.add("start " + bean.getFakeId() + (bean.getState() == PublishBean.STATE_FAILED ? " failed" : ""));
            }

            @Override
            public void onPublishProgress(PublishBean bean, int progress) {
                heard.add("progress " + bean.getFakeId() + " " + progress);
            }

            @Override
            public void onPublishSuccess(PublishBean bean) {
                heard.add("success " + bean.getFakeId());
            }

            @Override
            public void onPublishFailed(PublishBean bean) {
                heard.add("failed " + bean.getFakeId());
            }
        });
        // restored as failed, waiting for a retry
        await(() -> heard.contains("start -5 failed"));
        assertEquals(0, standIn.server.table("items").stream().filter(i -> SavedPostApp.TEXT.equals(i.get("text"))).count());

        service.deletePublish(SavedPostApp.FAKE_ID);
        await(() -> heard.contains("success -5"));
        ItemBean retried = (ItemBean) started.get(started.size() - 1);
        assertEquals(((Number) row(standIn.server.table("items"), "text", SavedPostApp.TEXT).get("item_id")).longValue(),
                retried.getItemId());
        assertNotNull(retried.getShare().getShareUrl());

        heard.clear();
        PublishManager.INSTANCE.enqueue(new ItemBean("First of two", 7, pictures("one.jpg"), 0, null, null));
        PublishManager.INSTANCE.enqueue(new ItemBean("Second of two", 7, pictures("two.jpg"), 0, null, null));
        // a comment queued while the posts upload is sent after them
        PublishManager.INSTANCE.enqueue(new CommentBean("Queued behind the posts", retried.getItemId(), 0, null, "detail", "comment", 0, 0));
        await(() -> heard.contains("success -8"));
        await(() -> row(standIn.server.table("comments"), "text", "Queued behind the posts") != null);
        // new ids go below the saved one's, after a gap of one; the uploader may report the first
        // post's progress before the second is queued, so the starts are checked on their own
        assertEquals(List.of("start -7", "start -8"), heard.stream().filter(h -> h.startsWith("start")).collect(Collectors.toList()));
        assertEquals(List.of("progress -7 0", "progress -7 100", "success -7", "progress -8 0", "progress -8 100", "success -8"),
                heard.stream().filter(h -> !h.startsWith("start")).collect(Collectors.toList()));
        assertTrue(row(standIn.server.table("items"), "text", "Second of two") != null);
        // nothing is left to send: the saved queue is empty once the comment's answer is in
        await(() -> savedBeans() == 0);
    }

    private static ImageMedia pictures(String name) throws Exception {
        ArrayList<IChooserModel> models = new ArrayList<>();
        models.add(PublishScreens.media(0, name, 100));
        return new ImageMedia(models);
    }

    private static int savedBeans() {
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("publish", 0).getString("publish_bean", "");
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(android.util.Base64.decode(saved, 0)))) {
            return ((List<?>) in.readObject()).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
