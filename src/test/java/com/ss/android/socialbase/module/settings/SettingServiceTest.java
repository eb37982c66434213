package com.ss.android.socialbase.module.settings;

import android.app.Application;
import android.os.Looper;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.shell.network.NetworkConfigImpl;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork_ttnet.core.TtnetNetworkInitializer;
import com.ss.android.socialbase.mi.settings.SettingService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingServiceTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void fetchedSettingsAreReadBackUnderTheCallersNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.create(new AppInfo.Builder().setApplication(app));
        HttpClient.getInstance().init(new TtnetNetworkInitializer(), new NetworkConfigImpl());
        ServiceManager.initialize(new ServiceManager.Builder().setApplication(app).setChecker((token, version) -> true));
        SettingService settings = ServiceManager.getService(SettingService.class);
        settings.initialize(app, ApiUrls.API_HOST);
        settings.loadNecessary();
        settings.loadAsync();

        JSONObject[] loaded = {null};
        settings.fetchSettings(app, json -> loaded[0] = json);
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(loaded[0].getBoolean("auto_play_video"));
        assertEquals(true, settings.getValue("auto_play_video", false));
        assertEquals(Integer.valueOf(7), settings.getValueInGroup("limit_lines", 0, "bds_item_text_lines"));
    }
}
