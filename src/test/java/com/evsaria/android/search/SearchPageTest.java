/*
 * Checks the search page end to end against the server's hot words, suggestions and result page.
 * The first test opens search from the feed tab's icon and runs several searches. Typing and the
 * keyboard load the result page; once that page reports finished, later searches become
 * `javascript:research` calls on the same WebView. The search type passed along is write, hot or
 * history depending on where the search started, and history is kept across new activities until
 * it is cleared. The other tests use the search service's cached hot words directly, and check how
 * a keyword is quoted for the loaded page. `row` and `assertSearched` find a list row by its text
 * and check the result URL.
 */
package com.evsaria.android.search;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.i_search.SearchService;
import com.evsaria.android.search.ui.SearchActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.feedui.view.TagDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.evsaria.android.m_sharecontroller.Screens.await;
import static com.evsaria.android.m_sharecontroller.Screens.first;
import static com.evsaria.android.m_sharecontroller.Screens.settle;
import static com.evsaria.android.m_sharecontroller.Screens.texts;
import static com.evsaria.android.m_sharecontroller.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page as the feed opens it, against the stand-in server's hot words, suggestions and
 * result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class SearchPageTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void searchFromTheFeedsSearchIcon() throws Exception {
        SearchActivity search = openFromFeed();
        View root = search.getWindow().getDecorView();
        // hot words, most searched first
        await(() -> withText(root, "funny") != null, root);
        // `texts` gives each hot word row's rank and then its word, so ranks and words alternate.
        assertEquals(Arrays.asList("1", "cats", "2", "#cats", "3", "cooking", "4", "video", "5", "funny"),
                texts(first(root, R.id.search_rc_recommend)));
        // The result WebView starts on the index page before any search, ready for later searches.
        WebView web = ((BrowserFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fl_result_web)).webView;
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .contains("/bds_web/falcon/bds_channel/s_search_web/page/index/index.html?"));

        // typing asks the server for suggestions; one is searched
        EditText input = (EditText) first(root, R.id.search_et_input);
        input.setText("cook");
        // The suggestion list exists only while suggestions are shown; picking one removes it, as
        // the next lines check.
        await(() -> first(root, R.id.search_rc_suggest) != null && withText(first(root, R.id.search_rc_suggest), "#cooking") != null, root);
        row(root, R.id.search_rc_suggest, "cooking").performClick();
        settle(root);
        assertNull(first(root, R.id.search_rc_suggest));
        // A picked suggestion is searched with type "write", the same type as a typed search.
        assertSearched(web, "cooking", "write");

        // the keyboard's search key; the result page lists the matching posts
        search.onBackPressed();
        // The keyboard's search action loads the result page, which replaces the start layout.
        input.setText("video post");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(root);
        assertTrue(first(root, R.id.search_ll_result_layout) != null);
        String url = assertSearched(web, "video post", "write");
        // `HostConfig.resolve` gives the URL to fetch. Its `{`, `}` and `'` come from
        // `gd_ext_json` and are percent-encoded before the request is built.
        String page = new OkHttpClient().newCall(new Request.Builder()
                .url(com.ss.ttnet.HostConfig.resolve(url).replace("{", "%7B").replace("}", "%7D").replace("'", "%27")).build()).execute().body().string();
        assertTrue(page, page.contains("A video post, number 1") && !page.contains("A note post"));

        // back to the start page; once the page has loaded, a search asks the page itself
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        search.onBackPressed();
        settle(root);
        assertTrue(first(root, R.id.search_ll_begin_layout) != null && first(root, R.id.search_ll_result_layout) == null);
        // History is newest first: "video post" was searched after "cooking".
        await(() -> texts(first(root, R.id.search_rc_history)).equals(Arrays.asList("video post", "cooking")), root);
        row(root, R.id.search_rc_recommend, "video").performClick();
        assertEquals("javascript:research('video',{'search_type':'hot'})", shadowOf(web).getLastLoadedUrl());

        // history, newest first, searched again from its tag
        search.onBackPressed();
        await(() -> texts(first(root, R.id.search_rc_history)).equals(Arrays.asList("video", "video post", "cooking")), root);
        // Searching a word that is already in history moves it to the front rather than adding it
        // twice. The next visit's list bears this out: "cooking" sits first and the four entries
        // are distinct.
        row(root, R.id.search_rc_history, "cooking").performClick();
        assertEquals("javascript:research('cooking',{'search_type':'history'})", shadowOf(web).getLastLoadedUrl());
        search.onBackPressed();
        await(() -> texts(first(root, R.id.search_rc_history)).get(0).equals("cooking"), root);

        // a hashtag opens the hashtag feed instead of the result page
        row(root, R.id.search_rc_recommend, "#cats").performClick();
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#cats", tag.getStringExtra("hashtag_name"));
        assertNull(first(root, R.id.search_ll_result_layout));

        // history is kept for the next visit, until cleared
        await(() -> texts(first(root, R.id.search_rc_history)).get(0).equals("#cats"), root);
        // A new activity reads the history kept from the earlier one, still newest first.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View againRoot = again.getWindow().getDecorView();
        await(() -> first(againRoot, R.id.search_rc_history) != null, againRoot);
        assertEquals(Arrays.asList("#cats", "cooking", "video", "video post"), texts(first(againRoot, R.id.search_rc_history)));
        // The delete icon clears history; the whole history layout goes and stays gone for the
        // next activity.
        first(againRoot, R.id.search_iv_history_del).performClick();
        await(() -> first(againRoot, R.id.search_rl_history_layout) == null, againRoot);
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View thirdRoot = third.getWindow().getDecorView();
        // The third activity is checked for no history only after its hot words show, so the page
        // has loaded before the assert.
        await(() -> withText(thirdRoot, "funny") != null, thirdRoot);
        assertNull(first(thirdRoot, R.id.search_rl_history_layout));
    }

    @Test
    public void searchServiceGivesTheServersHotWordsUntilAskedToUpdate() throws Exception {
        // Without the feed, only service-manager start-up is needed before the service can be
        // created.
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_sm);
        SearchService service = ServiceLocator.create(SearchService.class);
        // `false` returns the words the service already has, ordered by the server's counts at
        // fetch time.
        assertEquals(Arrays.asList("cats", "#cats", "cooking", "video", "funny"), service.getSearchHistory(false));
        // searching "funny" twice more puts it first on the server
        for (Map<String, Object> row : standIn.server.table("search_hot_words")) {
            if (row.get("word").equals("funny")) {
                row.put("count", 10L);
            }
        }
        // Raising the server count does not change the cached answer; only
        // `getSearchHistory(true)` refetches, and then "funny" is first.
        assertEquals("cats", service.getSearchHistory(false).get(0));
        assertEquals("funny", service.getSearchHistory(true).get(0));
        // a failed update keeps the words it had
        standIn.server.route("bds/search/hot/", request -> {
            throw new IllegalStateException("down");
        });
        assertEquals("funny", service.getSearchHistory(true).get(0));
    }

    @Test
    public void aKeywordIsQuotedForTheLoadedPage() throws Exception {
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_sm);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebView web = ((BrowserFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fl_result_web)).webView;
        // Marks the page loaded so that `doSearch` calls `research` instead of reloading.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The Java literal is `it's a\b`. The quote becomes `\'` and the backslash is doubled to
        // `\\`, so the keyword stays inside the single-quoted JS string.
        search.doSearch("it's a\\b", "write");
        assertEquals("javascript:research('it\\'s a\\\\b',{'search_type':'write'})", shadowOf(web).getLastLoadedUrl());
    }

    private SearchActivity openFromFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco start-up is awaited too, since the feed's views need it.
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm, com.evsaria.android.shell.R.string.init_fresco);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeRoot = home.getWindow().getDecorView();
        await(() -> first(homeRoot, com.evsaria.superb.feedui.R.id.feedui_tab_search_icon) != null, homeRoot);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        first(homeRoot, com.evsaria.superb.feedui.R.id.feedui_tab_search_icon).performClick();
        // The click only records the intent under Robolectric; the search activity is built from
        // that same intent so it opens as the feed would start it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * The result page was loaded for the keyword, with the search type and the app's common
     * params; returns its URL.
     */
    private static String assertSearched(WebView web, String keyword, String type) {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("index.html?keyword=" + android.net.Uri.encode(keyword)
                + "&gd_ext_json={'search_type':'" + type + "'}&"));
        for (Map.Entry<String, String> param : AppInfo.getInstance().getCommonParams().entrySet()) {
            assertTrue(url, url.contains(param.getKey() + "=" + param.getValue()));
        }
        return url;
    }

    /**
     * The row of the list holding this text.
     */
    private static View row(View root, int listId, String text) {
        RecyclerView list = (RecyclerView) first(root, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }
}
