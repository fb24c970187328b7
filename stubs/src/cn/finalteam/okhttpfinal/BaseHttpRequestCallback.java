package cn.finalteam.okhttpfinal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Stand-in for okhttpfinal's BaseHttpRequestCallback (okhttpfinal is not served on Maven Central).
 * The reply body is read into the type argument T of the subclass (the body itself when T is
 * String); HttpRequest calls these methods on the main thread.
 */
public class BaseHttpRequestCallback<T> {
    final Type type;

    public BaseHttpRequestCallback() {
        Type superclass = getClass().getGenericSuperclass();
        type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    /** Called with every successful HTTP reply, before onSuccess. */
    public void onResponse(Response httpResponse, String response, Headers headers) {
    }

    protected void onSuccess(T t) {
    }

    /** Network errors, HTTP error statuses and unreadable replies. */
    public void onFailure(int errorCode, String msg) {
    }
}
