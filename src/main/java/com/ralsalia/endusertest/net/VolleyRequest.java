/*
 * Sends HTTP requests through the app-wide Volley queue and hands each reply or failure to a
 * ResultCallback as text. doHttpRequest posts form parameters to the stored URL, and
 * doCheckApkVersion sends a GET carrying this package's name and version code. Both pass their URL
 * through pointAtServer first, so a server saved in shared preferences takes the request while its
 * path and query stay.
 */
package com.ralsalia.endusertest.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {
	private static final String TAG = "VolleyRequest";
	private Context context;
	private Map<String, String> params;
	private String mUrl;
	/**
	 * Code that doHttpRequest passes back to the callback, so one callback can tell several
	 * requests apart; doCheckApkVersion reports 0 instead.
	 */
	private int what;
	public ResultCallback callback;

	public VolleyRequest(Context context, Map<String, String> params, ResultCallback callback, int what, String mUrl) {
		this.params = params;
		this.callback = callback;
		this.what = what;
		this.context = context;
		this.mUrl = mUrl;
	}

	public VolleyRequest(Context context, ResultCallback callback, int what) {
		this.context = context;
		this.what = what;
		this.callback = callback;
	}

	/*
	 * add map of params and url to requestQueue of volley
	 */
	public void doHttpRequest() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, pointAtServer(mUrl), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				callback.result(what, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure reaches the callback with the same code as a success, carrying the
				// network dialog title text in place of a body.
				callback.result(what, context.getResources().getString(R.string.dialog_title_network));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		// Allows 500000 ms for the first attempt and one retry; Volley adds timeout times
		// multiplier before retrying, so the retry may wait 1000000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		MyApp.requestQueue.add(stringRequest);
	}
	
    public void doCheckApkVersion () {
    	try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			HashMap<String, Integer> hMap = new HashMap<String, Integer>();
			// The search value is a one-entry JSON object keyed by package name; with version code
			// 5 it reads {"pkg.name":5}.
			hMap.put(packageInfo.packageName, packageInfo.versionCode);
			JSONObject jsonObject = new JSONObject(hMap);
			mUrl = "http://apps-test.example/tas/api/v1/app?search=" + jsonObject.toString();
			StringRequest stringRequest = new StringRequest(Request.Method.GET, pointAtServer(mUrl),
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	// Code 0 is reported whatever what holds, and a failure sends the
	                    	// literal text "error" with the same code.
	                    	callback.result(0, response);
	                    }
	                }, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							callback.result(0, "error");
						}
					});
			MyApp.requestQueue.add(stringRequest);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the stack trace is printed and the callback is
			// never called.
			e.printStackTrace();
		}
    }

	/**
	 * Puts the server saved with SharedPreferenceUtil.saveServer in place of url's scheme and
	 * authority; with none saved, url stays.
	 */
	private String pointAtServer(String url) {
		String server = SharedPreferenceUtil.readServerHttp(context);
		if (server.isEmpty()) {
			return url;
		}
		try {
			URL u = new URL(url);
			// Folds doubled slashes (//quick_vote.php) as a web server would, and quotes what a URI
			// may not hold raw, such as the quotes and braces of the search JSON.
			return new URI("http", server, u.getPath().replace("//", "/"), u.getQuery(), null).toASCIIString();
		} catch (MalformedURLException | URISyntaxException e) {
			Log.e(TAG, "cannot point " + url + " at " + server, e);
			return url;
		}
	}

	public interface ResultCallback {

		void result(int code, String response);

	}

}
