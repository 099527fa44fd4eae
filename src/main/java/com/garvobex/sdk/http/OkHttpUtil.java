/*
 * Builds one OkHttpClient whose interceptor can redirect every request, and posts JSON through it.
 * postJsonDataAsyn enqueues the call, reads the answer on OkHttp's worker thread and parses it
 * with the shared Gson. Every outcome, success or failure, is handed to ThreadProxy, so the
 * callback runs on the main thread. The singleton is created lazily under the class lock, so all
 * callers share the same client and Gson.
 */
package com.garvobex.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.jalsania.datasdk.http.OkHttpCallBack;
import com.jalsania.datasdk.thread.ThreadProxy;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP client and one Gson for the SDK's JSON requests. When the Java system property
 * "onesdk.server" holds an address, every request keeps its path and query but goes to that
 * scheme, host and port.
 */
public class OkHttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpUtil instance;
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private OkHttpUtil() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The property is read on every request, so setting or clearing it affects the
                // next call without rebuilding the client. A request for /user/login?x=1 keeps
                // that path and query and takes only the scheme, host and port from the property.
                String server = System.getProperty("onesdk.server");
                if (TextUtils.isEmpty(server)) {
                    return chain.proceed(request);
                }
                HttpUrl to = HttpUrl.get(server);
                HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }

    /**
     * The context is not read; synchronized so that two first calls cannot build two clients.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Posts the JSON text; the answer body is parsed into clazz and handed to the callback on the
     * main thread. A transport error or a non-2xx answer is onFailure; an unparsable body is
     * onResponse(null).
     */
    public <T> void postJsonDataAsyn(String url, String json, final OkHttpCallBack callBack, final Class<T> clazz) {
        // A null json is sent as an empty body.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json == null ? "" : json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BtsdkLog.d("postJsonDataAsyn onFailure " + e.getMessage());
                failure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body of a non-2xx answer is never read, so it is closed here before failure
                // is reported.
                if (!response.isSuccessful()) {
                    response.close();
                    failure();
                    return;
                }
                String body;
                try {
                    // string() reads the whole body and closes it; a read error takes the same
                    // path as a transport failure.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                BtsdkLog.d("postJsonDataAsyn response " + body);
                T data = null;
                try {
                    // Gson gives null for an empty body and throws on malformed JSON; both end as
                    // onResponse(null), so callers must handle null.
                    data = gson.fromJson(body, clazz);
                } catch (Exception e) {
                    BtsdkLog.e("postJsonDataAsyn parse " + e.getMessage());
                }
                final T result = data;
                ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(result);
                    }
                });
            }

            private void failure() {
                ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure();
                    }
                });
            }
        });
    }
}
