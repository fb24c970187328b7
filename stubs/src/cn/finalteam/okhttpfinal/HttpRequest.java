package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for okhttpfinal's HttpRequest (okhttpfinal is not served on Maven Central), on okhttp3:
 * posts the params as a form (multipart when a file is among them), asynchronously, over one shared
 * OkHttpClient, and hands the reply to the callback on the main thread.
 */
public class HttpRequest {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    public <T> void post(String url, RequestParams params, final BaseHttpRequestCallback<T> callback) {
        RequestBody body;
        if (params.files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.fields.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.fields.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.files.entrySet()) {
                File file = e.getValue();
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file));
            }
            body = multipart.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(body).tag(params.httpTaskKey);
        for (Map.Entry<String, String> e : params.headers.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(1003, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);   // a reply cut off while read: a network error too
                    return;
                }
                if (!response.isSuccessful()) {
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response.code(), response.message());
                        }
                    });
                    return;
                }
                T value = null;
                String error = null;
                try {
                    value = callback.type == String.class ? (T) text : (T) GSON.fromJson(text, callback.type);
                } catch (RuntimeException e) {
                    error = "Data parse exception: " + e.getMessage();
                }
                final T result = value;
                final String parseError = error != null ? error : value == null ? "response empty" : null;
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response, text, response.headers());
                        if (parseError == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(1002, parseError);
                        }
                    }
                });
            }
        });
    }

    /** Runs the step on the main thread unless the call has been cancelled meanwhile. */
    private static void deliver(final Call call, final Runnable step) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    step.run();
                }
            }
        });
    }
}
