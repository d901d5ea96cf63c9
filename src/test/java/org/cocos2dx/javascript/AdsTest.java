/*
 * Drives rewarded and interstitial ads two ways: through the Unity helper's playAd, whose answers
 * come back as decoded "callback|event" strings, and directly through ObraRenAdLoader with a
 * recording listener. Loads go through SceneAdSdkLoader. It logs one line per load and answers on
 * the main looper, succeeding or failing by the device's network state. So loads() counts the load
 * requests, and Session.setNetwork decides whether they succeed.
 */
package org.cocos2dx.javascript;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.obraren.sceneadsdk.adcore.adloader.SceneAdSdkLoader;
import com.obraren.sceneadsdk.adcore.adloader.SceneAdSdkLoaderParams;
import com.obraren.sceneadsdk.adcore.adloader.base.BaseAdLoader;
import com.obraren.sceneadsdk.adcore.adloader.base.IAdListener;

import org.cocos2dx.javascript.utils.ObraRenAdLoader;
import org.cocos2dx.javascript.utils.ObraRenUnityHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    /**
     * Each routerWithAdParams call logs exactly one line under this tag, at call time, success or
     * failure. A loader swapped for one that overrides routerWithAdParams logs nothing and is not
     * counted.
     */
    private static long loads() {
        return ShadowLog.getLogsForTag("SceneAdSdkLoader").size();
    }

    private void sdkInit() throws InterruptedException {
        ObraRenUnityHelper.sdkInit("u", "login");
        awaitCallbacks(1);
        // Clears the bridge's record after the login answer, so later awaitCallbacks counts start
        // at the first ad callback; the index-based asserts below rely on this.
        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @Test
    public void playAdShowsRewardedAndInterstitialAds() throws Exception {
        sdkInit();
        // Taken after login, so the preloads sdkInit started form the baseline. The rewarded show
        // must then add exactly one load: the preload that replaces the ad just shown.
        long preloads = loads();
        // As these asserts show, the third argument picks the ad kind. "0" gives the rewarded
        // sequence with playFinish and rewardFinish, "1" an interstitial with only willShow and
        // close, and "7", matching neither, answers loadFail.
        ObraRenUnityHelper.playAd("u", "SignIn", "0", "1", "r");
        assertEquals(List.of("r|willShow", "r|playFinish", "r|rewardFinish", "r|close"), awaitCallbacks(4));
        // idleUntil returns at the time limit whether or not the condition held, so a missing
        // preload shows up as a failure of the next assert.
        Session.idleUntil(() -> loads() > preloads, 5000);
        assertEquals(preloads + 1, loads());
        ObraRenUnityHelper.playAd("u", "Slot", "1", "1", "i");
        // Callbacks accumulate: the rewarded play filled entries 0 to 3, so this interstitial's
        // two are at 4 and 5, and the next play's single answer is at index 6.
        assertEquals(List.of("i|willShow", "i|close"), awaitCallbacks(6).subList(4, 6));
        ObraRenUnityHelper.playAd("u", "Slot", "7", "1", "x");
        assertEquals("x|loadFail", awaitCallbacks(7).get(6));
    }

    @Test
    public void aRewardedPlayWithNothingPreloadedLoadsAndShows() throws Exception {
        // With the network off before login, every preload sdkInit starts fails, so the first play
        // has no ready ad and its on-demand load also fails.
        Session.setNetwork(activity, false);
        sdkInit();
        ObraRenUnityHelper.playAd("u", "Turntable", "0", "1", "off");
        assertEquals(List.of("off|loadFail"), awaitCallbacks(1));
        Session.setNetwork(activity, true);
        ObraRenUnityHelper.playAd("u", "Turntable", "0", "1", "on");
        // Entry 0 is the earlier loadFail; online, the play reports loadShow for its on-demand
        // load ahead of the usual rewarded sequence.
        assertEquals(List.of("on|loadShow", "on|willShow", "on|playFinish", "on|rewardFinish", "on|close"), awaitCallbacks(6).subList(1, 6));
    }

    @Test
    public void aPlayBeforeAnyLoginAnswersLoadFail() throws Exception {
        // Nulls the helper's static loader fields, the state before any sdkInit built them.
        // getDeclaredField throws NoSuchFieldException if either field is renamed.
        for (String name : List.of("rewardedAds", "interstitialAds")) {
            Field field = ObraRenUnityHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ObraRenUnityHelper.playAd("u", "SignIn", "0", "1", "early");
        assertEquals(List.of("early|loadFail"), awaitCallbacks(1));
    }

    @Test
    public void aLoadThatNeverAnswersTimesOutAndTheNextLoadStillStarts() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        ObraRenAdLoader loader = new ObraRenAdLoader(activity, BaseAdLoader.SceneAdSdkAdType.Rewarded, recorder(events, null));
        int[] sent = {0};
        Field network = ObraRenAdLoader.class.getDeclaredField("mAdLoader");
        network.setAccessible(true);
        // The replacement only counts and never calls the listener, so only the loader's own
        // timeout can end the play.
        network.set(loader, new SceneAdSdkLoader(null) {
            @Override public void routerWithAdParams(SceneAdSdkLoaderParams params) { sent[0]++; }
        });
        loader.playAd("Slot");
        // Runs the paused main looper through 15 seconds of virtual time; the test expects the
        // timeout to fire within that span and report adDidFail once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of("failed"), events);
        // The timeout's preload reaches the ad network.
        assertEquals(2, sent[0]);
    }

    @Test
    public void everyFifthAdOpenedInTheFirstDayGoesToAppsFlyer() throws Exception {
        sdkInit();
        // Each interstitial play gives willShow and close, so play i ends with 2*i callbacks, 10
        // after the fifth; checking before every play shows the event is not sent earlier.
        for (int i = 1; i <= 5; i++) {
            assertTrue(!sentToAppsFlyer("ad_impr_5"));
            ObraRenUnityHelper.playAd("u", "PopupBox", "1", "1", "i");
            awaitCallbacks(2 * i);
        }
        Session.idleUntil(() -> sentToAppsFlyer("ad_impr_5"), 10000);
        assertTrue(sentToAppsFlyer("ad_impr_5"));
    }

    @Test
    public void applovinMaxInitialisesAndShowsItsDebugger() {
        ObraRenUnityHelper.initApplovinMax("u");
        assertEquals("max", AppLovinSdk.getInstance(activity).getMediationProvider());
        assertEquals("applovin-sdk-key-placeholder", AppLovinSdk.getInstance(activity).getSdkKey());
        ObraRenUnityHelper.showMediationDebugger("u");
        // The start is found on the Application's shadow, not the activity's.
        assertEquals("com.applovin.mediation.MaxDebuggerActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPreloadRetriesFiveTimesAndALoadResetsTheCount() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        ObraRenAdLoader loader = new ObraRenAdLoader(activity, BaseAdLoader.SceneAdSdkAdType.Rewarded, recorder(events, null));
        Session.setNetwork(activity, false);
        loader.PreLoad();
        // The condition never holds, so this just runs the looper for the full second.
        Session.idleUntil(() -> false, 1000);
        assertEquals(6, loads());
        Session.setNetwork(activity, true);
        loader.playAd("SignIn");
        Session.idleUntil(() -> events.contains("closed"), 5000);
        Session.setNetwork(activity, false);
        // If the retry count had carried over from the first offline round, this round would stop
        // short of six loads and the total would be below 14.
        loader.PreLoad();
        Session.idleUntil(() -> false, 1000);
        // One direct load, one preload after the close, then six again.
        assertEquals(6 + 2 + 6, loads());
    }

    @Test
    public void anInterstitialThatIsNotReadyFailsAtOnceAndPreloads() {
        List<String> events = new CopyOnWriteArrayList<>();
        ObraRenAdLoader loader = new ObraRenAdLoader(activity, BaseAdLoader.SceneAdSdkAdType.Interstitial, recorder(events, null));
        // A fresh loader has no ad, so the play fails without idling the looper; the one logged
        // load is the preload it starts.
        loader.playAd("FloatBox");
        assertEquals(List.of("failed"), events);
        assertEquals(1, loads());
    }

    @Test
    public void aShowFailureStartsANewPreload() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        BaseAdLoader[] loaded = new BaseAdLoader[1];
        ObraRenAdLoader loader = new ObraRenAdLoader(activity, BaseAdLoader.SceneAdSdkAdType.Rewarded, recorder(events, loaded));
        loader.playAd("Slot");
        Session.idleUntil(() -> events.contains("closed"), 5000);
        // The extra 300 ms lets the preload started after the close log its load before the
        // baseline is read.
        Session.idleUntil(() -> false, 300);
        long before = loads();
        // BaseAdLoader answers adShowFailed only for an ad already shown, so this show fails; the
        // test expects that failure to start one preload.
        loaded[0].showAd("slot");
        Session.idleUntil(() -> events.contains("showFailed"), 5000);
        assertEquals(before + 1, loads());
    }

    /**
     * Records only failed, showFailed and closed, in order; loaded, when not null, receives the ad
     * from the latest adDidLoad.
     */
    private static IAdListener recorder(List<String> events, BaseAdLoader[] loaded) {
        return new IAdListener() {
            @Override public void adDidLoad(BaseAdLoader adLoader) { if (loaded != null) loaded[0] = adLoader; }
            @Override public void adDidFail(int errCode, String errMsg) { events.add("failed"); }
            @Override public void adOpened() { }
            @Override public void adShowFailed(int errCode, String errMsg) { events.add("showFailed"); }
            @Override public void adShowSucceeded() { }
            @Override public void adVideoStart() { }
            @Override public void adVideoEnd() { }
            @Override public void adRewarded() { }
            @Override public void adClosed() { events.add("closed"); }
            @Override public void adClicked() { }
        };
    }
}
