/*
 * Sends blocking HTTP GET and POST requests with UTF-8 form-encoded parameters and returns the
 * response body as a string. It also loads remote images in the background and hands them to an
 * ImageView or a callback. GetJson builds a query string and asks for gzip, but inflates the body
 * only when the server reports gzip encoding; httpPost writes the same key=value format into the
 * request body. Failures do not throw: the string methods return "" or a short status message, and
 * the image loaders deliver results through Activity.runOnUiThread.
 */
package org.cocos2dx.javascript.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class WHttpUtil {
    public static final int NET_CODE_SUCCESS = 1;

    /**
     * Sixty seconds in milliseconds, used as the connect timeout by both GetJson and httpPost.
     */
    public static final int DEFAULT_TIMEOUT = 1000 * 60;

    /**
     * Public entry that always requests gzip. The catch keeps the result a string, although the
     * inner method already turns its own errors into "".
     */
    public static String GetJson(String url,HashMap<String, String> params) {
        try{
            return GetJson(url, true, params);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns the body of a 200 response, or "" for any other status or any exception, including a
     * null params map, which fails when its keys are read inside the try.
     */
    private static String GetJson(String url, boolean isGzip, HashMap<String, String> params){
        BufferedReader reader = null;
        String result = "";
        StringBuilder sbf = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        BufferedInputStream bis = null;
        try {
            // Keys are appended as given and values URL-encoded as UTF-8, in HashMap iteration
            // order, which is unspecified.
            StringBuilder data = new StringBuilder(url + "?");
            for (String key: params.keySet()) {
                data.append(key);
                data.append('=');
                data.append(URLEncoder.encode(params.get(key), "UTF-8"));
                data.append('&');
            }
            // Removes the last character, which is the trailing '&', or the '?' when params is
            // empty. So {"a":"1","b":"x y"} gives url?a=1&b=x+y in map order, and an empty map
            // leaves url unchanged.
            data.deleteCharAt(data.length() - 1);
            URL u = new URL(data.toString());
            httpURLConnection = (HttpURLConnection) u.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            if(isGzip) {
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            }
            httpURLConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            int code = httpURLConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK){
                 // The server may ignore the gzip request, so the body is inflated only when
                 // Content-Encoding, compared in lower case, actually names gzip.
                 String encoding = httpURLConnection.getContentEncoding();
                 boolean gzip = encoding != null && encoding.toLowerCase().contains("gzip");
                 in = httpURLConnection.getInputStream();
                 if(gzip){
                     bis = new BufferedInputStream(new GZIPInputStream(in));
                     reader = new BufferedReader(new InputStreamReader(bis));
                 }else{
                     reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                 }
                char[] buf = new char[1024];
                 int len = 0;
                // Reads in 1024-char chunks until end of stream, appending only len chars each
                // time because the last read can fill the buffer partially.
                while ((len = (reader.read(buf))) != -1) {
                    sbf.append(new String(buf, 0, len));
                }
                result = sbf.toString();
                reader.close();
                in.close();
                if(null != bis){
                    bis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Disconnecting in finally releases the connection whether the body was read, the
            // status was not 200, or an exception was caught.
            if(httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Posts map as a form body and returns the response text. A non-200 status gives a fixed
     * message ending in the code, socket and connect-timeout errors give a fixed timeout message,
     * and any other exception gives "".
     */
    public static String httpPost(String url, Map<String, String> map) {
        String result = "";
        BufferedReader reader = null;
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        try {
            URL murl = new URL(url);
            connection = (HttpURLConnection) murl.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setConnectTimeout(DEFAULT_TIMEOUT);

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("connection", "Keep-Alive");

            connection.connect();

            /**
             * 使用OutputStream向HttpURLConnection对象写入数据
             */
            dos = new DataOutputStream(connection.getOutputStream());

            // The body is the UTF-8 bytes of getPostString, so a null or empty map sends an empty
            // body.
            dos.write(getPostString(map).getBytes("UTF-8"));
            dos.flush();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String encoding = connection.getContentEncoding();
                boolean gzip = encoding != null && encoding.toLowerCase().contains("gzip");
                InputStream input = connection.getInputStream();
                if(gzip){
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new GZIPInputStream(input))));
                }else{
                    reader = new BufferedReader(new InputStreamReader(input));
                }
                String current;
                // readLine strips line terminators, so a multi-line response comes back with its
                // lines joined and no separators.
                while ((current = reader.readLine()) != null) {
                    result += current;
                }
            } else {
                // Returning here still runs the finally block, which disconnects and closes the
                // writer.
                return "连接失败 responseCode = "+code;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed URL or any other non-socket exception falls through to "".
            return e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException ? "连接超时" : "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds key=value pairs joined by '&', with values URL-encoded as UTF-8. A null or empty map
     * gives "".
     */
    private static String getPostString(Map<String, String> map) throws UnsupportedEncodingException {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder data = new StringBuilder();
        for (String key : map.keySet()) {
            data.append(key);
            data.append('=');
            data.append(URLEncoder.encode(map.get(key), "UTF-8"));
            data.append('&');
        }
        // Drops the trailing '&'. For {"k":"a&b"} the value encodes to a%26b, giving k=a%26b&,
        // then k=a%26b.
        data.deleteCharAt(data.length() - 1);
        return data.toString();
    }

    /**
     * 根本Url加载图片
     */
    public static void loadImage(final Activity activity, final ImageView imageView, final String url) {
        // Each call starts its own thread for the network work, and only the setImageBitmap call
        // is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    connection.setRequestMethod("GET");
                    // Ten-second connect timeout, shorter than the DEFAULT_TIMEOUT used by the
                    // string requests.
                    connection.setConnectTimeout(10000);
                    int responseCode = connection.getResponseCode();
                    // A non-200 status or an IOException leaves the view as it was, with no report
                    // to the caller.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, and then
                        // setImageBitmap(null) clears the view.
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 更新UI
                                imageView.setImageBitmap(bitmap);
                            }
                        });

                        // The stream is closed after the UI update is posted. The bitmap was fully
                        // decoded before that, so the posted runnable never reads from the stream.
                        is.close();
                    }

                } catch (IOException e) {
                }

            }
        }).start();
    }

    /**
     * 根本Url加载图片
     */
    public static void loadImage(final Activity activity, final String url, final LoadImageCallback callback) {
        // The callback runs on the UI thread, with null on a non-200 status or an IOException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        // Even with a 200 status the callback can receive null, since decodeStream
                        // returns null for undecodable data.
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 更新UI
                                if (callback != null) {
                                    callback.onBitmap(bitmap);
                                }
                            }
                        });

                        is.close();
                    } else if (callback != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onBitmap(null);
                            }
                        });
                    }

                } catch (IOException e) {
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onBitmap(null);
                            }
                        });
                    }
                }

            }
        }).start();
    }

    /**
     * Receives the decoded bitmap, or null when loading or decoding failed, always on the UI
     * thread.
     */
    public interface LoadImageCallback {
        void onBitmap(Bitmap bitmap);
    }
}
