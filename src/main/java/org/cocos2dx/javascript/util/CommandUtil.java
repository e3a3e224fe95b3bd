package org.cocos2dx.javascript.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Singleton with a private constructor, so the only instance comes from getSingleInstance.
 */
public class CommandUtil {
    private CommandUtil(){}

    public static final CommandUtil getSingleInstance(){
        return SingletonHolder.instance;
    }

    public String getProperty(String key)
    {
        String value = null;
        try {
            // Read through reflection; any failure, or a null result, returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object result = get.invoke(null, key);
            if(result != null){
                value = (String) result;
            }
        } catch (Throwable e) {
            // property unavailable, fall back to null
        }
        return value;
    }

    /**
     * Loaded on the first getSingleInstance call; JVM class initialization creates exactly one
     * instance, even across threads.
     */
    private static class SingletonHolder {
        private static final CommandUtil instance = new CommandUtil();
    }

    public String exec(String command) {
        Process p = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        String result = null;
        try {
            // The command goes to the shell's stdin rather than being passed as an argument. Its
            // standard error goes to this process's, so it cannot fill an unread pipe.
            p = new ProcessBuilder("sh").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            outputStream = new BufferedOutputStream(p.getOutputStream());
            inputStream = new BufferedInputStream(p.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            // Closing stdin gives the shell end of input, so it exits and waitFor can return.
            outputStream.close();
            // Any exception here or above leaves result null. Output is read before waitFor, so
            // the shell never blocks on a full pipe.
            result = CommandUtil.getStrFromBufferInputSteam(inputStream);
            p.waitFor();
        } catch (Exception e) {
            // command failed, result stays null
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    private static String getStrFromBufferInputSteam(BufferedInputStream in){
        if(null == in){
            return "";
        }
        // Reads to the end of the stream, then decodes all bytes at once with the platform default
        // charset, so no character is split between reads.
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            int count;
            do {
                count = in.read(buffer);
                if (count > 0) {
                    result.write(buffer, 0, count);
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
