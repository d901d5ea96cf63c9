/*
 * Base for the app-level tests: each test starts the app through Session, then clears the bridge's
 * evaluated calls and the server's recorded requests, so callback counts and request indexes begin
 * at zero after startup.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import device.Session;
import stubs.server.StubServer;

/** The app as the start runs it: the stub server, the Application from the manifest, the engine's activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Activity activity;

    @Before
    public void startApp() throws Exception {
        activity = Session.startApp();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        StubServer.requests.clear();
    }

    /** Whether AppsFlyer took the event: its debug log names each event it sends. */
    protected static boolean sentToAppsFlyer(String event) {
        return ShadowLog.getLogsForTag("AppsFlyer_6.13.0").stream().anyMatch(log -> log.msg.endsWith("sendTrackingWithEvent: " + event));
    }

    /** The decoded callbacks, once there are at least count of them. */
    protected static List<String> awaitCallbacks(int count) throws InterruptedException {
        // idleUntil returns after 20 seconds even if fewer callbacks arrived, so the list can be
        // shorter than count and a caller's get(count - 1) then throws.
        Session.idleUntil(() -> Session.callbacks().size() >= count, 20000);
        return Session.callbacks();
    }
}
