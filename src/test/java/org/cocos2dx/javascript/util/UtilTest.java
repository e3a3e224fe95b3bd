/*
 * Covers CommandUtil's shell execution and property lookup, and LogTool's logging.
 */
package org.cocos2dx.javascript.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void execReadsLongOutputWhileOtherStreamFills() throws InterruptedException {
        AtomicReference<String> out = new AtomicReference<>();
        // After a pause, the command writes 20000 lines to stdout (one echo plus 19999 from yes),
        // then 70000 spaces to stderr. exec must drain both streams, and only stdout may come
        // back.
        Thread thread = new Thread(() -> out.set(CommandUtil.getSingleInstance()
                .exec("echo 中文; sleep 1; yes 中文 | head -n 19999; head -c 70000 /dev/zero | tr '\\0' ' ' >&2")));
        thread.setDaemon(true);
        thread.start();
        // A 30-second limit: if exec hangs, out stays null and the assertion fails.
        thread.join(30000);
        assertEquals("中文\n".repeat(20000), out.get());
    }

    @Test
    public void getPropertyReadsBuildPropertiesOnly() {
        assertEquals("35", CommandUtil.getSingleInstance().getProperty("ro.build.version.sdk"));
        String unknown = CommandUtil.getSingleInstance().getProperty("no.such.property");
        // An unknown property may give either null or an empty string.
        assertTrue(unknown == null || unknown.isEmpty());
    }

    @Test
    public void logToolLogsAtErrorLevel() {
        LogTool.e("tag", "message");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("tag").get(0);
        // Error level is required, not just the tag and text.
        assertEquals(Log.ERROR, item.type);
        assertEquals("message", item.msg);
    }
}
