/*
 * Single-method callback through which NetworkManager hands every backend reply, success or
 * failure, to its caller.
 */
package com.vellenia.bc.network;

import java.util.Map;

import org.json.JSONObject;

/**
 * Called on the main thread with the reply, {"data": {...}} or {"error": {"code": "<n>"}}, and the
 * first value of each response header.
 */
public interface ResponseCallback {
    void onResult(JSONObject data, Map<String, String> headers);
}
