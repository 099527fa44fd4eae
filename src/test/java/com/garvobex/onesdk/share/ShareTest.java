/*
 * Checks sharing two ways: through the game menu's share button after login, and by calling
 * ShareManager directly with a listener that keeps the result map from onComplete. A platform is
 * chosen by finding its label in the top dialog's list and clicking that row, so a picker must be
 * showing before pick runs. The direct calls check the title, image path and text that reach each
 * platform, and that a picture share without an image shows no picker.
 */
package com.garvobex.onesdk.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from the game menu, and what ShareManager sends for each platform. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private BackendServer backend;
    /**
     * Result map from the last completed share; set to null before the image-less case so that a
     * missing callback leaves it null.
     */
    private HashMap<String, Object> shared;

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void shareFromTheGameMenuShowsThePickerAndTheResult() throws Exception {
        GameActvity activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        loginAndAgree(activity);
        click(content, "使用已有角色进入游戏");

        click(content, "分享");
        pick("QQ");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        click(content, "分享");
        // The cancel toast appears only after pending main-looper work runs, so the looper is
        // idled before the toast is read.
        topDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformRulesAndAMissingImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager manager = ShareManager.getInstance(activity);
        // A PIC share with an empty title reaches QQ with a filled-in title and the given image
        // path.
        manager.share(activity, "内容", "", "/sdcard/a.png", "http://game.example", ShareManager.ShareType.PIC, recorder());
        pick("QQ");
        assertEquals("分享图片", shared.get("title"));
        assertEquals("/sdcard/a.png", shared.get("imagePath"));

        manager.share(activity, "内容", "标题", null, "http://game.example", ShareManager.ShareType.WEB, recorder());
        // For SinaWeibo the link is appended directly to the text.
        pick("SinaWeibo");
        assertEquals("内容http://game.example", shared.get("text"));

        shared = null;
        // A PIC share with an empty image path shows no picker and never calls the listener.
        manager.share(activity, "内容", "标题", "", "http://game.example", ShareManager.ShareType.PIC, recorder());
        assertNull("no picker without an image", topDialog());
        assertNull(shared);
    }

    private void pick(String platform) {
        ListView list = ((AlertDialog) topDialog()).getListView();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // Rows are matched by their label, so the test does not depend on the order of platforms
        // in the list.
        int index = names.indexOf(platform);
        // The position is passed as both the click position and the row id.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    private PlatformActionListener recorder() {
        return new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable error) { }
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shared = result;
            }
            public void onCancel(Platform platform, int action) { }
        };
    }
}
