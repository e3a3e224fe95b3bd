/*
 * Writes error-level Android log entries while the constant show flag is true.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

public class LogTool {
    private static final boolean show = true;

    public static void e(String TAG, String msg){
        if(show){
            Log.e(TAG, msg);
        }
    }
}
