/*
 * Parses a response holding one feed item under "data" by handing it to a new FeedParser's
 * parseItemCell.
 */
package com.evsaria.android.module.feed.repo.parser;

import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.utils.json.JsonResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponseParser extends JsonResultParser {

    @Override
    public Object parseData(JSONObject data) throws JSONException {
        return parseFeedCell(data);
    }

    public FeedItem parseFeedCell(JSONObject data) {
        FeedItem cell = null;
        if (data != null && data.has("data")) {
            try {
                JSONObject cellObj = data.optJSONObject("data");
                // A fresh parser has no headers and keeps the default layout, so item fields are
                // read from the nested "note", "video" or "link" object. A missing "data" key, an
                // unknown item_type or an exception returns null.
                FeedParser parser = new FeedParser();
                cell = parser.parseItemCell(cellObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cell;
    }

}
