/*
 * Builds a GET URL from a map of query parameters, fetches it with HttpURLConnection and returns
 * the body as a string, decompressing it when the server answers with gzip. The two-argument
 * overload always requests gzip and turns any exception into an empty string. Both the built URL
 * and the response text are logged through LogTool.
 */
package org.cocos2dx.javascript.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Http get method
 */
public class HttpUtil {

    /**
     * Used only as the connect timeout, in milliseconds: 200000 ms is 200 seconds.
     */
    public final static int DEFAULT_TIMEOUT = 200000;

    public static String GetJson(String url, HashMap<String, String> map) {
        String responseStr = "";
        try {
            responseStr = GetJson(url, true, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    public static String GetJson(String url, boolean isEnableGZIP, HashMap<String, String> map) {
        String responseStr = "";

        HttpURLConnection conn = null;
        BufferedInputStream bufferedInputStream = null;
        StringBuilder responseBuilder = new StringBuilder();

        try {
            // The "?" is appended even when the map is empty, and each encoded pair then ends with
            // "&".
            StringBuilder urlBuilder = new StringBuilder(url + "?");
            for (String key : map.keySet()) {
                try {
                    // A pair whose encoding throws is skipped; URLEncoder turns a space into "+",
                    // so {q="a b"} adds "q=a+b&".
                    urlBuilder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(map.get(key), "UTF-8")).append('&');
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Removes the last character: the trailing "&", or the lone "?" when the map is empty,
            // so {a="1"} gives "base?a=1".
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            URL generatedUrl = new URL(urlBuilder.toString());
            LogTool.e("-------", generatedUrl.toString());
            conn = (HttpURLConnection) generatedUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            if (isEnableGZIP) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            // Any status other than 200 leaves responseStr empty and reads no body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String encoding = conn.getContentEncoding();
                boolean isUnGziped = false;

                // The gzip choice follows the Content-Encoding header in the response, not the
                // isEnableGZIP flag.
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    isUnGziped = true;
                }
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader;
                if (isUnGziped) {
                    // decompress gzip-encoded response
                    bufferedInputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
                    // This branch decodes with the platform default charset, while the plain
                    // branch below uses UTF-8.
                    bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                } else {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                }

                char[] buffer = new char[1024];
                int len;
                while (-1 != (len = bufferedReader.read(buffer))) {
                    responseBuilder.append(new String(buffer, 0, len));
                }
                responseStr = responseBuilder.toString();
                bufferedReader.close();
                inputStream.close();
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        LogTool.e("-------", responseStr);
        return responseStr;
    }
}
