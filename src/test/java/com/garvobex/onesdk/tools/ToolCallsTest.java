package com.garvobex.onesdk.tools;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.adjust.sdk.AdjustEvent;
import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.partydata.PartyEventDataManager;
import com.jalsania.datasdk.util.BtFileUtil;
import com.jalsania.util.DisplayUtil;
import com.tencent.bugly.crashreport.BuglyLog;

import org.cocos2dx.extension.CocosBuglyAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's calls on the SDK's helper classes: Bugly log, Adjust purchase, message box, files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolCallsTest.RecordingBuglyLog.class)
public class ToolCallsTest {

    /** Records what reaches Bugly's log (Bugly itself is never started here). */
    @Implements(BuglyLog.class)
    public static class RecordingBuglyLog {
        static final List<String> LINES = new ArrayList<>();

        @Implementation
        protected static void d(String tag, String msg) {
            LINES.add(tag + ": " + msg);
        }
    }

    @Test
    public void buglyLogAndPurchaseTracking() throws Exception {
        CocosBuglyAgent.setLog(1, "cocos", "关卡 3".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("cocos: 关卡 3"), RecordingBuglyLog.LINES);

        SdkTestSupport.recordAdjustEvents();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PartyEventDataManager data = PartyEventDataManager.getInstance(activity);
        data.trackPurchase("1200", "100", null);
        data.trackPurchase("1200", "100", new Args());
        assertTrue("no token, nothing sent", SdkTestSupport.ADJUST_EVENTS.isEmpty());
        Args args = new Args();
        args.arg1 = "abc123";
        data.trackPurchase("1200", "100", args);
        AdjustEvent event = SdkTestSupport.ADJUST_EVENTS.get(0);
        assertEquals("abc123", SdkTestSupport.field(event, "eventToken"));
        assertEquals(1200.0, SdkTestSupport.field(event, "revenue"));
        assertEquals("JPY", SdkTestSupport.field(event, "currency"));
    }

    @Test
    public void messageBoxAndFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayUtil.showMessage(activity, "提示", "网络错误");
        assertEquals("网络错误", ((TextView) topDialog().findViewById(android.R.id.message)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.garvobex.sdk.util.BtFileUtil.init(activity);
        File log = new File(BtFileUtil.getLogFile());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BtData/jp.co.ralbevel.android.abyss/Debug/debug.txt"),
                log);
        Files.write(log.toPath(), "a=b\nlevel=3=x\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(Map.of("a", "b", "level", "3=x"), BtFileUtil.readFile(log.getPath()));
        Files.write(log.toPath(), "a=b\nno pair\n".getBytes(StandardCharsets.UTF_8));
        assertNull("a line without =", BtFileUtil.readFile(log.getPath()));
        assertTrue(BtFileUtil.makedirInGamedir("cache").isDirectory());
        File made = BtFileUtil.makeFileInGamedir("save.txt");
        assertTrue(made.isFile());
        assertEquals("an existing file is handed back", made, BtFileUtil.makeFileInGamedir("save.txt"));
    }
}
