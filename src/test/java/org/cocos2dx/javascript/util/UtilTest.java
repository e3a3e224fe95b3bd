package org.cocos2dx.javascript.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void execReturnsShellOutput() {
        assertEquals("hello\n", CommandUtil.getSingleInstance().exec("echo hello"));
    }

    @Test
    public void getPropertyReadsBuildPropertiesOnly() {
        assertEquals("35", CommandUtil.getSingleInstance().getProperty("ro.build.version.sdk"));
        String unknown = CommandUtil.getSingleInstance().getProperty("no.such.property");
        assertTrue(unknown == null || unknown.isEmpty());
    }

    @Test
    public void logToolLogsAtErrorLevel() {
        LogTool.e("tag", "message");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("tag").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("message", item.msg);
    }
}
