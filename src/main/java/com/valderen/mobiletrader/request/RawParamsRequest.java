package com.valderen.mobiletrader.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Declares ApiRequest's getRawParams in Java, so its map is a platform type: the request classes
 * override it as Map, MutableMap&lt;String, String&gt; or MutableMap&lt;String?, String?&gt;, and
 * those that start from super.getRawParams() add their params to the map it returns.
 */
public abstract class RawParamsRequest {

    public Map<String, String> getRawParams() {
        return new LinkedHashMap<>();
    }
}
