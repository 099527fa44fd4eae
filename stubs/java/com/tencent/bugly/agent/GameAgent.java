/**
 * Stand-in for Bugly's game agent (not served by any registry): hands game log lines on to the
 * crash-report package's BuglyLog at the matching level.
 */
package com.tencent.bugly.agent;

import com.tencent.bugly.crashreport.BuglyLog;

public class GameAgent {

    /**
     * @param level 0 verbose, 1 debug, 2 info, 3 warning, anything else error
     */
    public static void setLog(int level, String tag, String log) {
        switch (level) {
            case 0:
                BuglyLog.v(tag, log);
                break;
            case 1:
                BuglyLog.d(tag, log);
                break;
            case 2:
                BuglyLog.i(tag, log);
                break;
            case 3:
                BuglyLog.w(tag, log);
                break;
            default:
                BuglyLog.e(tag, log);
                break;
        }
    }
}
