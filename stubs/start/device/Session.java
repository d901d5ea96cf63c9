// The start: the engine's and the device's part, not the app's. Under Robolectric it starts the stub
// server and the app (the Application from the manifest, then the engine's activity), then plays the
// game's scripts: each line of standard input is one call ["method", "arg", ...] of a public static
// method of ObraRenUnityHelper, made as the engine's bridge makes it (a Context or Activity parameter
// gets the running activity). After each call it idles the main looper until the answers are in and
// prints the return value, each SDKCallBack decoded, each activity started and the clipboard.
// Two device lines: ["device.network", "on"|"off"] and ["device.install", "package/activity"].
package device;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.prilevio.ljxc.R;

import org.cocos2dx.javascript.utils.ObraRenUnityHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Session {
    private static final Object NOTHING = new Object();

    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("error in " + thread.getName() + ": " + e));
        Activity activity = startApp();
        Application app = activity.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("ready: one call a line, such as [\"getVersionCode\"]");
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            int answered = Cocos2dxJavascriptJavaBridge.evaluated.size();
            String clip = clipText(clipboard);
            try {
                Object result = call(activity, JSON.parseArray(line));
                if (result != NOTHING) {
                    System.out.println("return: " + result);
                }
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            int[] seen = {answered};
            long[] quietSince = {System.currentTimeMillis()};
            idleUntil(() -> {
                if (Cocos2dxJavascriptJavaBridge.evaluated.size() != seen[0]) {
                    seen[0] = Cocos2dxJavascriptJavaBridge.evaluated.size();
                    quietSince[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - quietSince[0] > 1500;
            }, 30000);
            List<String> all = callbacks();
            for (String callback : all.subList(answered, all.size())) {
                System.out.println("callback: " + callback);
            }
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started: " + started + " " + (chosen != null ? chosen.getStringExtra(Intent.EXTRA_TEXT) : started.getExtras()));
            }
            if (!Objects.equals(clip, clipText(clipboard))) {
                System.out.println("clipboard: " + clipText(clipboard));
            }
        }
        StubServer.stop();
    }

    /** Starts the stub server, sets up the device (a browser, the system's chooser) and the engine's activity. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start(app.getString(R.string.customHost));
        shadowOf(app).checkActivities(true);
        install(app, "com.android.browser/com.android.browser.BrowserActivity", Intent.ACTION_VIEW, "http", "https");
        install(app, "android/com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER);
        return Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    /** Installs an activity that handles the action, for the schemes given. */
    public static void install(Context context, String component, String action, String... schemes) throws Exception {
        ComponentName name = ComponentName.unflattenFromString(component);
        PackageManager packageManager = context.getPackageManager();
        shadowOf(packageManager).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(packageManager).addIntentFilterForActivity(name, filter);
    }

    public static void setNetwork(Context context, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /** Each SDKCallBack that the engine evaluated so far, decoded as "callbackExt|value". */
    public static List<String> callbacks() {
        List<String> decoded = new ArrayList<>();
        for (String js : Cocos2dxJavascriptJavaBridge.evaluated) {
            String encoded = js.substring(js.indexOf("SDKCallBack(\"") + 13, js.lastIndexOf('"'));
            decoded.add(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
        }
        return decoded;
    }

    /** Runs the main looper, its clock going on with the real one, until done or the timeout. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static Object call(Activity activity, JSONArray call) throws Exception {
        String name = call.getString(0);
        if (name.equals("device.network")) {
            setNetwork(activity, call.getString(1).equals("on"));
            return NOTHING;
        } else if (name.equals("device.install")) {
            install(activity, call.getString(1), Intent.ACTION_MAIN);
            return NOTHING;
        }
        for (Method method : ObraRenUnityHelper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            long contexts = Arrays.stream(types).filter(Context.class::isAssignableFrom).count();
            if (!method.getName().equals(name) || types.length - contexts != call.size() - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0, next = 1; i < types.length; i++) {
                args[i] = Context.class.isAssignableFrom(types[i]) ? activity : call.getString(next++);
            }
            Object result = method.invoke(null, args);
            return method.getReturnType() == void.class ? NOTHING : result;
        }
        throw new NoSuchMethodException(name + " with " + (call.size() - 1) + " arguments");
    }

    private static String clipText(ClipboardManager clipboard) {
        ClipData clip = clipboard.getPrimaryClip();
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }
}
