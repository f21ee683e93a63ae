/*
 * Sends a Volley JSON-object request with a caller-chosen User-Agent header added to whatever
 * headers JsonObjectRequest already supplies.
 */
package com.example.cx;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON request (GET without a body, POST with one) sent with the given User-Agent.
 */
class JsonRequestWithUa extends JsonObjectRequest {
    private final String userAgent;

    JsonRequestWithUa(String url, JSONObject body, String userAgent,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies into a fresh HashMap because the base Request returns an empty immutable map by
        // default; a User-Agent already in the map is overwritten.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("User-Agent", userAgent);
        return headers;
    }
}
