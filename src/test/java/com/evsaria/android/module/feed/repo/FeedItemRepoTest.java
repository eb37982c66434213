package com.evsaria.android.module.feed.repo;

import android.app.Application;

import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Actions on one cell through the FeedItemRepo and FeedRepoService services started at launch,
 * each read back from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedItemRepoTest {
    @Rule
    public final StandInRule standIn = new StandInRule();
    private FeedListRepo lists;
    private FeedItemRepo items;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_network);
        lists = ServiceLocator.create(FeedListRepo.class);
        items = ServiceLocator.create(FeedItemRepo.class);
    }

    private FeedItem firstItem(String listType, boolean withComments) {
        for (AbsFeedCell cell : lists.loadFeedList(listType).getData().getCells()) {
            if (cell instanceof ItemFeedCell) {
                FeedItem item = ((ItemFeedCell) cell).getFeedItem();
                if (!withComments || !item.getComments().isEmpty()) {
                    return item;
                }
            }
        }
        throw new AssertionError("no item in list " + listType);
    }

    private FeedItem detail(long itemId) {
        ApiResult<AbsFeedCell> result = items.loadCellCopy(itemId);
        assertTrue(result.isSuccess());
        return ((ItemFeedCell) result.getData()).getFeedItem();
    }

    /**
     * A like counts at once in the cache and is stored by the server (detail reads it back); a
     * second like of a liked item sends nothing; cancelling takes it back.
     */
    @Test
    public void likeAnItem() {
        FeedItem item = firstItem("1", false);
        long id = item.getItemId();
        assertTrue(items.updateCellState(id, true));
        assertEquals(1, item.getStats().getLikeCount());
        assertFalse(items.updateCellState(id, true));
        assertEquals(1, standIn.server.table("item_likes").size());
        FeedItem fresh = detail(id);
        assertEquals(1, fresh.getStats().getLikeCount());
        assertTrue(fresh.getItemRelation().isLiked());

        assertTrue(items.updateCellState(id, false));
        assertEquals(0, detail(id).getStats().getLikeCount());
    }

    /**
     * Liking a hot comment under a cell updates the cell's copy and the server's count, read back
     * through the comment service.
     */
    @Test
    public void likeAHotComment() {
        FeedItem item = firstItem("1", true);
        Comment hot = item.getComments().get(0);
        assertTrue(items.updateCellFlag(item.getItemId(), hot.getCommentId(), true));
        assertTrue(hot.getHasLiked());
        assertEquals(1, hot.getLikeCount());
        ApiResult<Comment> stored = ServiceLocator.create(FeedRepoService.class).loadComment(1, hot.getCommentId());
        assertTrue(stored.isSuccess());
        assertEquals(1, stored.getData().getLikeCount());
        assertTrue(stored.getData().getHasLiked());
    }

    /**
     * A favourite is listed in the favourites list (8); unfavouriting drops it there.
     */
    @Test
    public void favouriteIsListed() {
        FeedItem item = firstItem("4", false);
        long id = item.getItemId();
        assertTrue(items.setCellDeleted(id, true));
        assertTrue(item.getItemRelation().isFavorited());
        List<AbsFeedCell> favourites = lists.loadFeedList("8").getData().getCells();
        assertEquals(1, favourites.size());
        assertEquals(id, favourites.get(0).getCellId());

        assertTrue(items.setCellDeleted(id, false));
        assertFalse(item.getItemRelation().isFavorited());
        assertTrue(lists.loadFeedList("8").getData().getCells().isEmpty());
    }

    /**
     * Detail, share and play reports raise the server's counters; a like by someone else reaches
     * the cached cell through the stats sync.
     */
    @Test
    public void reportsAndStatsSync() {
        FeedItem item = firstItem("4", false);
        long id = item.getItemId();
        items.isCellShared(id);
        items.isCellPlayed(id);
        items.isCellPlayed(id);
        items.isCellHidden(id);
        assertEquals(2, item.getStats().getPlayCount());
        FeedItem fresh = detail(id);
        assertEquals(1, fresh.getStats().getGoDetailCount());
        assertEquals(2, fresh.getStats().getPlayCount());
        assertEquals(1, fresh.getStats().getShareCount());

        standIn.server.table("item_likes").add(map("viewer", "someone else", "item_id", id));
        ApiResult<AbsFeedCell> synced = items.loadCellCached(id);
        assertTrue(synced.isSuccess());
        assertEquals(1, ((ItemFeedCell) items.loadCell(id).getData()).getFeedItem().getStats().getLikeCount());
    }

    /**
     * Only the author may delete: someone else's item stays, in the cache and on the server.
     */
    @Test
    public void deletingSomeoneElsesItemIsRefused() {
        long id = firstItem("5", false).getItemId();
        assertFalse(items.isCellLiked(id));
        assertTrue(items.loadCell(id).isSuccess());
        Map<String, Object> row = null;
        for (Map<String, Object> r : standIn.server.table("items")) {
            if (((Number) r.get("item_id")).longValue() == id) {
                row = r;
            }
        }
        assertFalse(Integer.valueOf(2).equals(row.get("status")));
    }
}
