/*
 * Persists up to ten recent search strings, one per line, in a plain text file named history
 * inside a search_cache folder under the app's external cache directory. saveHistory writes the
 * newest ten entries of the given list, loadHistory reads them back with duplicates dropped, and
 * clearHistory deletes the file. Every I/O error is printed and swallowed, so callers never get an
 * exception from these methods.
 */
package com.evsaria.android.search.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache {

    private Context context;

    public SearchHistoryCache(Context context) {
        this.context = context;
    }

    public List<String> loadHistory() {
        List<String> list = new ArrayList<>();
        // A missing folder or a missing file gives an empty list rather than an error.
        File cacheDir = new File(context.getExternalCacheDir(), "search_cache");
        if (cacheDir.exists()) {
            File file = new File(cacheDir, "history");
            if (file.exists()) {
                StringBuffer sb = new StringBuffer();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String tempString;
                    while ((tempString = reader.readLine()) != null) {
                        // Keeps the first ten distinct lines in file order and ignores later
                        // duplicates and anything past ten; for example, lines a, b, a, c give [a,
                        // b, c].
                        if (list.size() < 10 && !list.contains(tempString)) {
                            list.add(tempString);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (TextUtils.isEmpty(sb.toString())) {
                    // 文件是空的
                }
            }
        }
        return list;
    }

    public void saveHistory(List<String> items) {

        // A null or empty list writes nothing, so the old file stays in place; clearHistory is the
        // way to remove it.
        if (Lists.isEmpty(items)) {
            return;
        }

        writeHistoryFile(items);
    }

    private void writeHistoryFile(List<String> items) {
        File cacheDir = new File(context.getExternalCacheDir(), "search_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File file = new File(cacheDir, "history");
        FileWriter writer = null;
        try {
            StringBuffer data = new StringBuffer();
            int i = 0;
            // Only the tail of the list is kept: with 12 items, i starts at 2, and items 2 through
            // 11 are written.
            if (items.size() > 10) {
                i = items.size() - 10;
            }
            for (; i < items.size(); i++) {
                // Each entry ends with CRLF, and readLine in loadHistory strips it again, so an
                // entry that contains a line break comes back as several entries.
                data.append(items.get(i)+"\r\n");
            }
            writer = new FileWriter(file);
            writer.write(data.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != writer) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearHistory() {
        File cacheDir = new File(context.getExternalCacheDir(), "search_cache");
        if (cacheDir.exists()) {
            File file = new File(cacheDir, "history");
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
