/*
 * Checks the feed repositories against the rule's server, after the app's network startup task has
 * run. start() looks up the list and item repositories once, and each test reads its results back
 * through them. The cell-service calls show up in list "9". A new session removes the type-11
 * cells of list "1" from the item repository. The repo service returns the comments of an item
 * taken from the comments table.
 */
package com.evsaria.android.module.feed.repo;

import android.app.Application;

import com.evsaria.android.m_account.AccountSessionManager;
import com.evsaria.android.m_account.user.UserSession;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.feed.repo.FeedListRepo;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pending publish cells, the account-switch cleanup and the comment list, through the services
 * started at launch.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRepoServicesTest {
    /**
     * JUnit applies this public rule around each test; its server holds the tables and the ids the
     * tests read and seed.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();
    private FeedListRepo lists;
    private FeedItemRepo items;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the task named by init_network has run; only then are the repositories
        // looked up.
        ShellApplicationTest.awaitTasks(app, R.string.init_network);
        lists = ServiceLocator.create(FeedListRepo.class);
        items = ServiceLocator.create(FeedItemRepo.class);
    }

    /**
     * The cell and its item get the same id, so the later checks can start from one value; list
     * order and replacement are read by cell id.
     */
    private static ItemFeedCell pending(long fakeId) {
        ImageFeedItem item = new ImageFeedItem();
        item.setItemId(fakeId);
        item.setItemType(1);
        item.setText("Posting " + fakeId);
        ItemFeedCell cell = new ItemFeedCell(item);
        cell.setCellId(fakeId);
        cell.setCellType(1);
        return cell;
    }

    /**
     * A cell being published heads the user's own list; once published it goes on under the
     * server's id; a failed one that is deleted is cancelled (the server knows no such item) and
     * leaves the list.
     */
    @Test
    public void pendingPublishCells() {
        FeedCellService cells = ServiceLocator.create(FeedCellService.class);
        List<Long> added = new ArrayList<>();
        // The callback collects every cell id given for list key 9, so the two calls below must
        // leave exactly two entries.
        cells.addCellCallback(9, (listKey, cell) -> added.add(cell.getCellId()));
        assertTrue(cells.isCellVisible(9, -1, pending(-1)));
        assertTrue(cells.isCellVisible(9, -2, pending(-2)));
        assertEquals(2, added.size());
        // The cell added last comes first: -2 sits at index 0 and -1 at index 1.
        List<AbsFeedCell> own = lists.loadFeedList("9").getData().getCells();
        assertEquals(2, own.size());
        assertEquals(-2, own.get(0).getCellId());

        // This reads the list fetched before the call, so it relies on the cell held at index 1
        // now carrying item id 4242.
        cells.recordImpression(9, -1, 4242, 2);
        assertEquals(4242, ((ItemFeedCell) own.get(1)).getFeedItem().getItemId());

        // After this call returns false for -2, a reload holds one cell: -2 is gone and the former
        // -1 cell now has cell id 4242.
        assertFalse(items.isCellLiked(-2));
        List<AbsFeedCell> after = lists.loadFeedList("9").getData().getCells();
        assertEquals(1, after.size());
        assertEquals(4242, after.get(0).getCellId());
    }

    /**
     * When another account signs in, the button banners (kept per account) leave every list.
     */
    @Test
    public void accountSwitchDropsBanners() throws Exception {
        List<Long> banners = new ArrayList<>();
        // Collects the ids of type-11 cells in list "1"; there must be at least one, and the first
        // must load before the session changes.
        for (AbsFeedCell cell : lists.loadFeedList("1").getData().getCells()) {
            if (cell.getCellType() == 11) {
                banners.add(cell.getCellId());
            }
        }
        assertFalse(banners.isEmpty());
        assertTrue(items.loadCell(banners.get(0)).isSuccess());

        // A session with a fresh server id and a key is set on the manager; its effect on the
        // cache is only observed by polling below.
        UserSession session = new UserSession();
        session.setUserId(standIn.server.nextId());
        session.setSessionKey("key");
        AccountSessionManager.INSTANCE.setUserInfo(session);
        // Up to 100 rounds of idling the main looper and sleeping 50 ms (about five seconds),
        // ending early once no collected id loads.
        for (int i = 0; i < 100 && anyCached(banners); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (long id : banners) {
            assertFalse(items.loadCell(id).isSuccess());
        }
    }

    /**
     * True as soon as one id still loads successfully from the item repository.
     */
    private boolean anyCached(List<Long> ids) {
        for (long id : ids) {
            if (items.loadCell(id).isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comment list of an item comes through the comment service under the item's key.
     */
    @Test
    public void commentListOfAnItem() {
        FeedRepoService comments = ServiceLocator.create(FeedRepoService.class);
        Object itemId = standIn.server.table("comments").get(0).get("item_id");
        // The item id is cast through Number because table values are held as Object;
        // getShareSchema turns it into the key that loadFeedCells takes with 0.
        String key = comments.getShareSchema(((Number) itemId).longValue());
        ApiResult<CommentListState> list = comments.loadFeedCells(key, 0);
        assertTrue(list.isSuccess());
        // Depends on the seeded comments: two for this item, and the first reads "Comment 1" with
        // one reply.
        assertEquals(2, list.getData().getCommentList().size());
        assertEquals("Comment 1", list.getData().getCommentList().get(0).getText());
        assertEquals(1, list.getData().getCommentList().get(0).getReplyCount());
    }
}
