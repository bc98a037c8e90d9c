package com.TelnoFen.node.server;

import java.util.Map;

/**
 * One backend endpoint: takes the posted form fields, answers a JSONObject or JSONArray.
 */
public interface Endpoint {
    Object answer(Map<String, String> form) throws Exception;
}
