/*
 * Volley error carrying a request URL and an int result code, so error handlers can tell which
 * request failed and with which code.
 */
package com.TelnoFen.node.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ParamError extends VolleyError {

    int retStr;
    String url;

    public ParamError() {
    }

    /**
     * Only this constructor sets url and retStr; the others leave them null and 0.
     */
    public ParamError(String url, int retStr) {
        this.url = url;
        this.retStr = retStr;
    }

    public int getRetStr() {
        return retStr;
    }

    public String getUrl() {
        return url;
    }

    public ParamError(NetworkResponse response) {
        super(response);
    }

    public ParamError(Throwable cause) {
        super(cause);
    }
}
