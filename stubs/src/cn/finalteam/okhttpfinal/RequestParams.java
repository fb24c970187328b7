package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for okhttpfinal's RequestParams (okhttpfinal is not served on Maven Central): the form
 * fields, files and headers of one request, and the key of the screen that sends it. A field added
 * again under the same name replaces the earlier value.
 */
public class RequestParams {
    final String httpTaskKey;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, File> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    public RequestParams() {
        this(null);
    }

    public RequestParams(HttpCycleContext cycleContext) {
        httpTaskKey = cycleContext == null ? null : cycleContext.getHttpTaskKey();
    }

    public void addFormDataPart(String key, String value) {
        fields.put(key, value == null ? "" : value);
    }

    public void addFormDataPart(String key, double value) {
        fields.put(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, File file) {
        files.put(key, file);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The fields as key=value pairs joined by '&', files by their path. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue().getPath());
        }
        return sb.toString();
    }
}
