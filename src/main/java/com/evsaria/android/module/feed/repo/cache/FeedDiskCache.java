/*
 * Stores one feed list per category as a JSON file named list_<category> in a feed_cache folder
 * under the app's internal files directory. loadList reads a file and parses it with FeedParser.
 * saveListAsync filters a list on TaskExecutor, tops it up from the old file and writes it with
 * Gson as version 1. removeCell drops one cell by rewriting the file, and deleteList removes it.
 * Categories starting with 7_ or equal to 8 or 9 are never written or edited here, though loadList
 * still reads them.
 */
package com.evsaria.android.module.feed.repo.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.module.feed.repo.parser.FeedParser;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDiskCache {

    private static final String TAG = FeedDiskCache.class.getSimpleName();

    /**
     * Only used to find getFilesDir, so the cache files stay in app-private storage.
     */
    private Context context;

    public FeedDiskCache(Context context) {
        this.context = context;
    }

    /**
     * Returns empty when the folder or file is missing or the file is empty. Returns error when
     * the text fails JSON or FeedParser parsing, which leaves the response null. Otherwise returns
     * success with the parsed response.
     */
    public ApiResult<FeedResponse> loadList(String category) {
        ApiResult<FeedResponse> result = ApiResult.empty();
        File exernal = new File(context.getFilesDir(), "feed_cache");

        if (exernal.exists()) {
            File file = new File(exernal, "list_" + category);
            if (file.exists()) {

                // The file is read one char at a time through FileReader with the platform
                // charset. If a read fails midway, whatever was read so far is still parsed.
                StringBuffer stringBuffer = new StringBuffer();
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    int ch;
                    try {
                        while ((ch = fileReader.read()) != -1) {
                            stringBuffer.append((char) ch);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                String content = stringBuffer.toString();
                if (!TextUtils.isEmpty(content)) {
                    FeedParser parser = new FeedParser();
                    FeedResponse feedResponse = null;
                    try {
                        feedResponse = parser.parseFeedResponse(new JSONObject(content));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (feedResponse != null) {

                        // saveListAsync always writes version 1, so a lower version marks a file
                        // it did not write. That file is deleted, but its parsed data is still
                        // returned this time.
                        if (feedResponse.getVersion() < 1) {
                            Logger.d("FeedDiskCache", "deleteListCells for list " + category);
                            deleteList(category);
                        }

                        result = ApiResult.success("success", feedResponse);
                    } else {
                        result = ApiResult.error();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes the first cached cell whose id equals cellId and rewrites the file only if one
     * matched. An id absent from the cache leaves the file untouched.
     */
    public void removeCell(final String category, long cellId) {
        if (category.startsWith("7_") || "8".equals(category) || "9".equals(category)) {
            return;
        }

        final ApiResult<FeedResponse> result = loadList(category);
        if (result == null || result.getData() == null || result.getData().getCells() == null) {
            return;
        }

        boolean removeSuccess = false;
        for (Iterator<AbsFeedCell> iterator = result.getData().getCells().iterator(); iterator.hasNext(); ) {
            AbsFeedCell feedCell = iterator.next();
            if (feedCell.getCellId() == cellId) {
                iterator.remove();
                removeSuccess = true;
                break;
            }
        }

        if (removeSuccess) {
            // Deleting first means the async save's top-up step finds no old file, so it cannot
            // merge the removed cell back in.
            deleteList(category);
            saveListAsync(category, result.getData(), null);

        }
    }

    /**
     * A null removeTypes keeps every cell type. The cells list is read later on the executor
     * thread, so it should not be changed after this call. Nothing is saved for a null response,
     * an empty cell list or the skipped categories.
     */
    public void saveListAsync(final String category, final FeedResponse feedResponse,
                              final List<Integer> removeTypes) {
        if (feedResponse == null) {
            return;
        }
        final List<AbsFeedCell> cells = feedResponse.getCells();
        if (category.startsWith("7_") ||
                "8".equals(category) ||
                "9".equals(category) ||
                Lists.isEmpty(cells)) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // 过滤掉类型在removeTypes中的cell
                List<AbsFeedCell> destList = new ArrayList<>();
                for (AbsFeedCell cell : cells) {
                    if (removeTypes != null && removeTypes.contains(cell.getCellType())) {
                        continue;
                    }
                    destList.add(cell);
                }

                // 新数据不足12条且旧缓存也不足12条时，补入旧缓存中不重复的cell
                if (destList.size() < 12) {
                    // The top-up runs only when both the new list and the old file hold fewer than
                    // 12 cells. Old cells whose id is not already present are appended after the
                    // new ones. Example: 5 new cells and 8 cached cells sharing 3 ids give 10
                    // saved cells; with 13 cached cells only the 5 new ones are saved.
                    ApiResult<FeedResponse> apiResult = loadList(category);
                    if (apiResult.isSuccess()) {
                        List<AbsFeedCell> tmp = apiResult.getData().getCells();

                        try {
                            if (tmp != null && tmp.size() < 12) {
                                for (int i = 0; i < tmp.size(); i++) {
                                    AbsFeedCell feedCell = tmp.get(i);
                                    boolean flag = false;
                                    for (AbsFeedCell tmpCell : destList) {
                                        if (tmpCell.getCellId() == feedCell.getCellId()) {
                                            flag = true;
                                            break;
                                        }
                                    }

                                    if (!flag) {
                                        destList.add(feedCell);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.w(TAG, "saveFeedToDiskCache", e);
                        }
                    }

                }

                // Keeps cursor, hashtag info, sound flag and tips from the new response but stamps
                // version 1, so loadList keeps the file.
                FeedResponse response = new FeedResponse();
                response.setCells(destList);
                response.setVersion(1);
                response.setCursor(feedResponse.getCursor());
                response.setHashtagInfo(feedResponse.getHashtagInfo());
                response.setPlaySound(feedResponse.isPlaySound());
                response.setTips(feedResponse.getTips());

                String content;
                // Serialization errors are logged and dropped, and writeListFile only prints IO
                // errors, so callers never learn of a failed save.
                try {
                    content = new Gson().toJson(response);
                    writeListFile(context, category, content);
                } catch (Exception e) {
                    Logger.e(TAG, "to json error", e);
                }

            }
        });
    }

    /**
     * FileWriter replaces any earlier content. mkdir creates only the feed_cache folder, since the
     * directory from getFilesDir already exists.
     */
    private void writeListFile(Context context, String category, String content) {
        File exernal = new File(context.getFilesDir(), "feed_cache");

        if (!exernal.exists()) {
            exernal.mkdir();
        }

        File file = new File(exernal, "list_" + category);

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            try {
                fileWriter.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing folder or file makes this a no-op, and the result of delete is ignored.
     */
    public void deleteList(String category) {
        File exernal = new File(context.getFilesDir(), "feed_cache");

        if (exernal.exists()) {
            File file = new File(exernal, "list_" + category);
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
