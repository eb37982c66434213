/*
 * Builds analytics events and passes them to AppLog. An EventBuilder gathers a name and key/value
 * params in a map; build turns them into an AnalyticsEvent holding a JSONObject, and send gives
 * that to AppLogHolder's onEventJson. Builders from obtain come from a shared pool of at most 64
 * and go back into it after send, so such a builder must not be touched once sent. Builders from
 * newBuilder or copy are never pooled by send.
 */
package com.evsaria.android.shell.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {

    public String name;
    public JSONObject params;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name: ").append(name).append("; ").append("params: ").append(params);
        return sb.toString();
    }

    public static class EventBuilder {
        /**
         * Shared by every thread; obtain and recycle only touch it while synchronized on the list
         * itself.
         */
        private static final List<EventBuilder> POOL = new ArrayList<>();

        private String eventName;
        private final Map<String, Object> params;
        /**
         * When false, build returns null and send sends nothing.
         */
        private boolean enabled;
        /**
         * Set only by obtain; tells send to put this builder back into the pool afterwards.
         */
        private boolean recyclable;

        private EventBuilder(String eventName) {
            this.params = new HashMap<>();
            this.eventName = eventName;
            enabled = true;
            recyclable = false;
        }

        public static EventBuilder newBuilder() {
            return new EventBuilder(null);
        }

        public static EventBuilder newBuilder(String eventName) {
            return new EventBuilder(eventName);
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        /**
         * These setters store under fixed keys in the same map as put, so a later put with the
         * same key, e.g. put("source", "x") after setSource, replaces the earlier value.
         */
        public EventBuilder setEventBelong(String eventBelong) {
            this.params.put("event_belong", eventBelong);
            return this;
        }

        public EventBuilder setEventType(String eventType) {
            this.params.put("event_type", eventType);
            return this;
        }

        public EventBuilder setEventModule(String eventModule) {
            this.params.put("event_module", eventModule);
            return this;
        }

        public EventBuilder setEventPage(String eventPage) {
            this.params.put("event_page", eventPage);
            return this;
        }

        public EventBuilder setEnterFrom(String enterFrom) {
            this.params.put("enter_from", enterFrom);
            return this;
        }

        public EventBuilder setSource(String source) {
            this.params.put("source", source);
            return this;
        }

        public EventBuilder put(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public EventBuilder put(String key, int value) {
            this.params.put(key, value);
            return this;
        }

        public EventBuilder put(String key, long value) {
            this.params.put(key, value);
            return this;
        }

        /**
         * A null map is skipped; keys already present take the new values.
         */
        public EventBuilder putAll(Map<String, Object> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public EventBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * A disabled builder returns null before the name is checked, so an empty name only throws
         * when enabled. A JSONException from any entry drops the whole event and returns null.
         */
        public AnalyticsEvent build() {
            if (!enabled) {
                return null;
            }
            if (TextUtils.isEmpty(eventName)) {
                throw new IllegalStateException("event name is empty!");
            }
            AnalyticsEvent event = new AnalyticsEvent();
            event.name = eventName;
            JSONObject jsonParams = new JSONObject();
            try {
                Set<Map.Entry<String, Object>> entrys = params.entrySet();
                for (Map.Entry<String, Object> item : entrys) {
                    jsonParams.put(item.getKey(), item.getValue());
                }
                event.params = jsonParams;
            } catch (JSONException e) {
                event = null;
            }
            return event;
        }

        /**
         * A pooled builder is recycled even when build returned null, so it goes back to the pool
         * whether or not an event was sent; an empty name on an enabled builder throws from build
         * before that.
         */
        public void send() {
            AnalyticsEvent event = build();
            if (event != null) {
                AppLogHolder.getInstance().onEventJson(event.name, event.params);
            }
            if (recyclable) {
                recycle();
            }
        }

        /**
         * The copy has its own map and is never recyclable, even when this builder came from
         * obtain.
         */
        public EventBuilder copy() {
            EventBuilder copy = new EventBuilder(eventName);
            copy.params.putAll(params);
            copy.enabled = enabled;
            return copy;
        }

        /**
         * Returns a snapshot; changes to it don't reach the builder.
         */
        public Map<String, Object> getParams() {
            return new HashMap<>(params);
        }

        /**
         * Takes the pooled builder at index 0 if there is one, else makes a new one, and marks
         * either as recyclable. A pooled builder was reset by recycle, so it starts enabled with
         * no params.
         */
        public static EventBuilder obtain(String eventName) {
            EventBuilder builder = null;
            synchronized (POOL) {
                if (POOL.size() > 0) {
                    builder = POOL.remove(0);
                }
            }
            if (builder == null) {
                builder = newBuilder(eventName);
            } else {
                builder.setEventName(eventName);
            }
            builder.recyclable = true;
            return builder;
        }

        /**
         * Public, so a caller can return a builder without sending it; once the pool holds 64,
         * further builders are simply dropped.
         */
        public void recycle() {
            reset();
            synchronized (POOL) {
                if (POOL.size() < 64) {
                    POOL.add(this);
                }
            }
        }

        private void reset() {
            eventName = null;
            params.clear();
            enabled = true;
            recyclable = false;
        }
    }
}
