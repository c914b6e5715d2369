/*
 * Wraps one shared loopj AsyncHttpClient so callers pass only an endpoint path, which is appended
 * to BASE_URL, plus parameters and a response handler. JsonHandler routes JSON-typed failures into
 * the String-typed failure callback. The codeEquals helpers compare a response code string with
 * "0" through "3".
 */
package com.norvarex.youyuan.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 服务器请求（loopj AsyncHttpClient）。path 是相对 BASE_URL 的接口路径，如 "user/login"。
 * 响应是 JSON 对象，code 为 "0".."3"。
 */
public class AHC {

    /** 服务器地址，以 "/" 结尾 */
    public static String BASE_URL = System.getProperty("youyuan.server", "http://127.0.0.1:8080/");

    /**
     * Created once when the class loads and shared by every get and post call.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
        // Plain concatenation: because BASE_URL ends in "/", a path like "user/login" must not
        // begin with a slash, or the URL gets a double slash.
        client.get(BASE_URL + path, params, handler);
    }

    /**
     * params 中放了 File / File[] 时以 multipart 提交
     */
    public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
        client.post(BASE_URL + path, params, handler);
    }

    /**
     * loopj 把没有响应体（连不上、超时）或 JSON 错误体的失败交给 onFailure(int, Header[], Throwable, JSONObject)；
     * 这里转给 onFailure(int, Header[], String, Throwable)，只覆写后者的处理器也能收到每一种失败。
     */
    public static class JsonHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // errorResponse is not forwarded: the target overload receives null as the response
            // text, together with the original throwable and status.
            onFailure(statusCode, headers, (String) null, throwable);
        }
    }

    public static boolean codeEqualsZero(String code) {
        // Calling equals on the constant returns false for a null code instead of throwing.
        return "0".equals(code);
    }

    public static boolean codeEqualsOne(String code) {
        return "1".equals(code);
    }

    public static boolean codeEqualsTwo(String code) {
        return "2".equals(code);
    }

    public static boolean codeEqualsThree(String code) {
        return "3".equals(code);
    }

}
