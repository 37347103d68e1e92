package com.bz.bige;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity's services for native code: the progress bar, the language, this installation's id
 * and HTTP posts.
 */
public class bzOesRoot {
	private BigeMain mAppMain = null;

	public bzOesRoot(BigeMain appMain, GLSurfaceView glView) {
		mAppMain = appMain;
	}

	/**
	 * May be called from any thread; the view changes on the UI thread.
	 */
	public void showProgressbar(final boolean isShow) {
		mAppMain.runOnUiThread(new Runnable() {
			public void run() {
				View progressBar = mAppMain.findViewById(mAppMain.getProgressBarViewId());
				if (progressBar != null) {
					progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	public String getCountryCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Made on the first call and kept in the preferences, so it stays the same after a restart.
	 */
	public String getUUID() {
		SharedPreferences prefs = mAppMain.getSharedPreferences("bige", 0);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * params is already form-encoded. Returns the response body, or null when the request fails.
	 */
	public String connectHttpServerAndReceiveStringViaPost(String url, String params, boolean isShowProgress) {
		if (isShowProgress) {
			showProgressbar(true);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("bzOesRoot", "post to " + url + " failed: " + e);
			return null;
		} finally {
			if (isShowProgress) {
				showProgressbar(false);
			}
		}
	}
}
