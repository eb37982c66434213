/*
 * The stand-in server's endpoints for search, sharing and reports. Search: the hot words (rows
 * {word, count} of "search_hot_words", most searched first; each search of the result page counts
 * its keyword there), live suggestions (hot words, hashtag names and post texts holding the typed
 * text) and the result page, an HTML page listing the posts whose text holds the keyword and
 * defining research(keyword, type). Sharing: the share picture of each seeded post at
 * img/<item_id>.png (a small PNG made in code); the share counter is FeedEndpoints'
 * bds/item/share_item/. Reports: the reason lists (rows {kind, id, text} of "report_reasons", kind
 * item / user / comment) and the report itself, kept as a row of "reports".
 */
package com.evsaria.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.evsaria.standin.StandInServer.map;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SearchShareEndpoints {
    static final String SEARCH_PAGE = "bds_web/falcon/bds_channel/s_search_web/page/index/index.html";

    static void install(StandInServer s) {
        String[] hot = {"cats", "#cats", "cooking", "video", "funny"};
        for (int i = 0; i < hot.length; i++) {
            s.table("search_hot_words").add(map("word", hot[i], "count", (long) (hot.length - i)));
        }
        String[][] reasons = {
                {"item", "1", "Spam or advertising"}, {"item", "2", "Vulgar content"}, {"item", "0", "Other"},
                {"user", "11", "Impersonation"}, {"user", "12", "Harassment"}, {"user", "0", "Other"},
                {"comment", "21", "Abusive language"}, {"comment", "22", "Off topic"}, {"comment", "0", "Other"}};
        for (String[] reason : reasons) {
            s.table("report_reasons").add(map("kind", reason[0], "id", Long.parseLong(reason[1]), "text", reason[2]));
        }

        s.route("bds/search/hot/", request -> map("hot_keywords", hotWords(s)));
        s.route("bds/search/suggest/", request -> {
            String keyword = request.params.get("keyword");
            if (keyword == null || keyword.isEmpty()) {
                throw new StandInServer.Refusal(1, "keyword is missing");
            }
            List<String> words = new ArrayList<>();
            List<String> candidates = new ArrayList<>(hotWords(s));
            for (Map<String, Object> tag : s.table("hashtags")) {
                candidates.add("#" + tag.get("name"));
            }
            for (Map<String, Object> item : s.table("items")) {
                candidates.add(String.valueOf(item.get("text")));
            }
            for (String word : candidates) {
                if (holds(word, keyword) && !words.contains(word) && words.size() < 10) {
                    words.add(word);
                }
            }
            return map("keywords", words);
        });
        s.route(SEARCH_PAGE, request -> {
            String keyword = request.params.get("keyword");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Search</title>"
                    + "<script>function research(keyword, type) {"
                    + " var q = location.search.replace(/([?&])(keyword|gd_ext_json)=[^&]*/g, '$1');"
                    + " location.search = q + (q.length > 1 ? '&' : '') + 'keyword=' + encodeURIComponent(keyword)"
                    + " + '&gd_ext_json=' + encodeURIComponent(JSON.stringify(type)); }</script></head><body>");
            if (keyword != null && !keyword.isEmpty()) {
                countSearch(s, keyword);
                html.append("<h1 id=\"keyword\">").append(escape(keyword)).append("</h1><ul>");
                for (Map<String, Object> item : s.table("items")) {
                    if (holds(String.valueOf(item.get("text")), keyword)) {
                        html.append("<li data-item-id=\"").append(item.get("item_id")).append("\">")
                                .append(escape(String.valueOf(item.get("text")))).append("</li>");
                    }
                }
                html.append("</ul>");
            }
            return new StandInServer.Raw(html.append("</body></html>").toString().getBytes(UTF_8), "text/html; charset=utf-8");
        });

        for (Map<String, Object> item : s.table("items")) {
            byte[] png = png(12, 12, (int) (FeedEndpoints.num(item.get("item_id")) * 2654435761L));
            s.route("img/" + item.get("item_id") + ".png", request -> new StandInServer.Raw(png, "image/png"));
        }

        s.route("bds/report/reason_list/", request -> map(
                "item_reasons", reasons(s, "item"), "user_reasons", reasons(s, "user"),
                "comment_reasons", reasons(s, "comment")));
        s.route("bds/report/report/", request -> {
            String type = String.valueOf(request.params.get("report_type"));
            String target = type.equals("1") ? "item_id" : type.equals("2") ? "user_id" : type.equals("3") ? "comment_id" : null;
            if (target == null || request.params.get(target) == null) {
                throw new StandInServer.Refusal(1, "report_type and its target are required");
            }
            if (request.params.get("reason_ids") == null && request.params.get("content") == null) {
                throw new StandInServer.Refusal(1, "a reason or some text is required");
            }
            Map<String, Object> report = map("report_id", s.nextId(), "reporter", FeedEndpoints.viewer(request),
                    "report_type", Long.parseLong(type));
            for (String key : new String[]{"reason_ids", "content", "item_id", "user_id", "comment_id"}) {
                if (request.params.get(key) != null) {
                    report.put(key, request.params.get(key));
                }
            }
            s.table("reports").add(report);
            return map("report_id", report.get("report_id"));
        });
    }

    private static List<String> hotWords(StandInServer s) {
        List<Map<String, Object>> rows = new ArrayList<>(s.table("search_hot_words"));
        rows.sort((a, b) -> Long.compare(FeedEndpoints.num(b.get("count")), FeedEndpoints.num(a.get("count"))));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < 10; i++) {
            words.add(String.valueOf(rows.get(i).get("word")));
        }
        return words;
    }

    private static synchronized void countSearch(StandInServer s, String keyword) {
        Map<String, Object> row = FeedEndpoints.find(s.table("search_hot_words"), "word", keyword);
        if (row == null) {
            s.table("search_hot_words").add(map("word", keyword, "count", 1L));
        } else {
            row.put("count", FeedEndpoints.num(row.get("count")) + 1);
        }
    }

    private static List<Object> reasons(StandInServer s, String kind) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : s.table("report_reasons")) {
            if (kind.equals(row.get("kind"))) {
                list.add(map("id", row.get("id"), "text", row.get("text")));
            }
        }
        return list;
    }

    private static boolean holds(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A w x h PNG of one colour (the low 24 bits of rgb).
     */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
