package com.meta.android.mpg.cm.channel;

import com.meta.android.mpg.cm.network.HttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the verification server whether the package may use the key. The server's address is the
 * system property "mpg.cm.verify.url"; unset, the request fails as a network error.
 */
public final class AppVerifier {

    public static void verify(String packageName, String appKey, HttpClient.ResultCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("package_name", packageName);
        params.put("app_key", appKey);
        HttpClient.postRequest(System.getProperty("mpg.cm.verify.url"), params, callback);
    }
}
