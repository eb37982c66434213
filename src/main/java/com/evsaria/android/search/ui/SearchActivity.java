/*
 * Runs the search screen. Typing fetches suggestions through SearchViewModel, and the start page
 * shows hot words and a grid of history tags. A search starts from the keyboard search key, a
 * history tag, or any other caller of the public doSearch, and its results appear in an embedded
 * web page. Until that page reports it has finished loading, each search loads the page URL with
 * the keyword; after that, searches call a JavaScript function on the loaded page instead. keyword
 * and searchStartTime track how long the result page stays open, and onPause reports that time.
 */
package com.evsaria.android.search.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.android.search.R;
import com.evsaria.android.search.utils.SearchLogger;
import com.evsaria.android.search.viewmodel.SearchViewModel;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.utils.HashTagUtils;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.ies.uikit.base.FragmentLifecycleListener;
import com.evsaria.router.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    private EditText inputEdit; // 输入界面
    private TextView cancelView; // 取消按钮
    private RecyclerView suggestRecycler; // 联想结果列表
    private RecyclerView recommendRecycler; // 推荐列表
    private RecyclerView historyRecycler; // 历史记录列表
    private View inputDelView; // 输入框删除按钮
    private View historyLayout; // 历史记录区域，无数据时要隐藏

    private View beginLayout; // 搜索前页面（默认页面）
    private View resultLayout;
    private SearchViewModel viewModel;

    private SuggestAdapter suggestAdapter;
    private HotSearchAdapter recommendAdapter;
    private SearchHistoryAdapter historyAdapter;
    /**
     * doSearch clears this just before it sets the input text, so that one programmatic change
     * does not fetch suggestions. onTextChanged sets it back to true after every change.
     */
    private boolean shouldSearchOnChange = true; // 是否要根据输入自动搜索
    /**
     * Transition type returned by getTransitionType. It comes from the
     * bundle_search_activity_anim_type extra and is 2 when the intent or the extra is missing.
     */
    private int animType = 2;
    /**
     * Goes from 0 to 1 when the web fragment is first created and its base page starts loading,
     * and to 2 when a page finishes; only state 2 lets doSearch use the JavaScript call.
     */
    private int webState = 0; // 0:未启动 1:加载中 2:加载完毕
    private String keyword; // 搜索关键词 用于上报
    /**
     * Zero means no timing session is open. doSearch and onResume start a session, and onPause
     * reports the elapsed milliseconds and resets this to zero.
     */
    private long searchStartTime = 0; // 用于计算搜索结果页停留时间
    private BrowserFragment webFragment;

    /**
     * Loads the search page with the common parameters only while webState is still 0, so the base
     * page is requested once even if onCreated fires again.
     */
    private FragmentLifecycleListener webCallback = new FragmentLifecycleListener() {
        @Override
        public void onCreated() {
            if (webState == 0) {
                webState = 1;
                String url = ApiUrls.apiHost + "bds_web/falcon/bds_channel/s_search_web/page/index/index.html";
                webFragment.loadUrl(appendCommonParams(url));
            }
        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onDestroyed() {

        }
    };

    /**
     * The span lookup reads this list by adapter position, so it must hold the same entries as the
     * history adapter; updateHistory assigns one list to both.
     */
    private List<String> historyWords = new ArrayList<>(); // 保存历史列表，用于历史标签的排版

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            animType = intent.getIntExtra("bundle_search_activity_anim_type", 2);
        }

        super.onCreate(savedInstanceState);

        cancelView = findViewById(R.id.search_tv_cancel);
        cancelView.setOnClickListener(this);
        findViewById(R.id.search_iv_history_del).setOnClickListener(this);
        inputDelView = findViewById(R.id.search_iv_input_del);
        inputDelView.setOnClickListener(this);
        inputEdit = findViewById(R.id.search_et_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    inputDelView.setVisibility(View.VISIBLE);
                } else {
                    inputDelView.setVisibility(View.GONE);
                }
                // Empty text, or the change made by doSearch itself, hides the suggestion list
                // instead of fetching suggestions.
                if (!TextUtils.isEmpty(s) && shouldSearchOnChange) {
                    viewModel.fetchSuggestions(s.toString());
                } else {
                    suggestRecycler.setVisibility(View.GONE);
                }
                shouldSearchOnChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                        doSearch(inputEdit.getText().toString(), "write");
                    } else {
                        Toast.makeText(SearchActivity.this, "请输入关键词！", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        }
        );
        historyLayout = findViewById(R.id.search_rl_history_layout);
        beginLayout = findViewById(R.id.search_ll_begin_layout);
        resultLayout = findViewById(R.id.search_ll_result_layout);

        // 初始化服务
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        viewModel.init(this);
        // setupSuggest, setupRecommend and setupHistory all observe this view model, so it has to
        // be assigned before they run.
        setupSuggest();
        setupRecommend();
        setupHistory();
        setupWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to a visible result page opens a new timing session, because onPause closed
        // the previous one.
        if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
            searchStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 不仅是结果显示的时候，在输入框的时候也算是搜索时间
        if (searchStartTime > 0) {
            // For example, a session started at 10000 ms and paused at 25000 ms reports a duration
            // of 15000 for the current keyword.
            SearchLogger.reportSearchDuration(keyword,System.currentTimeMillis()-searchStartTime);
            searchStartTime = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webFragment.removeLifecycleListener(webCallback);
    }

    private void setupWeb() {
        // commit only schedules the transaction, so the listener added right after it is already
        // in place when the fragment is actually created and onCreated fires.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        webFragment = new SearchWebPage();
        transaction.replace(R.id.search_fl_result_web, webFragment);
        transaction.commit();
        webFragment.addLifecycleListener(webCallback);
        webFragment.setPageListener(new BrowserFragment.PageListener() {
            @Override
            public void onPageStarted2() {

            }

            @Override
            public void onPageFinished2(String url) {
                // Marks the page as ready; from here on, doSearch calls research() instead of
                // reloading the URL.
                webState = 2;
            }

            @Override
            public void onReceivedError2(int errorCode) {

            }
        });
    }

    private void setupSuggest() {
        suggestRecycler = findViewById(R.id.search_rc_suggest);
        suggestAdapter = new SuggestAdapter(this);
        suggestRecycler.setLayoutManager(new LinearLayoutManager(this));
        suggestRecycler.setAdapter(suggestAdapter);

        viewModel.getSuggestions().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> items) {
                updateSuggestions(items);
            }

            private void updateSuggestions(List<String> items) {
                // A null or empty result hides the list; otherwise the adapter gets the current
                // input text along with the items.
                if (items != null && items.size() > 0) {
                    suggestAdapter.setSuggestions(items, inputEdit.getText().toString());
                    suggestRecycler.setVisibility(View.VISIBLE);
                } else {
                    suggestRecycler.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupRecommend() {
        recommendRecycler = findViewById(R.id.search_rc_recommend);
        recommendAdapter = new HotSearchAdapter(this);
        recommendRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        recommendRecycler.setAdapter(recommendAdapter);
        viewModel.getHotWords().observe(SearchActivity.this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> items) {
                updateRecommend(items);
            }

            private void updateRecommend(List<String> items) {
                if (items != null && items.size() > 0) {
                    recommendAdapter.setKeywords(items);
                }
            }
        });
        viewModel.loadHotWords();
    }

    /**
     * 历史标签按栅格排版
     */
    private void setupHistory() {
        // The arguments, in order, are left margin 30 dp, item padding 32 dp, right margin 10 dp,
        // character width factor 7, and 100 spans per row.
        SearchTagSpanCalculator.SpanConfig spanConfig = new SearchTagSpanCalculator.SpanConfig(30, 32, 10, 7, 100);
        SearchTagSpanCalculator spanCalculator = new SearchTagSpanCalculator(SearchActivity.this, spanConfig);

        historyRecycler = findViewById(R.id.search_rc_history);
        historyAdapter = new SearchHistoryAdapter(this);
        // The grid's 100 spans match maxSpanCount, so each span is one hundredth of the screen
        // width minus the left margin. A tag wider than a row is capped at one full row.
        GridLayoutManager layoutManager = new GridLayoutManager(SearchActivity.this, 100);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanCalculator.calculateSpan(historyWords.get(position));
            }
        });
        historyRecycler.setLayoutManager(layoutManager);
        historyRecycler.setAdapter(historyAdapter);
        viewModel.getHistory().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> items) {
                updateHistory(items);
            }

            private void updateHistory(List<String> items) {
                if (items != null && items.size() > 0) {
                    historyWords = items;
                    historyAdapter.setItems(items);
                    historyLayout.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        viewModel.loadHistory();
    }


    /**
     * Runs one search for content; type labels where the search came from for analytics, for
     * example write for the keyboard action and history for a tapped tag.
     */
    public void doSearch(String content, String type) {
        keyword = content;
        // The page view is reported and timing starts only when the result page is not already
        // showing, so repeated searches on that page stay in one session.
        if (resultLayout.getVisibility()!=View.VISIBLE) {
            SearchLogger.reportPageShow(keyword);
            searchStartTime = System.currentTimeMillis();
        }
        shouldSearchOnChange = false;
        inputEdit.setText(content);
        inputEdit.setSelection(content.length());
        viewModel.addHistory(content);
        suggestRecycler.setVisibility(View.GONE);

        // 跳到话题
        if (HashTagUtils.instance.containsHashTag(content)) {
            Router.build(this, "//hashtag/feed")
                    .withParam("hashtag_name", content).open();
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            beginLayout.setVisibility(View.GONE);
            // For type write this gives {'search_type':'write'}, which is passed either as a
            // JavaScript object literal or as the gd_ext_json URL value.
            String typeStr = "{\'search_type\':\'" + type + "\'}";
            if (webState == 2) {
                // 关键词放进 JS 单引号字符串前先转义
                String jsContent = content.replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes are doubled before quotes are escaped, so the escape characters just
                // added are not doubled again; for example, it's becomes research('it\'s', ...).
                webFragment.loadUrl("javascript:research('" + jsContent + "'," + typeStr + ")");
            } else {
                // Before the page is ready, the full page URL is loaded with the keyword
                // percent-encoded; for example, a b becomes a%20b.
                String url = ApiUrls.apiHost + "bds_web/falcon/bds_channel/s_search_web/page/index/index.html?keyword=" + Uri.encode(content) + "&gd_ext_json=" + typeStr;
                webFragment.loadUrl(appendCommonParams(url));
            }
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
        SearchLogger.reportSearchClick(content,type);
    }

    // 关闭搜索窗口
    private void closeSearch() {
        finish();
    }

    // 显示，beginLayout
    private void showBeginLayout() {
        // INVISIBLE here and GONE in onBackPressed both count as not visible for the checks in
        // doSearch and onResume.
        resultLayout.setVisibility(View.INVISIBLE);
        beginLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.search_tv_cancel) {
            closeSearch();
        } else if (id == R.id.search_iv_history_del) {
            viewModel.clearHistory();
        } else if (id == R.id.search_iv_input_del) {
            // Clearing the text goes through onTextChanged, which hides the delete button and the
            // suggestions.
            inputEdit.setText("");
            showBeginLayout();
        }
    }

    @Override
    public void onBackPressed() {
        if (resultLayout.getVisibility() == View.VISIBLE) { // 结果页可见时，先退回搜索前页面
            resultLayout.setVisibility(View.GONE);
            beginLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getTransitionType() {
        return animType;
    }

    /**
     * 拼接额外的url参数
     */
    private String appendCommonParams(String url) {
        // Appends each common parameter as key=value joined by &, using ? when the URL has no
        // query yet and & otherwise. For example, index.html?keyword=x with {a=1, b=2} becomes
        // index.html?keyword=x&a=1&b=2, in the map's key order. An empty map leaves a bare ? or &
        // at the end.
        if (url == null) {
            return null;
        }
        Map<String, String> commonParams = AppInfo.getInstance().getCommonParams();
        String extraParams = "";
        Set keys = commonParams.keySet();
        for (Object key : keys) {
            if (!TextUtils.isEmpty(extraParams)) {
                extraParams += "&";
            }
            extraParams += key + "=" + commonParams.get(key);
        }
        int index = url.indexOf('?');
        if (index < 0) {
            url += "?" + extraParams;
        } else {
            url += "&" + extraParams;
        }
        return url;
    }
}
