package com.evsaria.android.module.publish;

import android.util.Base64;

import com.evsaria.android.mi.publish.bean.ItemBean;
import com.evsaria.android.mi.publish.bean.PublishBean;
import com.evsaria.android.module.usercenter.SavedUserApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The app as it starts after an earlier run was closed while Ann's post was uploading: the queue
 * saved it (fake id -5) where the publish queue keeps it.
 */
public class SavedPostApp extends SavedUserApp {
    static final String TEXT = "Written before the restart";
    static final long FAKE_ID = -5;

    @Override
    public void onCreate() {
        ItemBean bean = new ItemBean(TEXT, 7, null, 0, null, null);
        bean.setFakeId(FAKE_ID);
        bean.setState(PublishBean.STATE_PUBLISHING);
        ArrayList<PublishBean> saved = new ArrayList<>();
        saved.add(bean);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(saved);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("publish", 0).edit()
                .putString("publish_bean", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        super.onCreate();
    }
}
