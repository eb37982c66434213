/*
 * Service declaration, bound by key and module, that returns search history strings, optionally
 * only the hot ones.
 */
package com.evsaria.android.i_search;

import java.util.List;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.search.service.SearchModule", module = "com.evsaria.android.search")
public interface SearchService {
    List<String> getSearchHistory(boolean hot);
}
