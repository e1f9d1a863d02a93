/*
 * Volley request whose parsed result is the raw response body, wrapped as an in-memory
 * InputStream. The stream goes to a RequestListener together with the request's tag, and a failure
 * reaches the same listener as a VolleyError. Optional form parameters are gathered through
 * addParam or setParams, and the Content-Type header is chosen by the HTTP method.
 */
package lv.cube.daba.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class InputStreamRequest extends Request<InputStream> {

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private RequestListener listener;
    private HashMap<String, String> postParams;

    public InputStreamRequest(int method, String url, RequestListener listener) {
        super(method, url, null);
        // Timeout is raised to 30 000 ms per attempt, while the retry count and backoff stay at
        // Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.listener = listener;
    }

    public void addParam(String name, String value) {
        // The map is created on first use, and a repeated name overwrites the earlier value.
        if (postParams == null)
            postParams = new HashMap<>();
        postParams.put(name, value);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns an empty map, never null, when no parameters were added or setParams was given
        // null.
        if (postParams != null)
            return postParams;
        else
            return new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh map, so this request sends only this one header. POST gets the form
        // encoding that matches the getParams body, and every other method gets the JSON type.
        Map<String, String> headers = new HashMap<>();
        if (getMethod() != Method.POST) {
            headers.put("Content-Type", PROTOCOL_CONTENT_TYPE);
        }
        else {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }

        return headers;
    }

    @Override
    protected void deliverResponse(InputStream response) {
        if (listener != null) {
            listener.onResponse(response, getTag());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        // The whole body is already held in memory, so the stream needs no closing. Cache metadata
        // comes from the response headers.
        return Response.success(new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public void setParams(HashMap<String, String> postParams) {
        this.postParams = postParams;
    }
}
