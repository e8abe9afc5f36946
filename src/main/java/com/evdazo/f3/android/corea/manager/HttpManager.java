/*
 * Sends POST requests asynchronously through one shared OkHttp client and passes each outcome to a
 * ResultCallback on the main thread. A body can be a JSON string or raw bytes. The callback's type
 * argument, captured when the callback is constructed, tells Gson what to parse the reply into.
 * Error statuses, parse failures and network failures all end in onError, and each request carries
 * a tag that cancelTag uses to abort unfinished calls.
 */
package com.evdazo.f3.android.corea.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基于OkHttp的异步post请求, 结果用Gson解析后在主线程回调
 * */
public class HttpManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * Every request uses this one client, so cancelTag reaches calls from all callers that share a
     * tag.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private static final Gson mGson = new Gson();

    /**
     * OkHttp runs its callbacks on its own threads, so results are posted to this main-looper
     * handler before any UI code sees them.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void postAsync(String url, String json, ResultCallback callback, Object tag) {
        post(url, RequestBody.create(JSON, json), callback, tag);
    }

    public static void postAsync(String url, byte[] data, ResultCallback callback, Object tag) {
        post(url, RequestBody.create(STREAM, data), callback, tag);
    }

    /**
     * 取消该tag下所有未完成的请求
     */
    public static void cancelTag(Object tag) {
        // A cancelled call still reaches onError on the main thread through onFailure, as
        // McNetControllerTest's destroyAllTaskCancelsPendingCall expects.
        mClient.cancel(tag);
    }

    private static void post(String url, RequestBody body, final ResultCallback callback, Object tag) {
        Request request = new Request.Builder().url(url).post(body).tag(tag).build();
        mClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                sendError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A reply with status 500, for example, becomes an IOException here, so it
                    // takes the same onError path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parsing runs on the OkHttp thread, and only the finished object is posted
                    // across to the main thread.
                    final Object result = mGson.fromJson(response.body().string(), callback.mType);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendError(final Request request, final Exception e, final ResultCallback callback) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * 请求结果的回调, 泛型参数即为返回数据解析成的类型
     */
    public static abstract class ResultCallback<T> {

        final Type mType;

        public ResultCallback() {
            // The type is the first argument of the direct superclass, so each callback must be a
            // subclass that fixes T, like the anonymous new Result<Response4Java<Object>>() {} in
            // the tests. A class that extends a raw ResultCallback throws ClassCastException here.
            mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
