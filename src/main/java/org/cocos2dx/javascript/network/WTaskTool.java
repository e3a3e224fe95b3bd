/*
 * Runs WHttpUtil GET requests as AsyncTasks and reports the outcome to a RequestCallback on the UI
 * thread. get picks the executor, and GetRequest performs the blocking GetJson in doInBackground.
 * onPostExecute passes the body string, or "" on failure, to onGot, while a cancelled task reports
 * through onCancel instead.
 */
package org.cocos2dx.javascript.network;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class WTaskTool {
    public static final String URL_BASE_AD = "https://ad-service.example/api";
    public static final String URL_USER_LOG_AD = "https://app-server.example/api/saveUserLog";
    public static final String URL_BASE_SERVER = "https://app-server.example/api/";
    /**
     * Joins the ad service base with the channel-config path.
     */
    public static final String URL_GET_AD_CONFIG = URL_BASE_AD + "/v2/advertising/get-by-channel";

    public static final int SUCCESS = 1;

    public interface RequestCallback{
        void onProgress(Integer progess);
        void onGot(String res);
        void onCancel(String reason);
    }

    public static void get(String url,final HashMap<String, String> params, RequestCallback requestCallback){
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor.
        // Each call therefore gets a new cached thread pool so that requests can run in parallel.
        // Older versions just call execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetRequest(params,requestCallback,url)
                    .executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            new GetRequest(params,requestCallback,url).execute();
        }
    }

    public static class GetRequest extends AsyncTask<Void,Integer,String> {

        private RequestCallback callback;
        private HashMap<String, String> params;
        private String url;

        public GetRequest(HashMap<String, String> params, RequestCallback call, String url){
            this.params = params;
            this.callback = call;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... arg) {
            // A null params map is replaced with an empty one, so the request goes to url with no
            // query string instead of failing.
            return params == null ? WHttpUtil.GetJson(url,new HashMap<String, String>()) : WHttpUtil.GetJson(url,params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            if(callback != null){
                // Runs on the UI thread with the body of a 200 response, or "" for any failure.
                callback.onGot(o);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            if(callback != null){
                callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onCancelled(String o) {
            super.onCancelled(o);
            if(callback != null){
                // o is the value doInBackground returned, passed on as the cancel reason.
                callback.onCancel(o);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(callback != null){
                callback.onCancel(null);
            }
        }
    }
}
