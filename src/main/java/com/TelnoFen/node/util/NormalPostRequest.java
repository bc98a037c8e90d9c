/*
 * Volley reads getParams for the POST body and calls parseNetworkResponse on its dispatcher thread
 * to turn the bytes into a result or an error. It calls deliverResponse on the main thread only
 * for a success. Errors go to the error listener given to the super constructor.
 */
package com.TelnoFen.node.util;

import com.TelnoFen.node.error.ParamError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Form POST of the map for endpoints that answer a JSON array. An object carrying RetStr in place
 * of the array becomes a ParamError with this request's url, for the error listener to tell apart.
 */
public class NormalPostRequest extends Request<JSONArray> {

    private Response.Listener<JSONArray> mListener;
    private Map<String, String> mMap;

    public NormalPostRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the POST body.
        return mMap;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // nextValue parses whatever JSON value the body holds, so an array and an error object
            // can be told apart before casting.
            Object json = new JSONTokener(jsonString).nextValue();
            if (json instanceof JSONArray) {
                return Response.success((JSONArray) json, HttpHeaderParser.parseCacheHeaders(response));
            }
            // optInt gives 0 when RetStr is not a number.
            if (json instanceof JSONObject && ((JSONObject) json).has("RetStr")) {
                return Response.error(new ParamError(getUrl(), ((JSONObject) json).optInt("RetStr")));
            }
            // A string, a number or an object without RetStr all end here, with the whole body in
            // the message.
            return Response.error(new ParseError(new JSONException("not a JSON array: " + jsonString)));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // This runs only for a parsed array; every error path goes to the error listener instead.
        mListener.onResponse(response);
    }
}
