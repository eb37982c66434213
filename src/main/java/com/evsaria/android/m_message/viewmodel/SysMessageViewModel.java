/*
 * Loads the system message list and its older pages off the main thread, publishing the list and a
 * loading flag as LiveData. Results reach handleMsg with code 0 to replace the list or 1 to add a
 * page, are saved in cachedMessages for the next page request, and get an EmptyModel at the end
 * once no more pages exist. refresh and the alias getters only forward.
 */
package com.evsaria.android.m_message.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Message;

import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.EmptyModel;
import com.evsaria.android.m_message.data.NotificationApi;
import com.evsaria.android.m_message.text.DataResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SysMessageViewModel extends ViewModel {

    /**
     * Null until the first result; load-more sends it as is.
     */
    private DataResult<List<BaseModel>> cachedMessages = null;

    private final SysMessageListLiveData messageList = new SysMessageListLiveData();
    private final SysLoadingLiveData loadingState = new SysLoadingLiveData();

    /**
     * The first load leaves the loading flag alone; only a page load sets and clears it.
     */
    public void loadSystemMessages() {
        TaskExecutor.getInstance().submit(null, messageList.handler, new Callable<DataResult<List<BaseModel>>>() {

            @Override
            public DataResult<List<BaseModel>> call() throws Exception {
                return NotificationApi.getDiggNotifications();
            }

        }, 0);

    }

    public void loadMoreSystemMessages() {
        loadingState.setLoading(true);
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

    public LiveData<List<BaseModel>> getMessageList() {
        return getMessages();
    }

    public LiveData<Boolean> getRefreshing() {
        return getLoading();
    }

    public void loadMessages() {
        loadSystemMessages();
    }

    /** The list is reversed, so a pull loads the older page. */
    public void refresh() {
        loadMoreSystemMessages();
    }

    private class SysMessageListLiveData extends LiveData<List<BaseModel>> implements WeakHandler.IHandler {

        private WeakHandler handler = new WeakHandler(this);

        /**
         * Starts empty so observers never receive null.
         */
        SysMessageListLiveData() {
            setValue(new ArrayList<BaseModel>(0));
        }

        @Override
        public void handleMsg(Message msg) {

            // Failures change nothing in the list; only a failed page load clears the loading
            // flag.
            if (msg.obj instanceof Exception) {
                if (msg.what == 1) {
                    loadingState.setLoading(false);
                }
                return;
            }
            cachedMessages = (DataResult<List<BaseModel>>) msg.obj;
            List<BaseModel> list = cachedMessages.getData();
            if (list == null) {
                list = new ArrayList<>(0);
            }
            // The EmptyModel marker is appended to this page once NotificationApi reports no
            // further pages.
            if (!NotificationApi.hasMoreNotifications(cachedMessages)) {
                list.add(new EmptyModel());
            }
            // 0 replaces the list, 1 appends a further page
            switch (msg.what) {
                case 0:
                    setValue(list);
                    break;
                case 1:
                    // Because of the marker, a last page is never empty: with [a, b] shown and an
                    // empty final page, the list becomes [a, b, EmptyModel].
                    if (list.size() > 0) {
                        list.addAll(0, getValue());
                        setValue(list);
                    }
                    // Cleared after any code 1 result, including an empty page that leaves the
                    // list alone.
                    loadingState.setLoading(false);
                    break;
            }
        }
    }

    private class SysLoadingLiveData extends LiveData<Boolean> {

        private void setLoading(boolean value) {
            setValue(value);
        }

    }
}
