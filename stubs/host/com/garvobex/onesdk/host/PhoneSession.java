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

import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.PromotionWebListener;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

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

    @Test
    public void run() throws Exception {
        String joined = System.getProperty(ARGS_PROPERTY, "");
        String activity = "GameActvity";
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
            case "link":
                // the user follows a link in the shown page; the page's WebViewClient decides first
                WebView web = findWebView(stack.peek().get().getWindow().getDecorView());
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                    web.loadUrl(arg);
                }
                break;
            case "offline":
                // the phone loses its network: the backend stand-in stops answering
                ((Runnable) System.getProperties().get(Phone.OFFLINE)).run();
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
                System.out.println("commands: tap <text>, type <field> <text>, back, wait, call <method> [arg], link <url>, cleardata, offline, start <activity> [extra=value ...], quit");
        }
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

    private Object argument(Class<?> type, String text) {
        if (text.equals("null") && !type.isPrimitive()) {
            return null;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == String.class) {
            return text;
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
            return named ? edit : null;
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
