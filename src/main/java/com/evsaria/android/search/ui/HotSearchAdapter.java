/*
 * Shows a ranked list of hot search keywords in a RecyclerView and starts a search when a row is
 * tapped. The owning SearchActivity supplies the list through setKeywords, which swaps the list
 * and redraws every row. Each bound row gets a shortened keyword, its rank counted from 1, a
 * colour for that rank and a click listener that calls back into the activity with the source
 * "hot".
 */
package com.evsaria.android.search.ui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.search.R;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.HotViewHolder>{

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setKeywords is called; setKeywords
     * keeps the caller's list reference rather than a copy.
     */
    private List<String> keywords;
    private SearchActivity activity;

    public HotSearchAdapter(SearchActivity activity) {
        keywords = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    @Override
    public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_hot_item, parent, false);
        return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotViewHolder holder, final int position) {
        // Only keywords longer than 8 characters are shortened, so short ones are shown unchanged.
        final String highlight = truncate(keywords.get(position));
        holder.contentView.setText(highlight);
        // position is 0-based, so the first row shows rank "1".
        holder.rankView.setText(position + 1 + "");

        // The first three ranks each get their own colour, and every rank from 4 on shares one
        // colour.
        if (position == 0) {//第一名
            holder.rankView.setTextColor(Color.parseColor("#FF0030"));
        } else if (position == 1) {//第二名
            holder.rankView.setTextColor(Color.parseColor("#FF9127"));
        } else if (position == 2) {//第三名
            holder.rankView.setTextColor(Color.parseColor("#FFCC02"));
        } else {
            holder.rankView.setTextColor(Color.parseColor("#D1D1D1"));
        }

        // The listener reads keywords again at click time using the bound position, so the search
        // uses the full keyword, not the shortened text on screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doSearch(keywords.get(position), "hot");
            }
        });
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    class HotViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;
        private TextView rankView;

        public HotViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.search_tv_hot_item_content);
            rankView = (TextView) itemView.findViewById(R.id.search_tv_hot_item_num);
        }
    }

    /**
     * Shortens by display width: a character in the range U+0391 to U+FFE5 counts 2 and any other
     * counts 1. Null or a string of 8 characters or fewer comes back unchanged. Otherwise
     * characters are appended until the running width reaches 16, and then "..." is added. For
     * example, 10 characters from that range reach width 16 after the 8th, giving those 8 plus
     * "...". If the string never reaches 16, as with 12 single-width characters, it comes back in
     * full with no dots.
     */
    private String truncate(String keyword) {
        if (keyword != null && keyword.length() > 8) {
            StringBuffer sb = new StringBuffer();
            // 因为中文和英文在显示时所占长度不一样，设置中文宽度为2，英文为1
            int charLen = 0;
            for (int i = 0; i < keyword.length(); i++) {
                // 获取一个字符
                final String char_i = keyword.substring(i, i + 1);
                // 判断是否为中文字符
                if (char_i.matches("[\u0391-\uFFE5]")) {
                    charLen += 2;
                } else {
                    charLen += 1;
                }
                // 累加截取的字符串
                sb.append(char_i);
                // 如果达到长度了，就停止
                if (charLen >= 8 + 8) {
                    // 加上3个"." 表示截断
                    sb.append("...");
                    break;
                }
            }
            keyword = sb.toString();
        }
        return keyword;
    }
}
