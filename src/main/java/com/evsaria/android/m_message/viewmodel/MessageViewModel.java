/*
 * Loads notification lists off the main thread and publishes them through two LiveData objects:
 * the message list and a loading flag. Each load submits a NotificationApi call to TaskExecutor
 * with the list's WeakHandler and a code, 0 to replace the list or 1 to append a page; handleMsg
 * stores the result in cachedMessages, which the refresh and load-more calls then pass back to
 * NotificationApi. Several public methods only forward to others under a second name.
 */
package com.evsaria.android.m_message.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Message;

import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.NotificationApi;
import com.evsaria.android.m_message.text.DataResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageViewModel extends ViewModel {

    private final MessageListLiveData messageList = new MessageListLiveData();
    private final LoadingLiveData loadingState = new LoadingLiveData();

    /**
     * Last result received from any load; null until the first one arrives, and passed as is to
     * refresh and load-more.
     */
    private DataResult<List<BaseModel>> cachedMessages = null;

    /**
     * Sets loading before submitting; handleMsg clears it when the code 0 result arrives.
     */
    public void loadMessages() {
        loadingState.setLoading(true);
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.getSystemNotifications();
            }

        }, 0);
    }

    public void loadReplies() {
        loadingState.setLoading(true);
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.getDiggReplyNotifications();
            }

        }, 0);
    }

    public void loadLikes() {
        loadingState.setLoading(true);
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.getCommentNotifications();
            }

        }, 0);
    }

    public void loadNotices() {
        loadingState.setLoading(true);
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.getReplyNotifications();
            }

        }, 0);
    }

    public void reloadMessages() {
        loadingState.setLoading(true);
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.refreshNotifications(cachedMessages);
            }

        }, 0);

    }

    /**
     * Does not touch the loading flag, and the code 1 branch never clears it.
     */
    public void loadMoreMessages() {
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.loadMoreNotifications(cachedMessages);
            }

        }, 1);
    }

    public LiveData<List<BaseModel>> getMessages() {
        return messageList;
    }

    public LiveData<Boolean> getLoading() {
        return loadingState;
    }

    /**
     * Same objects as getMessages and getLoading, so observers of either name see the same
     * updates.
     */
    public LiveData<List<BaseModel>> getMessageList() {
        return getMessages();
    }

    public LiveData<Boolean> getRefreshing() {
        return getLoading();
    }

    public void loadAllMessages() {
        loadMessages();
    }

    public void loadCommentMessages() {
        loadReplies();
    }

    public void loadDiggMessages() {
        loadLikes();
    }

    public void loadFollowMessages() {
        loadNotices();
    }

    public void refresh() {
        reloadMessages();
    }

    public void loadMore() {
        loadMoreMessages();
    }

    private class MessageListLiveData extends LiveData<List<BaseModel>> implements WeakHandler.IHandler {

        /**
         * Passed to TaskExecutor so that results come back through handleMsg.
         */
        private WeakHandler handler = new WeakHandler(this);

        MessageListLiveData() {
            // Starts as an empty list so observers never get null before the first load.
            setValue(new ArrayList<BaseModel>(0));
        }

        @Override
        public void handleMsg(Message msg) {
            // A RuntimeException delivered as the result is thrown again here instead of being
            // shown.
            if (msg.obj instanceof RuntimeException) {
                throw (RuntimeException) msg.obj;
            }

            // cachedMessages is replaced even by an empty page, so the next load-more starts from
            // this result.
            cachedMessages = (DataResult<List<BaseModel>>) msg.obj;
            List<BaseModel> list = cachedMessages.getData();
            // A null page is treated as empty.
            if (list == null) {
                list = new ArrayList<>(0);
            }
            // 0 replaces the list, 1 appends a further page
            switch (msg.what) {
                case 0:
                    setValue(list);
                    loadingState.setLoading(false);
                    break;
                case 1:
                    if (list.size() > 0) {
                        // Current items go first, then the new page: with [a, b] shown and a page
                        // [c, d], the list becomes [a, b, c, d]; an empty page leaves the list
                        // unchanged.
                        list.addAll(0, getValue());
                        setValue(list);
                    }
                    break;
            }
        }
    }

    private class LoadingLiveData extends LiveData<Boolean> {

        private void setLoading(boolean value) {
            setValue(value);
        }

    }
}
