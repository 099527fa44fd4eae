package com.ralrevik;

public final class R {

    public static final class dimen {
        public static final int thrdcall_btn_margin=2131099791;
        public static final int thrdcall_titlebar_height=2131099792;
    }

    public static final class drawable {
        public static final int com_tencent_msdk_webview_btn_bg=2131165329;
        public static final int com_tencent_msdk_webview_close=2131165330;
        public static final int com_tencent_msdk_webview_left=2131165331;
        public static final int com_tencent_msdk_webview_left_unclickable=2131165332;
        public static final int com_tencent_msdk_webview_more=2131165333;
        public static final int com_tencent_msdk_webview_qqbrowser=2131165334;
        public static final int com_tencent_msdk_webview_refresh=2131165335;
        public static final int com_tencent_msdk_webview_right=2131165336;
        public static final int com_tencent_msdk_webview_right_unclickable=2131165337;
        public static final int com_tencent_msdk_webview_stop=2131165338;
    }

    public static final class id {
        public static final int bterrormsg=2131230773;
        public static final int btfooterbar=2131230774;
        public static final int forward=2131230833;
        public static final int forward_Unclickable=2131230834;
        public static final int land_layout_more=2131230864;
        public static final int left_back=2131230866;
        public static final int left_back_unclickable=2131230867;
        public static final int openout=2131230920;
        public static final int refresh=2131230938;
        public static final int return_app=2131230939;
        public static final int webview=2131231083;
    }

    public static final class color {
        public static final int colorAccent=2131034162;
        public static final int colorPrimary=2131034163;
        public static final int colorPrimaryDark=2131034164;
        public static final int thrdcall_btn_normal=2131034233;
        public static final int thrdcall_btn_pressed=2131034234;
        public static final int thrdcall_toolbar_invisible=2131034235;
        public static final int thrdcall_toolbar_visible=2131034236;
    }

    public static final class layout {
        public static final int browser_webview_layout=2131427357;
    }

    public static final class string {
        public static final int app_name=2131623968;
    }

    public static final class style {
        public static final int AppTheme=2131689477;
    }
}
