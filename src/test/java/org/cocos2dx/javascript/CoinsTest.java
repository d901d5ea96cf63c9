/*
 * Checks the helper's coin, reporting, withdraw and share calls against the server's data and
 * recorded requests. Each call answers with one decoded callback string, "name|status", optionally
 * followed by "|" and JSON. Tests read the running list with last() and strip the prefix by its
 * length before parsing.
 */
package org.cocos2dx.javascript;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ModuleService;

import org.cocos2dx.javascript.utils.ObraRenUnityHelper;
import org.junit.Test;

import java.util.List;

import device.Session;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinsTest extends AppTest {

    private String login() throws InterruptedException {
        ObraRenUnityHelper.sdkInit("u", "login");
        awaitCallbacks(1);
        return ModuleService.getService(IUserService.class).getUserId();
    }

    /**
     * Callbacks accumulate within a test, so callers pass the running total, for example last(3)
     * for a test's third answer; if fewer have arrived, get throws IndexOutOfBoundsException.
     */
    private static String last(int count) throws InterruptedException {
        return awaitCallbacks(count).get(count - 1);
    }

    /**
     * get() throws NoSuchElementException when no recorded uri contains path.
     */
    private static JSONObject taken(String path) {
        return StubServer.requests.stream().filter(r -> r.getString("uri").contains(path)).findFirst().get().getJSONObject("body");
    }

    @Test
    public void coinConfigsComeFromTheServersData() throws Exception {
        ObraRenUnityHelper.getCoinConfigList("list");
        String list = last(1);
        assertTrue(list.startsWith("list|1|["));
        // substring(7) drops "list|1|", seven characters, leaving the JSON array.
        assertEquals("SIGN_IN", JSON.parseArray(list.substring(7)).getJSONObject(0).getString("code"));
        ObraRenUnityHelper.generateCoinSysCode("SPIN", "one");
        // substring(6) drops "one|1|"; an unknown code answers only "none|0", with no JSON.
        assertEquals(50, JSON.parseObject(last(2).substring(6)).getIntValue("coins"));
        ObraRenUnityHelper.generateCoinSysCode("NO_SUCH_CODE", "none");
        assertEquals("none|0", last(3));
    }

    @Test
    public void balancesChangeByCoinType() throws Exception {
        // Login is callback 1, so the calls below are callbacks 2 to 6.
        String userId = login();
        ObraRenUnityHelper.getUserCoinInfoSysCode("SIGN_IN", "3", "gen");
        assertEquals(3, JSON.parseObject(last(2).substring(6)).getIntValue("balance"));
        ObraRenUnityHelper.addUserScore(userId, "2", "src", "2.5", "add");
        last(3);
        // Type 2 holds 2.5 after the add, so subtracting 9 is refused with status 0 and the
        // balance is unchanged; the later 1.5 subtraction leaves 2.5 - 1.5 = 1.0.
        ObraRenUnityHelper.subUserScore(userId, "2", "src", "9", "tooMuch");
        assertEquals("tooMuch|0", last(4));
        ObraRenUnityHelper.subUserScore(userId, "2", "src", "1.5", "sub");
        last(5);
        ObraRenUnityHelper.getUserCoinInfo(userId, "info");
        // substring(7) drops "info|1|"; coins is keyed by coin type as a string, with type 1 still
        // holding the 3 from SIGN_IN.
        JSONObject coins = JSON.parseObject(last(6).substring(7)).getJSONObject("coins");
        assertEquals(3, coins.getIntValue("1"));
        assertEquals(1.0, coins.getDoubleValue("2"), 0);
    }

    @Test
    public void openWithdrawOpensTheWithdrawScreenForTheUser() throws Exception {
        ObraRenUnityHelper.openWithdraw("u", "100001", "w");
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obraren.sceneadsdk.support.functions.WithdrawActivity", screen.getComponent().getClassName());
        assertEquals("100001", screen.getStringExtra("userId"));
        assertEquals("w|1", last(1));
    }

    @Test
    public void eventsAndProfilesReachTheServer() throws Exception {
        ObraRenUnityHelper.reportEvent("level_up", "{\"level\":4}", "e");
        // "[4]" is a JSON array, not an object, so this answers 0; only two requests, the event
        // and the profile, are then awaited.
        ObraRenUnityHelper.reportEvent("level_up", "[4]", "bad");
        ObraRenUnityHelper.reportUserProfile("{\"age\":30}", "p");
        assertEquals(List.of("e|1", "bad|0", "p|1"), awaitCallbacks(3));
        Session.idleUntil(() -> StubServer.requests.size() >= 2, 10000);
        // SceneAdSdk.track posts {event, properties} to /api/track/event and profileSet posts
        // {profile} to /api/track/profile; these are the bodies read here.
        assertEquals(4, taken("/track/event").getJSONObject("properties").getIntValue("level"));
        assertEquals(30, taken("/track/profile").getJSONObject("profile").getIntValue("age"));
    }

    @Test
    public void reportAFEventHandsTheEventToAppsFlyer() throws Exception {
        ObraRenUnityHelper.reportAFEvent("u", "af_purchase", "{\"af_revenue\":1.5}");
        Session.idleUntil(() -> sentToAppsFlyer("af_purchase"), 10000);
        assertTrue(sentToAppsFlyer("af_purchase"));
    }

    @Test
    public void shareStartsTheChooserWithTheInviteLink() throws Exception {
        ObraRenUnityHelper.share("u", "{\"OneLinkId_Android\":\"abcd\",\"inviteCode\":\"X1\",\"ShareContent\":\"Play with me!\"}", "s");
        assertEquals("s|1", last(1));
        // The chooser is started from the application context; the share text sits in the send
        // intent under EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing text as the message shows the actual share text when the check fails.
        assertTrue(text, text.startsWith("Play with me!\n") && text.contains("abcd") && text.contains("X1"));
        ObraRenUnityHelper.share("u", "not json", "bad");
        assertEquals("bad|0", last(2));
    }
}
