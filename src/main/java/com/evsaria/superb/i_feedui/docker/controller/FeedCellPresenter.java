/*
 * Controller that FeedUiModule.createPresenter builds and FeedUiHost.getCellCallbacks hands out.
 * It exposes an extras map, refresh state with a trigger scene, cache and feed reset, release, the
 * event page, the current cell and RecyclerView attachment. Most methods send an event for an
 * eventType and cell id; the variants differ only in the extra fields they add, such as a label,
 * toggle, count, group id, duration or flag.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.support.v7.widget.RecyclerView;

import com.evsaria.superb.dockerbase.context.Controller;

import java.util.Map;

public interface FeedCellPresenter extends Controller {

    Map<String, Object> getExtras();

    void setRefreshing(boolean refreshing, String triggerScene);

    void clearCache();

    void resetFeed();

    void release();

    void setEventPage(String eventPage);

    void setCurrentCell(long cellId);

    void attachRecyclerView(RecyclerView recyclerView, boolean attached);

    void sendClickEvent(String eventType, long cellId);

    void sendShowEvent(String eventType, long cellId);

    void sendBlockEvent(String eventType, long cellId);

    void sendClickEventWithLabel(String eventType, long cellId, String extraLabel);

    void sendClickEventWithToggle(String eventType, long cellId, boolean extraToggle);

    void sendClickEventWithGroup(String eventType, long cellId, long extraGroupId);

    void sendCellEvent(String eventType, long cellId);

    void sendCellEventWithLabel(String eventType, long cellId, String extraLabel);

    void sendCellEventWithCount(String eventType, long cellId, int extraCount);

    /**
     * Here extraLabel is a long and extraScore a float, unlike the String labels of the other
     * variants.
     */
    void sendCellEventWithDuration(String eventType, long cellId, int extraCount,
                                   long extraLabel, float extraScore);

    void sendCellEventWithGroup(String eventType, long cellId, long extraGroupId);

    void sendCellEventWithExtra(String eventType, long cellId, long extraGroupId, String extraLabel);

    void sendCellEventWithExtraAndTime(String eventType, long cellId, long extraGroupId,
                                       String extraLabel, long extraDuration);

    void sendCellEventWithFlag(String eventType, long cellId, long extraGroupId, boolean extraFlag);

    void sendCellEventWithToggle(String eventType, long cellId, boolean extraFlag);

    /**
     * The widest variant, carrying flag, group id and label together.
     */
    void sendCellEventFull(String eventType, long cellId,
                           boolean extraFlag, long extraGroupId, String extraLabel);
}
