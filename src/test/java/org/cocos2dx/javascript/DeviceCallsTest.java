/*
 * Checks the helper's device-facing calls on a Robolectric device: the SDK settings at startup,
 * the version and locale answers, the clipboard, and starting another app or its fallback link,
 * depending on whether Session.install has registered a handler.
 */
package org.cocos2dx.javascript;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.prilevio.ljxc.R;

import org.cocos2dx.javascript.utils.ObraRenUnityHelper;
import org.junit.Test;

import java.util.List;

import device.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceCallsTest extends AppTest {

    @Test
    public void appStartInitialisesTheSdkFromTheResources() {
        assertTrue(SceneAdSdk.hasSdkInit());
        // The custom host is the string resource with a trailing slash added.
        assertEquals(activity.getString(R.string.customHost) + "/", SceneAdSdk.getParams().getCustomHost());
        // No Play services on this device: the check does not throw and the ad id stays null.
        assertNull(ObraRenUnityHelper.getAdId());
    }

    @Test
    public void deviceCallsAnswer() throws Exception {
        // Returned directly, not through a callback.
        assertEquals(108, ObraRenUnityHelper.getVersionCode("u"));
        ObraRenUnityHelper.getLanguagesAndCountry("cb");
        // en-US is Robolectric's default locale.
        assertEquals(List.of("cb|en-US"), awaitCallbacks(1));
        ObraRenUnityHelper.copyToClipBoard("u", "invite X1");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite X1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openGameStartsTheGameOrOpensItsUri() throws Exception {
        ObraRenUnityHelper.openGame("u", "com.other.game", "com.other.game.Main", "https://play.example/other", "g1");
        // With no activity registered for the component, the call opens the given uri instead and
        // answers g1|0.
        assertEquals("https://play.example/other", shadowOf(activity).getNextStartedActivity().getDataString());
        Session.install(activity, "com.other.game/com.other.game.Main", Intent.ACTION_MAIN);
        ObraRenUnityHelper.openGame("u", "com.other.game", "com.other.game.Main", "https://play.example/other", "g2");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.game.Main", game.getComponent().getClassName());
        // Comparing with assertEquals means NEW_TASK must be the only flag on the launch intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, game.getFlags());
        assertEquals(List.of("g1|0", "g2|1"), awaitCallbacks(2));
    }

    @Test
    public void openLazadaOpensTheDeepLinkOrTheFallback() throws Exception {
        ObraRenUnityHelper.openLazada("u", "lazada://item/1", "https://www.lazada.example/item/1");
        // Nothing handles the deep link's scheme yet, so the fallback web link is opened.
        assertEquals("https://www.lazada.example/item/1", shadowOf(activity).getNextStartedActivity().getDataString());
        Session.install(activity, "com.lazada.android/com.lazada.android.Main", Intent.ACTION_VIEW, "lazada");
        ObraRenUnityHelper.openLazada("u", "lazada://item/1", "https://www.lazada.example/item/1");
        // Once a VIEW handler for the lazada scheme is installed, the deep link itself is opened.
        assertEquals("lazada://item/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
