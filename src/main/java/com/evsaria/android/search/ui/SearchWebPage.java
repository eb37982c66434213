/*
 * Browser fragment for search result pages that turns off the progress display.
 */
package com.evsaria.android.search.ui;

import com.evsaria.android.web.BrowserFragment;

/**
 * 执行搜索的页面
 */

public class SearchWebPage extends BrowserFragment {
    @Override
    protected boolean shouldShowProgress() {
        return false;
    }
}
