/*
 * Decodes a log message from UTF-8 bytes and passes it, with its type and tag, to Bugly's
 * GameAgent.
 */
package org.cocos2dx.extension;

import com.tencent.bugly.agent.GameAgent;

import java.io.UnsupportedEncodingException;

public class CocosBuglyAgent {
	public static void setLog(int logType, String stringForTag, byte[] bytesForMsg) {
		try {
			String msg = new String(bytesForMsg, "UTF-8");
			GameAgent.setLog(logType, stringForTag, msg);
		} catch (UnsupportedEncodingException e) {
			// If decoding fails, only the stack trace is printed and the message is not logged.
			e.printStackTrace();
		}
	}
}
