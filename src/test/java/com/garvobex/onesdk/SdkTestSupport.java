package com.garvobex.onesdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.vse.dialog.VseReadPolicyDialog;
import com.jalsania.datasdk.util.ResourceUtil;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh SDK state and backend stand-in per test, waiting for network
 * answers, finding views by text, and what reaches Adjust.
 */
public final class SdkTestSupport {

    /** The events handed to Adjust.trackEvent once recordAdjustEvents ran. */
    public static final List<AdjustEvent> ADJUST_EVENTS = new ArrayList<>();

    private SdkTestSupport() {
    }

    /** Clears the SDK's singletons and starts a backend stand-in the SDK is pointed at. */
    public static BackendServer freshSdk() throws Exception {
        // Nulling each singleton makes its next getInstance build a new one, so every test starts
        // like a first launch.
        clear("com.garvobex.onesdk.frame.BtOneSDKManager", "instance");
        clear("com.garvobex.onesdk.google.GooglePayOperation", "instance");
        clear("com.garvobex.onesdk.google.OrderChecker", "instance");
        clear("com.garvobex.onesdk.google.db.OrderDbHelper", "instance");
        clear("com.garvobex.onesdk.partydata.PartyEventDataManager", "instance");
        clear("com.garvobex.onesdk.share.ShareManager", "instance");
        // Without its Application, ContextUtil.init registers its lifecycle callbacks again on the
        // new test Application.
        clear("com.jalsania.datasdk.util.ContextUtil", "application");
        clear("com.jalsania.datasdk.util.ContextUtil", "currentActivity");
        clear("com.jalsania.datasdk.thread.ThreadProxy", "instance");
        clear("com.garvobex.sdk.util.DebugUtils", "instance");
        // Both DebugUtils singletons are separate fields and are cleared one by one.
        clear("com.jalsania.datasdk.util.DebugUtils", "instance");
        clear("com.garvobex.common.BtsdkManager", "instance");
        ADJUST_EVENTS.clear();
        BackendServer backend = new BackendServer();
        // OkHttpUtil reads this property on every request, so all SDK calls go to this server. It
        // stays set for the whole process.
        System.setProperty("onesdk.server", backend.getUrl());
        return backend;
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(null, null);
    }

    /**
     * Puts a recording instance in place of Adjust's default one, as if Adjust had been started,
     * so trackEvent calls land in ADJUST_EVENTS and nothing is sent.
     */
    public static void recordAdjustEvents() throws Exception {
        // Adjust's static default instance is replaced, so trackEvent goes to the override below.
        Field instance = Adjust.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, new AdjustInstance() {
            @Override
            public void trackEvent(AdjustEvent event) {
                ADJUST_EVENTS.add(event);
            }
        });
    }

    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of about 20 ms, roughly 5 s, before the test fails.
        for (int i = 0; i < 250; i++) {
            // Runs the main-thread work posted so far, which includes answers that ThreadProxy
            // moved there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Lets pending network answers arrive when nothing visible should change. */
    public static void settle() throws InterruptedException {
        // About 0.5 s of idling, with no condition to stop early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps the demo's login button and agrees to the read policy that the first login shows. */
    public static void loginAndAgree(Activity activity) throws InterruptedException {
        // Found by the button's exact text in the demo activity's content view.
        click(activity.findViewById(android.R.id.content), "登录游戏");
        // The read policy dialog appears only after the login request returns, hence the wait.
        waitUntil(() -> topDialog() instanceof VseReadPolicyDialog);
        topDialog().findViewById(ResourceUtil.getId(activity, "vse_read_policy_agree_bt")).performClick();
    }

    /** The newest dialog that is still showing, or null. */
    public static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Robolectric keeps dismissed dialogs in the shown list, so only those still showing
            // count.
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static boolean showsText(View root, String text) {
        return findByText(root, text) != null;
    }

    /** Clicks the view showing exactly this text. */
    public static void click(View root, String text) {
        View view = findByText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        // Idles afterwards so work the click posted has run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown EditText with this tag or hint. */
    public static EditText field(View root, String tagOrHint) {
        // INVISIBLE and GONE subtrees are skipped, like in findByText.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof EditText) {
            EditText edit = (EditText) root;
            // The tag must equal the text as an object. The hint is compared as text.
            boolean named = tagOrHint.equals(edit.getTag()) || (edit.getHint() != null && tagOrHint.equals(edit.getHint().toString()));
            return named ? edit : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), tagOrHint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root whose text is exactly text, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, styling ignored. The search is depth first, so the first
        // match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }
}
