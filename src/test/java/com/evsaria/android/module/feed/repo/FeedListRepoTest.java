package com.evsaria.android.module.feed.repo;

import android.app.Application;

import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A channel's list through the FeedListRepo service started at launch, against the stand-in
 * server: first load, load more to the end, refresh, the disk cache, errors and the dislike.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListRepoTest {
    @Rule
    public final StandInRule standIn = new StandInRule();
    private Application app;
    private FeedListRepo lists;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_network);
        lists = ServiceLocator.create(FeedListRepo.class);
    }

    /**
     * Nothing on disk: the first load asks the server; load more goes on below the last cell, and
     * the page is kept on disk, from where a later first load reads it without the server.
     */
    @Test
    public void firstLoadPagesAndIsKeptOnDisk() throws Exception {
        ApiResult<FeedResponse> first = lists.loadFeedListRefresh("1", true);
        assertTrue(first.isSuccess());
        List<AbsFeedCell> page = first.getData().getCells();
        assertEquals(10, page.size());
        Set<Integer> kinds = new HashSet<>();
        Set<Long> ids = new HashSet<>();
        for (AbsFeedCell cell : page) {
            ids.add(cell.getCellId());
            kinds.add(cell.getCellType() == 11 ? 11 : ((ItemFeedCell) cell).getFeedItem().getItemType());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3, 11)), kinds);

        ApiResult<FeedResponse> more = lists.loadFeedListCached("1");
        assertEquals(10, more.getData().getCells().size());
        for (AbsFeedCell cell : more.getData().getCells()) {
            assertTrue(ids.add(cell.getCellId()));
        }

        File file = new File(app.getFilesDir(), "feed_cache/list_1");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        lists.clearFeedList("1");
        standIn.server.route("bds/feed/stream/", request -> {
            throw new StandInServer.Refusal(1, "server not asked");
        });
        ApiResult<FeedResponse> cached = lists.loadFeedListRefresh("1", true);
        assertTrue(cached.isSuccess());
        assertFalse(cached.getData().getCells().isEmpty());
        assertTrue(ids.containsAll(idsOf(cached.getData().getCells())));
        // The cells read from disk are back in memory for the other screens.
        long back = cached.getData().getCells().get(0).getCellId();
        assertTrue(ServiceLocator.create(FeedItemRepo.class).loadCell(back).isSuccess());
    }

    /**
     * The video channel holds 12 items: a page of 10, then 2 with has_more false, then the "no
     * more" answer without asking the server; a refresh brings a newly posted item first.
     */
    @Test
    public void loadMoreEndsAndRefreshBringsNewItems() {
        assertEquals(10, lists.loadFeedList("4").getData().getCells().size());
        assertEquals(2, lists.loadFeedListCached("4").getData().getCells().size());
        ApiResult<FeedResponse> end = lists.loadFeedListCached("4");
        assertFalse(end.isSuccess());
        assertEquals(10000003, end.getCode());
        assertEquals(app.getString(com.evsaria.android.module.feed.repo.R.string.list_has_no_more), end.getMessage());

        long newId = standIn.server.nextId();
        standIn.server.table("items").add(StandInServer.map("item_id", newId, "item_type", 2,
                "author_id", standIn.server.table("users").get(0).get("user_id"), "create_time", 1800000000L,
                "text", "Fresh video"));
        ApiResult<FeedResponse> refreshed = lists.loadFeedList("4");
        assertEquals(newId, refreshed.getData().getCells().get(0).getCellId());
    }

    /**
     * A user's list ("7_<user id>") holds only that user's posts and, as cell type 4, posts with
     * the user's comment; it is never kept on disk.
     */
    @Test
    public void userListHoldsOneAuthor() throws Exception {
        long userId = ((Number) standIn.server.table("users").get(1).get("user_id")).longValue();
        List<AbsFeedCell> posts = lists.loadFeedList("7_" + userId).getData().getCells();
        assertEquals(10, posts.size());
        for (AbsFeedCell cell : posts) {
            assertEquals(userId, cell.getCellType() == 4 ? cell.getMixComment().getComment().getUserInfo().getId()
                    : ((ItemFeedCell) cell).getFeedItem().getAuthor().getId());
        }
        Thread.sleep(300);
        assertFalse(new File(app.getFilesDir(), "feed_cache/list_7_" + userId).exists());
    }

    /**
     * A refusal keeps the server's code and prompt; a server that is gone is a network error.
     */
    @Test
    public void errorsComeBackAsResults() {
        standIn.server.route("bds/feed/stream/", request -> {
            throw new StandInServer.Refusal(7, "busy");
        });
        ApiResult<FeedResponse> refused = lists.loadFeedList("5");
        assertFalse(refused.isSuccess());
        assertEquals(7, refused.getCode());
        assertEquals("busy", refused.getMessage());

        standIn.server.stop();
        ApiResult<FeedResponse> down = lists.loadFeedList("5");
        assertFalse(down.isSuccess());
        assertEquals(ApiResult.networkError().getCode(), down.getCode());
    }

    /**
     * Dislike takes the cell out of the list in memory and on disk, with no server call.
     */
    @Test
    public void dislikeRemovesTheCellLocally() throws Exception {
        List<AbsFeedCell> page = lists.loadFeedList("5").getData().getCells();
        long disliked = page.get(1).getCellId();
        File file = new File(app.getFilesDir(), "feed_cache/list_5");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        FeedItemRepo items = ServiceLocator.create(FeedItemRepo.class);
        assertTrue(items.updateCellText(disliked, "5"));
        assertFalse(items.loadCell(disliked).isSuccess());
        Thread.sleep(500);
        lists.clearFeedList("5");
        List<AbsFeedCell> fromDisk = lists.loadFeedListRefresh("5", false).getData().getCells();
        assertEquals(page.size() - 1, fromDisk.size());
        assertFalse(idsOf(fromDisk).contains(disliked));
    }

    private static Set<Long> idsOf(List<AbsFeedCell> cells) {
        Set<Long> ids = new HashSet<>();
        for (AbsFeedCell cell : cells) {
            ids.add(cell.getCellId());
        }
        return ids;
    }
}
