/*
 * Checks the user centre service against a server seeded with users and hashtags. The app starts
 * as `SavedUserApp`, so Ann is already saved in preferences. `startApp` waits for network start-up
 * and for that saved login to be restored before any test runs. The tests reach the server only
 * through service calls, and two helpers turn callbacks into waits. `call` captures the
 * `ApiResult` a callback delivers, and `await` idles the main looper until a condition holds, so
 * callbacks posted to the main thread get run. In these calls the first argument 1 addresses a
 * user and 2 a hashtag.
 */
package com.evsaria.android.module.usercenter;

import android.app.Application;

import com.evsaria.android.mi.usercenter.FollowListener;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.evsaria.android.mi.usercenter.model.FollowingHashTagListInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class UserCenterServiceTest {
    /**
     * Ann follows this user; the list check below reads back the name "Ben".
     */
    private static final long BEN = 1002;

    @Rule
    public final StandInRule standIn = new StandInRule();

    private UserCenterService service;

    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service needs network start-up finished before it is created.
        ShellApplicationTest.awaitTasks(app, R.string.init_network);
        service = ServiceLocator.create(UserCenterService.class);
        // The user saved by the earlier run is restored at start.
        await(() -> service.isLogin());
        assertEquals(ANN, service.getCurrentUserId());
    }

    @Test
    public void followsUsersAndHashtagsAndReadsThemBackFromTheServer() throws Exception {
        // Gives the server a session for Ann; the refused-follow test leaves it out.
        StandInRule.signIn(standIn.server, ANN);
        // The id of the first seeded hashtag is followed and unfollowed like a user id.
        long tag = ((Number) standIn.server.table("hashtags").get(0).get("hashtag_id")).longValue();

        // The test treats `loadUserFeed` as a follow: after these two calls, the following lists
        // below hold Ben and the tag.
        assertTrue(call(cb -> service.loadUserFeed(1, BEN, cb)).isSuccess());
        assertTrue(call(cb -> service.loadUserFeed(2, tag, cb)).isSuccess());

        // Type 1 lists the users Ann follows and type 2 her hashtags, each read back from the
        // server.
        FollowListInfo following = (FollowListInfo) call(cb -> service.loadUserList(1, ANN, 20L, 0, 1, cb)).getData();
        assertEquals(1, following.getUsers().size());
        assertEquals("Ben", following.getUsers().get(0).getName());
        FollowingHashTagListInfo tags = (FollowingHashTagListInfo) call(cb -> service.loadUserList(2, ANN, 20L, 0, 1, cb)).getData();
        assertEquals(tag, tags.getHashtags().get(0).getBaseHashTag().getId());
        // After a follow the user centre refetches both users: Ben is followed, Ann follows one.
        await(() -> service.isFollowing(BEN) && service.getCachedUser(ANN).getFollowingCount() == 1);
        assertEquals(1, service.getLoginUser().getFollowingCount());

        // `loadFollowing` undoes the follows, so both server follow tables end empty.
        assertTrue(call(cb -> service.loadFollowing(1, BEN, cb)).isSuccess());
        assertTrue(call(cb -> service.loadFollowing(2, tag, cb)).isSuccess());
        assertTrue(standIn.server.table("follows").isEmpty());
        assertTrue(standIn.server.table("hashtag_follows").isEmpty());
        await(() -> !service.isFollowing(BEN));
    }

    @Test
    public void aRefusedFollowReportsFailureAndTheTabHearsTheOldState() throws Exception {
        Boolean[] state = {null};
        FollowListener listener = (userId, isFollow) -> state[0] = isFollow;
        service.addFollowListener(1, listener);

        // No session on the server: the follow is refused.
        ApiResult<?> result = call(cb -> service.loadUserFeed(1, BEN, cb));

        assertFalse(result.isSuccess());
        assertEquals(11002, result.getCode());
        assertEquals(Boolean.FALSE, state[0]);
        assertTrue(standIn.server.table("follows").isEmpty());
        service.setTabIndex(1);
    }

    interface Call {
        void run(ResultCallback callback);
    }

    /** Runs a service call and waits for its callback on the main thread. */
    private static ApiResult<?> call(Call call) throws Exception {
        ApiResult<?>[] result = {null};
        call.run(r -> result[0] = r);
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Polls at most 100 times, idling the main looper and sleeping 50 ms each time, so about 5 s.
     * The final check runs the condition once more, so a condition that turns true on the last
     * round still passes.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
