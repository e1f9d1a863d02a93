/*
 * Executes each Volley request through OkHttp. A per-call client carries the request's timeout.
 * The request's headers and Volley's additional headers go onto the OkHttp request, and POST
 * bodies are attached. The call runs synchronously on Volley's network thread. The status, every
 * header value and the body stream are then handed back as a Volley HttpResponse.
 */
package lv.cube.daba.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp: each Volley request becomes one OkHttp call with the request's
 * timeout, headers and body.
 */
public class OkHttp3Stack extends BaseHttpStack {

    /**
     * A single client; each call derives a configured copy from it with newBuilder, which shares
     * its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The same value limits connecting, reading and writing, and changes with Volley's retry
        // policy.
        int timeout = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Added after the request's own headers; header() replaces a value with the same name, so
        // these win.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        // The app's requests are GETs, and POSTs with form parameters.
        byte[] body = request.getBody();
        if (request.getMethod() == Request.Method.POST
                || (request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST && body != null)) {
            // A null body becomes an empty one for POST. DEPRECATED_GET_OR_POST with no body stays
            // a GET.
            builder.post(RequestBody.create(body == null ? new byte[0] : body,
                    MediaType.parse(request.getBodyContentType())));
        }

        Response response = callClient.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Each value of a repeated header becomes its own Header entry.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                headers.add(new Header(name, value));
            }
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), headers);
        }
        // contentLength is -1 when the length is unknown, and is passed on as it is.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }
}
