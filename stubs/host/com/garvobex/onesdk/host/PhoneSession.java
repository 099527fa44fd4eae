package com.garvobex.onesdk.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.PromotionWebListener;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the phone stand-in: the app's process under Robolectric. It launches the activity, then
 * reads commands (tap, type, back, wait, call, start, quit) and prints the screen after each: the
 * activity's and the top dialog's texts, [buttons], fields, the last toast, and the activities and
 * URLs the app started. App activities are started as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class PhoneSession {
    static final String ARGS_PROPERTY = "phone.args";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    /** The system's permission dialog while it is open (answered with tap Allow / tap Deny). */
    private ShadowActivity.PermissionsRequest permissionRequest;
    private Intent permissionIntent;

    @Test
    public void run() throws Exception {
        String joined = System.getProperty(ARGS_PROPERTY, "");
        String activity = "GameActvity";
        // a phone's shared storage is mounted (the SDK keeps its log and data folders there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the permissions the manifest asks for are granted at install (the app asks only normal ones)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<String> extras = new ArrayList<>();
        for (String arg : joined.isEmpty() ? new String[0] : joined.split("\u0001")) {
            if (arg.startsWith("+")) {
                extras.add(arg.substring(1));
            } else if (arg.contains("=")) {
                MetaData.apply(RuntimeEnvironment.getApplication(), arg);
            } else {
                activity = arg;
            }
        }
        start(activity, extras);
        settle();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                watchGameListener();
                execute(line);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle();
            printScreen();
        }
    }

    private void execute(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                tap(arg);
                break;
            case "type":
                String[] field = arg.split(" ", 2);
                EditText edit = findField(field[0]);
                if (edit == null) {
                    System.out.println("no field " + field[0]);
                } else {
                    edit.setText(field.length > 1 ? field[1] : "");
                }
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    stack.peek().get().onBackPressed();
                }
                break;
            case "wait":
                for (int i = 0; i < 40; i++) {
                    settle();
                    Thread.sleep(50);
                }
                break;
            case "call":
                call(arg);
                break;
            case "server":
                // "server down": the backend stand-in stops answering (no connection)
                ((Runnable) System.getProperties().get(Phone.STOP_PROPERTY)).run();
                break;
            case "link":
                // the user follows a link in the shown page; the page's WebViewClient decides first
                WebView web = findWebView(stack.peek().get().getWindow().getDecorView());
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                    web.loadUrl(arg);
                }
                break;
            case "cleardata":
                // as Settings > Apps > Clear storage: the app's screens end, its preferences are
                // deleted, then the user starts it again from the launcher (Robolectric keeps the one
                // process, so the SDK's objects stay; the login reads the cleared identity again)
                String launcher = stack.peekLast().get().getClass().getName();
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    shown.dismiss();
                }
                String[] prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").list();
                for (String file : prefs == null ? new String[0] : prefs) {
                    RuntimeEnvironment.getApplication().deleteSharedPreferences(file.replace(".xml", ""));
                }
                start(launcher, new ArrayList<>());
                break;
            case "start":
                String[] startArgs = arg.split(" ");
                List<String> extras = new ArrayList<>();
                for (int i = 1; i < startArgs.length; i++) {
                    extras.add(startArgs[i]);
                }
                start(startArgs[0], extras);
                break;
            default:
                System.out.println("commands: tap <text>, type <field> <text>, back, wait, call <method> [arg], call <Class.method> [args], link <url>, cleardata, start <activity> [extra=value ...], server down, quit");
        }
    }

    /** Prints the codes the SDK hands the game's onPay, then passes them on to the game. */
    private void watchGameListener() throws Exception {
        Field channelField = BtOneSDKManager.class.getDeclaredField("sdkReuqest");
        Field listenerField = BtSdkBusiness.class.getDeclaredField("sdkListener");
        channelField.setAccessible(true);
        listenerField.setAccessible(true);
        Object channel = channelField.get(BtOneSDKManager.getInstance());
        Object game = channel instanceof BtSdkBusiness ? listenerField.get(channel) : null;
        if (game == null || Proxy.isProxyClass(game.getClass())) {
            return;
        }
        listenerField.set(channel, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnSDKListener.class}, (proxy, method, values) -> {
            if (method.getName().equals("onPay")) {
                System.out.println("listener: onPay(" + values[0] + ")");
            }
            return method.invoke(game, values);
        }));
    }

    /** Launches an app activity by class name or simple name, with intent extras key=value (bundle.key=value). */
    private void start(String name, List<String> extras) throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activityClass(name)));
        for (String extra : extras) {
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (key.contains(".")) {
                // bundle.key=value: a text in the Bundle extra "bundle"
                String bundleName = key.substring(0, key.indexOf('.'));
                Bundle bundle = intent.getBundleExtra(bundleName) != null ? intent.getBundleExtra(bundleName) : new Bundle();
                bundle.putString(key.substring(key.indexOf('.') + 1), value);
                intent.putExtra(bundleName, bundle);
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        launch(intent);
    }

    private String activityClass(String name) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs what is due on the main thread, starts the activities the app asked for, drops finished ones. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("started: " + component.getShortClassName());
                launch(intent);
            } else {
                System.out.println("started (outside the app): " + intent.getAction() + " " + intent.getDataString());
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    permissionRequest = shadowOf(stack.peek().get()).getLastRequestedPermission();
                    permissionIntent = intent;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            System.out.println("finished");
            if (!stack.isEmpty()) {
                stack.peek().restart().start().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void call(String arg) throws Exception {
        String[] parts = arg.split(" ", 2);
        String text = parts.length > 1 ? parts[1] : "";
        if (parts[0].contains(".")) {
            callStatic(parts[0], text);
            return;
        }
        BtOneSDKManager manager = BtOneSDKManager.getInstance();
        for (Method method : BtOneSDKManager.class.getMethods()) {
            boolean fits = method.getParameterCount() == 0 ? text.isEmpty() : method.getParameterCount() == 1
                    && (!text.isEmpty() || method.getParameterTypes()[0] == PromotionWebListener.class);
            if (!method.getName().equals(parts[0]) || !fits) {
                continue;
            }
            Object[] values = new Object[method.getParameterCount()];
            if (values.length == 1) {
                values[0] = argument(method.getParameterTypes()[0], text);
                if (values[0] instanceof AbsPermissionChecker) {
                    // a game asks through the checker, which hands a missing permission to the SDK
                    ((AbsPermissionChecker) values[0]).check(stack.peek().get());
                    return;
                }
            }
            Object result = method.invoke(manager, values);
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + result);
            }
            return;
        }
        System.out.println("no BtOneSDKManager method " + arg);
    }

    /**
     * A game's call on another SDK class: "call full.ClassName.method arg ...", one word an
     * argument (the last takes the rest; "" is an empty text, null is null, an enum by its name);
     * an instance method goes to getInstance([activity]).
     * Prints what it returns and what it logged.
     */
    private void callStatic(String name, String text) throws Exception {
        Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
        String methodName = name.substring(name.lastIndexOf('.') + 1);
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int wanted = 0;
            for (Class<?> type : types) {
                wanted += type.isAssignableFrom(Activity.class) ? 0 : 1;
            }
            String[] words = wanted == 0 ? new String[0] : text.split(" ", wanted);
            if (!method.getName().equals(methodName) || words.length != wanted || (wanted == 0) != text.isEmpty()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, w = 0; i < types.length; i++) {
                values[i] = types[i].isAssignableFrom(Activity.class) ? stack.peek().get()
                        : types[i] == byte[].class ? words[w++].getBytes(StandardCharsets.UTF_8) : argument(types[i], words[w++]);
            }
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                try {
                    target = cls.getMethod("getInstance", Activity.class).invoke(null, stack.peek().get());
                } catch (NoSuchMethodException e) {
                    target = cls.getMethod("getInstance").invoke(null);
                }
            }
            int logged = ShadowLog.getLogs().size();
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + result);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
            return;
        }
        System.out.println("no method " + name + " for " + text);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object argument(Class<?> type, String text) {
        if (text.equals("null") && !type.isPrimitive()) {
            return null;
        } else if (text.equals("\"\"") && type == String.class) {
            return "";
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, text);
        } else if (type == PlatformActionListener.class) {
            // the game's share listener (any word stands for it)
            return new PlatformActionListener() {
                public void onError(Platform platform, int action, Throwable error) {
                    System.out.println("listener: onError(" + error + ")");
                }

                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    System.out.println("listener: onComplete(" + platform.getName() + ", " + new TreeMap<>(result) + ")");
                }

                public void onCancel(Platform platform, int action) {
                    System.out.println("listener: onCancel()");
                }
            };
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == String.class) {
            return text;
        } else if (type == Args.class) {
            Args args = new Args();
            args.arg1 = (String) argument(String.class, text);
            return args;
        } else if (type == PromotionWebListener.class) {
            return (PromotionWebListener) () -> System.out.println("listener: actionClose()");
        } else if (type == AbsPermissionChecker.class) {
            return new AbsPermissionChecker(text) {
                @Override
                public void checkCall(boolean has) {
                    System.out.println("checker: checkCall(" + has + ")");
                }
            };
        } else if (type == SDKPaymentInfo.class) {
            // text: ticket [money]
            String[] values = text.split(" ");
            SDKPaymentInfo info = new SDKPaymentInfo();
            info.setGoodsId("test_goodID_1234");
            info.setProductName("黄金右脚");
            info.setRoleId("2601");
            info.setMoney(values.length > 1 ? Integer.parseInt(values[1]) : 1);
            Args args = new Args();
            args.arg1 = values[0];
            info.setArgs(args);
            return info;
        } else if (type == GameRoleInfo.class) {
            GameRoleInfo role = new GameRoleInfo();
            role.setRoleName("阿仙奴");
            role.setRoleId("3001");
            role.setServerName("英超");
            role.setServerId("1");
            role.setRoleLevel(Integer.parseInt(text));
            return role;
        }
        throw new IllegalArgumentException("can't pass " + type.getSimpleName());
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && onTop(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A dialog of an activity that is not on top is behind the top activity's window. */
    private boolean onTop(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || stack.isEmpty() || context == stack.peek().get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(stack.peek().get().getWindow().getDecorView());
        }
        return roots;
    }

    private void tap(String text) {
        if (permissionRequest != null && (text.equals("Allow") || text.equals("Deny"))) {
            String[] names = permissionRequest.requestedPermissions;
            int[] results = new int[names.length];
            if (text.equals("Allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            }
            Arrays.fill(results, text.equals("Allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            permissionRequest = null;
            // the system's answer comes back as the activity result of its dialog
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(stack.peek().get()).receiveResult(permissionIntent, Activity.RESULT_OK, answer);
            return;
        }
        for (boolean exact : new boolean[]{true, false}) {
            for (View root : roots()) {
                if (tapIn(root, text, exact)) {
                    return;
                }
            }
        }
        System.out.println("nothing to tap: " + text);
    }

    private boolean tapIn(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (matches(String.valueOf(adapter.getItem(i)), text, exact)) {
                    list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (matches(label(view), text, exact)) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : view).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapIn(group.getChildAt(i), text, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String label, String text, boolean exact) {
        return label != null && !label.isEmpty() && (exact ? label.equals(text) : label.contains(text));
    }

    private static String label(View view) {
        if (view instanceof TextView && !(view instanceof EditText)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            return view.getContentDescription().toString();
        }
        return null;
    }

    private EditText findField(String name) {
        for (View root : roots()) {
            EditText edit = findField(root, name);
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    private EditText findField(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            boolean named = name.equals(edit.getTag()) || (edit.getHint() != null && name.equals(edit.getHint().toString()));
            // a field with neither tag nor hint is named by the text it shows
            boolean nameless = edit.getTag() == null && edit.getHint() == null && name.equals(edit.getText().toString());
            return named || nameless ? edit : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText edit = findField(group.getChildAt(i), name);
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    private WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private void printScreen() {
        if (stack.isEmpty()) {
            System.out.println("== (no activity) ==");
        } else {
            Activity activity = stack.peek().get();
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("-- dialog " + dialog.getClass().getSimpleName() + " --");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (permissionRequest != null) {
            System.out.println("-- permission request " + String.join(", ", permissionRequest.requestedPermissions) + " --");
            System.out.println("  [Allow]");
            System.out.println("  [Deny]");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "web: " + ((WebView) view).getUrl());
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            Object name = edit.getTag() != null ? edit.getTag() : edit.getHint();
            System.out.println(indent + "field " + (name == null ? "(no name)" : name) + ": \"" + edit.getText() + "\"" + (edit.isEnabled() ? "" : " (locked)"));
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "[" + adapter.getItem(i) + "]");
            }
        } else if (view instanceof TextView || (view instanceof ImageView && view.isClickable())) {
            String label = label(view);
            if (label != null && !label.isEmpty()) {
                String shown = label.replace("\n", " / ");
                System.out.println(indent + (view.isClickable() ? "[" + shown + "]" : shown));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
