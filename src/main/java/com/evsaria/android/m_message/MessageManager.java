package com.evsaria.android.m_message;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;

import com.evsaria.android.i_message.MessageActivityProvider;
import com.evsaria.android.i_message.MessageBuilder;
import com.evsaria.android.i_message.MessageEventListener;
import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.i_message.PopupListener;
import com.evsaria.android.m_message.data.CountItem;
import com.evsaria.android.m_message.data.NotificationApi;
import com.evsaria.android.m_message.widget.CountPopupWindow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message module's service: in-app alerts through AlertWindowManager, and the unread counts
 * from NotificationApi, shown as a popup over an anchor and told to the event listeners when the
 * total changes.
 */
public class MessageManager implements MessageService {

    private static final long POPUP_DURATION = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile long unreadCount;

    @Override
    public MessageBuilder createMessage(CharSequence content) {
        return new TextAlertWindow(content);
    }

    @Override
    public void attachActivity(Activity activity) {
        AlertWindowManager.getInstance().attachActivity(activity);
    }

    @Override
    public void setActivityProvider(Context appContext, MessageActivityProvider messageActivityProvider) {
        AlertWindowManager.getInstance().setActivityProvider(messageActivityProvider);
    }

    @Override
    public void dismissAll() {
        AlertWindowManager.getInstance().dismissAll();
    }

    @Override
    public void setEnabled(Context appContext, boolean enabled) {
        AlertWindowManager.getInstance().setEnabled(enabled);
    }

    @Override
    public void attachPopup(final View popup, final PopupListener popupListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SparseArray<Long> counts = NotificationApi.getUnreadCounts(true).getData();
                updateUnread(counts);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popup.getWindowToken() == null) {
                            return;
                        }
                        final CountPopupWindow window = CountPopupWindow.fromCounts(popup.getContext(), counts);
                        if (window == null) {
                            return;
                        }
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (popupListener != null) {
                                    popupListener.onPopupDismissed(window);
                                }
                            }
                        });
                        window.showAbove(popup, POPUP_DURATION);
                        if (popupListener != null) {
                            popupListener.onPopupShown(window);
                        }
                    }
                });
            }
        }, "message-unread").start();
    }

    @Override
    public void addEventListener(MessageEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(MessageEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearUnread() {
        setUnread(0);
    }

    /**
     * Asks the server, so it must be called off the main thread.
     */
    @Override
    public long getUnreadCount() {
        updateUnread(NotificationApi.getUnreadCountsWithoutBubble().getData());
        return unreadCount;
    }

    private void updateUnread(SparseArray<Long> counts) {
        Long all = counts != null ? counts.get(CountItem.TYPE_ALL) : null;
        setUnread(all != null ? all : 0);
    }

    private void setUnread(long count) {
        if (count == unreadCount) {
            return;
        }
        unreadCount = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageEventListener listener : listeners) {
                    listener.onEvent();
                }
            }
        });
    }
}
