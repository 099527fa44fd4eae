package com.jalsania.datasdk.http;

/**
 * The outcome of a JSON request, delivered on the main thread.
 */
public interface OkHttpCallBack<T> {
    void onFailure();

    /**
     * OkHttpUtil passes null here when the answer body does not parse.
     */
    void onResponse(T response);
}
