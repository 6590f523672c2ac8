/*
 * Minimal form POST client: postRequest runs the request on TaskExecutor, reduces the whole
 * outcome to one integer, and reports success or error to a ResultCallback on the main thread.
 * Success means the response body's JSON return_code equals 200, not only the HTTP status. A
 * failed connection open, a non-200 status, an exception or an unreadable body all give 0 and are
 * reported as "network error"; any other non-zero code is reported as "errCode: N".
 */
package com.meta.android.mpg.cm.network;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public final class HttpClient {

    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever worker thread
     * made the request.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postRequest(final String url, final Map<String, String> params, final ResultCallback callback) {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpURLConnection connection = openConnection(url, "POST");
                if (connection != null) {
                    final int errCode = postFormAndGetReturnCode(connection, params);
                    // Compares the code from the body. Example: status 200 with
                    // {"return_code":200} gives onSuccess; {"return_code":403} gives "errCode:
                    // 403"; a body without the field gives 0 and "network error".
                    if (errCode == 200) {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMsg = "network error";
                                    // 0 stands for every local failure, so only a real server code
                                    // is shown as errCode.
                                    if (errCode != 0) {
                                        errorMsg = "errCode: " + errCode;
                                    }
                                    callback.onError(errorMsg);
                                }
                            });
                        }
                    }
                } else {
                    // openConnection returns null only when creating the URL or opening the
                    // connection threw an IOException.
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("network error");
                            }
                        });
                    }
                }
            }
        });
    }

    // Returns the "return_code" of the JSON response, or 0 on any failure
    private static int postFormAndGetReturnCode(HttpURLConnection connection, final Map<String, String> params) {
        InputStream inputStream = null;
        OutputStream os = null;
        BufferedReader reader = null;
        byte[] body = null;
        int length = 0;
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Builds key=value pairs joined by "&"; the trailing "&" is cut on the next line.
                // Example: a=1 and b=2 give "a=1&b=2", in the map's iteration order.
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String bodyStr = sb.substring(0, sb.length() - 1);
            // Uses the platform default charset, which is UTF-8 on Android.
            body = bodyStr.getBytes();
            length = body.length;
            // Output is enabled only when there is a body to send; a null or empty map sends none.
            if (length > 0) {
                connection.setDoOutput(true);
            }
        }

        connection.setDoInput(true);

        try {
            connection.connect();

            if (length > 0) {
                os = connection.getOutputStream();
                os.write(body);
                os.flush();
            }

            // Any status other than 200 skips reading the body and falls through to return 0.
            int returnCode = connection.getResponseCode();
            if (returnCode == 200) {
                StringBuilder sb = new StringBuilder();
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                // optInt gives 0 when return_code is missing or not numeric, which callers treat
                // as a network error.
                return jsonObject.optInt("return_code");
            }

        } catch (Throwable e) {
            // Catches timeouts, I/O failures and JSON parse errors alike; each ends in the return
            // of 0 below.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    // Closing the reader also closes the wrapped input stream.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                // Runs on every path, including the successful return above.
                connection.disconnect();
            }
        }
        return 0;
    }

    private static HttpURLConnection openConnection(String url, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Five-second connect and read timeouts; a timeout ends as code 0.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Both methods are invoked on the main thread by postRequest, exactly once per request.
     */
    public interface ResultCallback {
        void onSuccess();

        void onError(String errorMsg);
    }
}
