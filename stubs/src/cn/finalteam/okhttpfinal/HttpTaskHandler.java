package cn.finalteam.okhttpfinal;

import okhttp3.Call;

/**
 * Stand-in for okhttpfinal's HttpTaskHandler (okhttpfinal is not served on Maven Central): cancels
 * the requests a screen sent, found by the key its RequestParams carried.
 */
public class HttpTaskHandler {
    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    public void removeTask(String key) {
        for (Call call : HttpRequest.CLIENT.dispatcher().queuedCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : HttpRequest.CLIENT.dispatcher().runningCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
