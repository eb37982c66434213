package com.evsaria.android.m_message.data;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.evsaria.android.m_message.text.DataResult;
import com.evsaria.android.utils.url.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationApi {
    private static final String listUrl = ApiUrls.apiHost + "bds/notifications/";
    private static final String unreadCountUrl = ApiUrls.apiHost + "bds/notification/unread_count/";
    private static final String deleteUrl = ApiUrls.apiHost + "bds/notification/delete/";
    private static final String remindUrl = ApiUrls.apiHost + "bds/notification/remind/";

    private static int pageSize = 16;

    private static final Map<Class<?>, Integer> typeCodeMap = new HashMap<Class<?>, Integer>(8) {{
        put(CommentItem.class, 5);
    }};

    private static class NotificationResult implements DataResult {

        private int listType;
        private Cursor2 cursor;
        private List<BaseModel> items;

        @Override
        public Object getData() {
            return getItems();
        }

        private NotificationResult(int listType, NotificationResponse response) {
            this.listType = listType;
            if (response != null && response.data != null) {
                this.cursor = response.data.cursor;
            }
            this.items = parseNotifications(response);
        }

        public List<BaseModel> getItems() {
            return items;
        }
    }

    public static DataResult<List<BaseModel>> getSystemNotifications() {
        int listType = 1;
        return new NotificationResult(listType, requestNotifications(listType, 0, pageSize));
    }

    public static DataResult<List<BaseModel>> getCommentNotifications() {
        int listType = 5;
        return new NotificationResult(listType, requestNotifications(listType, 0, pageSize));
    }

    public static DataResult<List<BaseModel>> getDiggReplyNotifications() {
        int listType = 4;
        return new NotificationResult(listType, requestNotifications(listType, 0, pageSize));
    }

    public static DataResult<List<BaseModel>> getReplyNotifications() {
        int listType = 6;
        return new NotificationResult(listType, requestNotifications(listType, 0, pageSize));
    }

    public static DataResult<List<BaseModel>> getDiggNotifications() {
        int listType = 2;
        return new NotificationResult(listType, requestNotifications(listType, 0, pageSize));
    }

    public static DataResult<List<BaseModel>> refreshNotifications(Object model) {
        NotificationResult refreshModel;
        if (model instanceof NotificationResult) {
            NotificationResult notificationModel = (NotificationResult) model;
            refreshModel = new NotificationResult(notificationModel.listType, requestNotifications(notificationModel.listType, 0, pageSize));
        } else {
            refreshModel = new NotificationResult(0, null);
        }
        return refreshModel;
    }

    public static DataResult<List<BaseModel>> loadMoreNotifications(Object model) {
        NotificationResult loadModel;
        if (model instanceof NotificationResult) {
            NotificationResult notificationModel = (NotificationResult) model;
            if (notificationModel.cursor != null && notificationModel.cursor.has_more) {
                loadModel = new NotificationResult(notificationModel.listType, requestNotifications(notificationModel.listType, notificationModel.cursor.loadmore_cursor, pageSize));
            } else {
                loadModel = new NotificationResult(notificationModel.listType, null);
            }
        } else {
            loadModel = new NotificationResult(0, null);
        }
        return loadModel;
    }

    public static boolean hasMoreNotifications(Object model) {
        boolean hasMore = true;
        if (model instanceof NotificationResult) {
            NotificationResult notificationModel = (NotificationResult) model;
            if (notificationModel.cursor != null && !notificationModel.cursor.has_more) {
                hasMore = false;
            }
        }
        return hasMore;
    }

    private static NotificationResponse requestNotifications(int listType, long cursor, int count) {
        NotificationResponse notificationResponse = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cursor", Long.toString(cursor));
            params.put("count", Integer.toString(count));
            params.put("list_type", Integer.toString(listType));
            params.put("direction", String.valueOf(cursor > 0 ? 2 : 1));

            String response = HttpClient.create(listUrl).params(params).get();
            notificationResponse = new Gson().fromJson(response, NotificationResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationResponse;
    }

    private static List<BaseModel> parseNotifications(NotificationResponse response) {
        List<BaseModel> items = new ArrayList<>();
        if (response != null && response.data != null && response.data.notifications != null) {
            for (NotificationEntry n : response.data.notifications) {
                NotifyItem notifyItem = null;
                switch (n.type) {
                    case NotificationEntry.TYPE_COMMENT: {
                        if (n.comment != null && n.comment.comments != null && n.comment.comments.size() > 0) {
                            notifyItem = n.comment.comments.get(0);
                            ((CommentItem) notifyItem).item = n.comment.item;
                        }
                        break;
                    }
                    case NotificationEntry.TYPE_DIGG: {
                        notifyItem = n.digg_item;
                        break;
                    }
                    case NotificationEntry.TYPE_DIGG_COMMENT: {
                        notifyItem = n.digg_comment;
                        break;
                    }
                    case NotificationEntry.TYPE_DIGG_REPLY: {
                        notifyItem = n.digg_reply;
                        break;
                    }
                    case NotificationEntry.TYPE_FOLLOW: {
                        notifyItem = n.follow;
                        break;
                    }
                    case NotificationEntry.TYPE_REPLY: {
                        if (n.reply != null && n.reply.replies != null && n.reply.replies.size() > 0) {
                            notifyItem = n.reply.replies.get(0);
                            ((ReplyItem) notifyItem).comment = n.reply.comment;
                        }
                        break;
                    }
                    case NotificationEntry.TYPE_REPLY_REPLY: {
                        if (n.reply_reply != null && n.reply_reply.replies != null && n.reply_reply.replies.size() > 0) {
                            notifyItem = n.reply_reply.replies.get(0);
                            ((ReplyReplyItem) notifyItem).reply = n.reply_reply.reply;
                        }
                        break;
                    }
                    case NotificationEntry.TYPE_SYSTEM: {
                        notifyItem = n.system;
                        break;
                    }
                    case NotificationEntry.TYPE_SYSTEM_LINK: {
                        notifyItem = n.sysLink;
                        break;
                    }
                }

                // 公共属性
                if (notifyItem != null) {
                    notifyItem.id = n.id;
                    notifyItem.timestamp = n.create_time;
                    notifyItem.isRead = n.isRead;
                    items.add(notifyItem);
                }
            }
        }
        return items;
    }

    /**
     * 获取各消息未读数(包含小红点显示判断)
     */
    public static DataResult<SparseArray<Long>> getUnreadCounts(boolean showRed) {
        final SparseArray<Long> counts = new SparseArray<>();
        try {
            Map<String, String> params = new HashMap<>(1);
            params.put("show_bubble", String.valueOf(showRed));
            String response = HttpClient.create(unreadCountUrl).params(params).get();
            CountResponse countResponse = new Gson().fromJson(response, CountResponse.class);
            if (countResponse != null && countResponse.data != null && countResponse.data.count_map != null) {
                for (CountItem i : countResponse.data.count_map) {
                    counts.put(i.list_type, i.count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new DataResult<SparseArray<Long>>() {
            @Override
            public SparseArray<Long> getData() {
                return getCounts();
            }

            public SparseArray<Long> getCounts() {
                return counts;
            }
        };
    }

    /**
     * 获取各消息未读数(不含小红点显示判断)
     */
    public static DataResult<SparseArray<Long>> getUnreadCountsWithoutBubble() {
        return getUnreadCounts(false);
    }
}
