/*
 * Holds the search screen's data as LiveData: suggestions for typed text, hot words and the search
 * history. Each load or change runs through TaskExecutor and publishes with postValue, so the new
 * value reaches observers on the main thread. init must be called before loadHistory, addHistory
 * or clearHistory, because those use the history cache it creates. Suggestions are derived from
 * the raw API results by a Transformations.map, so callers see only plain lists.
 */
package com.evsaria.android.search.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.evsaria.android.i_search.SearchService;
import com.evsaria.android.search.network.SearchApi;
import com.evsaria.android.search.cache.SearchHistoryCache;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends ViewModel {

    /**
     * Raw result of the last suggestion request; fetchSuggestions posts only successful results
     * here.
     */
    private MutableLiveData<ApiResult<List<String>>> searchResult = new MutableLiveData<>();
    private MutableLiveData<List<String>> hotWords = new MutableLiveData<>();
    private MutableLiveData<List<String>> historyWords = new MutableLiveData<>();

    /**
     * Turns each API result into its data list, or into an empty list when the result is null or
     * not successful.
     */
    private LiveData<List<String>> suggestions = Transformations.map(searchResult, new Function<ApiResult<List<String>>, List<String>>() {
        @Override
        public List<String> apply(ApiResult<List<String>> result) {
            List<String> suggestions = new ArrayList<>();
            if (result != null && result.isSuccess()) {
                suggestions = result.getData();
            }
            return suggestions;
        }
    });

    private SearchHistoryCache history;

    public void init(Context context) {
        history = new SearchHistoryCache(context);
    }

    public LiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    public LiveData<List<String>> getHotWords() {
        return hotWords;
    }

    public LiveData<List<String>> getHistory() {
        return historyWords;
    }

    /**
     * A null or failed response posts nothing, so observers keep the previous suggestions instead
     * of seeing them cleared.
     */
    public void fetchSuggestions(final String query) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<List<String>> result = SearchApi.requestSuggest(query, "1");
                if (result != null && result.isSuccess()) {
                    searchResult.postValue(result);
                }
            }
        });
    }

    public void loadHotWords() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Hot words come from the SearchService obtained through ServiceLocator, and the
                // returned list is posted as is, even when empty.
                List<String> hot = ServiceLocator.create(SearchService.class).getSearchHistory(false);
                hotWords.postValue(hot);
            }
        });
    }

    public void loadHistory() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> history = SearchViewModel.this.history.loadHistory();
                // A missing or empty history posts nothing, so the last posted value stays in
                // place.
                if (history != null && history.size() > 0) {
                    historyWords.postValue(history);
                }
            }
        });
    }

    public void addHistory(final String keyword) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locks on the view model so that an add and a clear running on background threads
                // do not interleave their load and save steps.
                synchronized (SearchViewModel.this) {
                    List<String> saved = SearchViewModel.this.history.loadHistory();
                    List<String> histroy = new ArrayList<>();
                    if (saved != null) {
                        histroy.addAll(saved);
                    }

                    // 最新的关键词放在最前面，最多保留10条
                    histroy.remove(keyword);
                    histroy.add(0, keyword);

                    // Caps the list at 10 by dropping entries from the end, so adding a new
                    // keyword to 10 saved ones drops the 10th.
                    while (histroy.size() > 10) {
                        histroy.remove(histroy.size() - 1);
                    }

                    SearchViewModel.this.history.saveHistory(histroy);
                    // Posts the same list that was saved, so the history view updates without
                    // reading the cache again.
                    historyWords.postValue(histroy);
                }
            }
        });
    }

    public void clearHistory() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SearchViewModel.this) {
                    SearchViewModel.this.history.clearHistory();
                    historyWords.postValue(new ArrayList<String>());
                }
            }
        });
    }
}
