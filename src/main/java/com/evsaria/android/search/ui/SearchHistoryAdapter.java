/*
 * RecyclerView adapter that shows history strings as tags and starts a search of type history when
 * a tag is tapped. The activity supplies the list through setItems, which replaces it and redraws
 * every row. The same list object also drives the span lookup in the activity, so the two stay in
 * step.
 */
package com.evsaria.android.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.search.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

    private LayoutInflater inflater;
    private SearchActivity activity;
    private List<String> items = new ArrayList<>();

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.search_tv_history_item);
        }
    }

    public SearchHistoryAdapter(SearchActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setItems(List<String> items) {
        // Stores the caller's list itself rather than a copy, so later changes to that list appear
        // only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SearchHistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.search_history_item, viewGroup, false);
        return new SearchHistoryAdapter.HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder historyViewHolder, final int i) {
        historyViewHolder.textView.setText(items.get(i));
        historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position bound here; a tap passes that entry to the activity's doSearch
                // with type history.
                activity.doSearch(items.get(i), "history");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
