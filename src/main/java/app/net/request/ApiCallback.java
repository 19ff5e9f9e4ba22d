/*
 * Receives an API request's outcome: progress counts, a failure code and message, or the parsed
 * JSON result, each with its request id and request.
 */
package app.net.request;

import org.json.JSONObject;

public interface ApiCallback {
    void onProgress(int requestId, long current, long total, ApiRequest request);

    void onFailure(int requestId, int code, String msg, ApiRequest request);

    void onSuccess(int requestId, JSONObject result, ApiRequest request);

}
