/*
 * Lists search suggestions for the typed query, with the query text highlighted in each row, and
 * starts a search when a row is tapped. setSuggestions replaces the list and the highlight term
 * together, then redraws all rows, so every row is drawn with the query that came with its list. A
 * tap calls back into SearchActivity with the source "write".
 */
package com.evsaria.android.search.ui;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.search.R;
import com.evsaria.android.search.utils.HighlightKeywordUtil;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.SuggestViewHolder> {

    private String query;
    private List<String> suggestions;
    private LayoutInflater inflater;
    private SearchActivity activity;

    public SuggestAdapter(SearchActivity activity) {
        inflater = LayoutInflater.from(activity);
        suggestions = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Keeps the caller's list reference, not a copy; highlight is the query that onBindViewHolder
     * marks in each row.
     */
    public void setSuggestions(List<String> suggestions, String highlight) {
        this.suggestions = suggestions;
        this.query = highlight;
        notifyDataSetChanged();
    }

    @Override
    public SuggestAdapter.SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_suggest_item, parent, false);
        return new SuggestAdapter.SuggestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestAdapter.SuggestViewHolder holder, final int position) {
        // The highlight colour comes from the c1 colour resource; how the query is matched and
        // marked inside the suggestion is up to HighlightKeywordUtil.
        SpannableString highlight = HighlightKeywordUtil.highlight(activity.getResources().getColor(R.color.c1), suggestions.get(position), query);
        holder.contentView.setText(highlight);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the full suggestion at the bound position, read again at click
                // time.
                activity.doSearch(suggestions.get(position), "write");
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    class SuggestViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.search_tv_suggest_item);
        }
    }
}
