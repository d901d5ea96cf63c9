/*
 * Tests login through the helper's sdkInit and directly through LoginManager: the cached login,
 * the signed phead, request counting, error delivery and the login tracking event. Server traffic
 * is read from StubServer.requests, which is cleared at startup. LoginManager's listener results
 * collect in answers: successes as org.json objects or UserLoginResult, failures as VolleyError.
 */
package org.cocos2dx.javascript;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.obraren.overseas.LoginManager;
import com.obraren.sceneadsdk.base.beans.wx.UserLoginResult;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.encode.EncodeUtils;

import org.cocos2dx.javascript.utils.ObraRenUnityHelper;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.Session;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list; success
     * and error listeners both append here, in arrival order.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    /**
     * Counts only login requests, so tracking events and other traffic leave the count alone.
     */
    private static long loginRequests() {
        return StubServer.requests.stream().filter(r -> r.getString("uri").contains("/extra/login")).count();
    }

    /**
     * Returns after 20 seconds even when fewer answers arrived, so a later get can throw.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        Session.idleUntil(() -> answers.size() >= count, 20000);
    }

    @Test
    public void sdkInitLogsInSignsThePheadAndPreloadsTheAds() throws Exception {
        ((LoginManager) ModuleService.getService(IUserService.class)).logout();
        // The logout just before makes this sdkInit log in over the network rather than answer
        // from a cached login.
        ObraRenUnityHelper.sdkInit("u", "cb");
        // A limit of 4 gives the callback name, the status, the login JSON and the phead JSON, and
        // keeps any "|" inside the last part.
        String[] parts = awaitCallbacks(1).get(0).split("\\|", 4);
        assertEquals("cb", parts[0]);
        assertEquals("1", parts[1]);
        JSONObject account = JSON.parseObject(parts[2]).getJSONObject("accountDto");
        JSONObject phead = JSON.parseObject(parts[3]);
        assertEquals(account.getLongValue("userId"), phead.getLongValue("userId"));
        assertEquals("US", phead.getString("countryCode"));
        assertNotNull(phead.get("timestamp"));
        // Signing the remaining fields again must reproduce the removed signature, so it covers
        // every other phead field, the timestamp included.
        String signature = (String) phead.remove("signature");
        assertEquals(EncodeUtils.generateSign(new org.json.JSONObject(phead.toJSONString())), signature);
        assertTrue(JSON.parseObject(parts[2]).getJSONObject("configDto").getBooleanValue("mstatus"));
        // The loaders were created and preloaded: the rewarded ad shows at once.
        ObraRenUnityHelper.playAd(activity, "SignIn", "0", "1", "ad");
        assertEquals(List.of("ad|willShow", "ad|playFinish", "ad|rewardFinish", "ad|close"), awaitCallbacks(5).subList(1, 5));
        // A second sdkInit answers the same user from the cache, without a request.
        ObraRenUnityHelper.sdkInit("u", "again");
        assertEquals(parts[2], awaitCallbacks(6).get(5).split("\\|", 4)[2]);
        assertEquals(1, loginRequests());
        assertEquals(String.valueOf(account.getLongValue("userId")), ModuleService.getService(IUserService.class).getUserId());
    }

    @Test
    public void sdkInitAnswersZeroWhenTheServerIsDown() throws Exception {
        ((LoginManager) ModuleService.getService(IUserService.class)).logout();
        // With the server stopped, the login request fails and sdkInit answers status 0 with no
        // JSON.
        StubServer.stop();
        ObraRenUnityHelper.sdkInit("u", "cb");
        assertEquals(List.of("cb|0"), awaitCallbacks(1));
    }

    @Test
    public void accountCallsReachTheServerAndItsErrorsTheErrorListener() throws Exception {
        LoginManager manager = new LoginManager(activity);
        // Each call is awaited before the next, so answers and requests line up with call order.
        manager.updateDigitalUnionId("union-7", answers::add, answers::add);
        awaitAnswers(1);
        manager.uploadConversionData("{\"af_status\":\"Organic\"}", answers::add, answers::add);
        awaitAnswers(2);
        manager.fetchUserInfo(answers::add, answers::add);
        awaitAnswers(3);
        // Each answer is the server's JSON for this device's account, with the value just stored.
        long userId = ((UserLoginResult) answers.get(2)).getAccountDto().getUserId();
        assertEquals("union-7", ((org.json.JSONObject) answers.get(0)).getJSONObject("accountDto").getString("digitalUnionId"));
        assertEquals(userId, ((org.json.JSONObject) answers.get(1)).getJSONObject("accountDto").getLong("userId"));
        assertTrue(answers.get(1).toString().contains("Organic"));
        // Index 2 holds only because each earlier call sent exactly one request.
        assertTrue(StubServer.requests.get(2).getString("uri").contains("/overseas_account_service/api/account/getUserInfo?rd="));
        StubServer.stop();
        manager.fetchUserInfo(answers::add, answers::add);
        awaitAnswers(4);
        assertTrue(answers.get(3) instanceof VolleyError);
    }

    @Test
    public void getLazadaMacroNamesTheDeviceAndTheUserLast() throws Exception {
        ObraRenUnityHelper.sdkInit("u", "cb");
        awaitCallbacks(1);
        String userId = ModuleService.getService(IUserService.class).getUserId();
        // gps_adid and android_id appear as the literal text null on this device, and sub_id1 with
        // the logged-in user id comes last.
        assertEquals("&rta_token=clk&rta_event_id=key&os=Android&device_model=" + Build.MODEL + "&device_make=" + Build.BRAND
                        + "&bundle_id=com.prilevio.ljxc&gps_adid=null&android_id=null&channel_clickid=key&adtype=10&sub_id1=" + userId,
                ObraRenUnityHelper.getLazadaMacro(activity, "clk", "key"));
    }

    @Test
    public void overlappingLoginsSendOneRequestAndLogoutClearsTheCache() throws Exception {
        LoginManager manager = new LoginManager(activity);
        manager.login(answers::add, answers::add);
        // The second login starts before the first answers; both listeners are answered from one
        // request.
        manager.login(answers::add, answers::add);
        awaitAnswers(2);
        // Idles 500 ms longer to show that no extra answer arrives.
        Session.idleUntil(() -> false, 500);
        assertEquals(2, answers.size());
        assertEquals(1, loginRequests());
        manager.login(answers::add, answers::add);
        // Checked without idling: a login after a success is answered from the cache and sends
        // nothing.
        assertEquals(1, loginRequests());
        manager.logout();
        // After logout the cache is empty, so this login sends a second request; awaitAnswers(4)
        // also covers the third login's cached answer.
        manager.login(answers::add, answers::add);
        awaitAnswers(4);
        assertEquals(2, loginRequests());
    }

    @Test
    public void aFailedLoginAnswersEveryErrorListenerAndTheNextRetries() throws Exception {
        LoginManager manager = new LoginManager(activity);
        StubServer.stop();
        manager.login(answers::add, answers::add);
        // Both overlapping logins share the failing request, and each error listener gets a
        // VolleyError.
        manager.login(answers::add, answers::add);
        awaitAnswers(2);
        assertTrue(answers.get(0) instanceof VolleyError && answers.get(1) instanceof VolleyError);
        // Starting the app again brings the server back. The failure left nothing cached, so the
        // next login sends a new request and succeeds.
        Session.startApp();
        manager.login(answers::add, answers::add);
        awaitAnswers(3);
        assertTrue(answers.get(2) instanceof UserLoginResult);
    }

    @Test
    public void theLoginEventCarriesTheRdOfTheLoginUrl() throws Exception {
        new LoginManager(activity).login(answers::add, answers::add);
        // Request 0 is the login and request 1 the sdk_login event posted through
        // SceneAdSdk.track.
        Session.idleUntil(() -> StubServer.requests.size() >= 2, 20000);
        String loginUri = StubServer.requests.get(0).getString("uri");
        JSONObject event = StubServer.requests.get(1).getJSONObject("body");
        assertEquals("sdk_login", event.getString("event"));
        // Takes everything after "rd=", so for a login uri ending in "?rd=42" the event must carry
        // "42"; this holds only while rd is the last query parameter.
        assertEquals(loginUri.substring(loginUri.indexOf("rd=") + 3), event.getJSONObject("properties").getString("request_rd"));
        assertEquals("1", event.getJSONObject("properties").getString("is_sucessful"));
    }
}
