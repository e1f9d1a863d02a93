/*
 * Callback pair through which InputStreamRequest returns either the body stream or the error.
 */
package lv.cube.daba.api;

import com.android.volley.VolleyError;

import java.io.InputStream;

public interface RequestListener {
	
	void onError(VolleyError error);
    void onResponse(InputStream inputStream, Object tag);
}
