/*
 * Registers a user against StandInServer, has ConfigManager fetch the app configuration, then
 * checks what it writes into the common preferences: the report reasons from the server's seed
 * config, both domain lists and the invite URL built on the server's host.
 */
package io.ixrizo.community.api;

import static io.ixrizo.community.Accounts.register;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import io.ixrizo.community.ConfigManager;
import io.ixrizo.community.server.StandInServer;
import io.ixrizo.community.utils.AppInstances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's configuration: ConfigManager keeps what get_app_conf answers in the preferences the
 * screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void configIsStoredInThePreferences() throws Exception {
        register("secret1");
        SharedPreferences prefs = AppInstances.getCommonPreference();
        // Removing the key first lets the poll below tell this fetch's write from an earlier
        // value; the loop waits at most 500 × 10 ms, about 5 s, and the asserts then fail rather
        // than hang.
        prefs.edit().remove("key_report_post").commit();
        ConfigManager.instance().fetch();
        for (int i = 0; i < 500 && prefs.getString("key_report_post", null) == null; i++) {
            Thread.sleep(10);
        }
        String host = StandInServer.start().host();
        assertEquals(StandInServer.start().store().seed.getJSONObject("config").getString("report_post_reasons"),
                prefs.getString("key_report_post", null));
        assertEquals("[\"" + host + "\"]", prefs.getString("key_domain_api", null));
        assertEquals("[\"" + host + "\"]", prefs.getString("key_domain_web", null));
        assertEquals("pivochain://ixrizo.io?action=openWindow&url=https://" + host + "/h5/invite&external=0&need_user_info=1",
                prefs.getString("key_invite_url", null));
    }
}
