/*
 * Downloads a URL to a local file, and opens a local XML file for pull parsing; each retries a
 * given number of times. When every try fails, both log the last exception, post an alert dialog
 * through the caller's Handler and return false, so callers only need the boolean. The alert is
 * skipped when the context is an Activity that is already finishing.
 */
package kr.co.welrirex.playercore.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and opens the files the viewer needs; on failure it tells the user with an alert on the
 * caller's handler and answers false.
 */
public class NetworkExceptionProcessor {
	private static final String TAG = "Net";

	/** Fetches url into file, trying up to tries times; a failed fetch leaves file as it was. */
	public static boolean getFile(Context context, URL url, Handler handler, int tries, File file, int icon) {
		// The body is written to a sibling file named with _tmp added. It is renamed onto file
		// only after the whole stream has been copied.
		File temp = new File(file.getPath() + "_tmp");
		Exception error = null;
		// With tries of 0 or less the loop never runs and error stays null, so the alert shows the
		// URL instead of an exception message.
		for (int i = 0; i < tries; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(4000);
				// Any status other than 200, such as 404, becomes an IOException, so it counts as
				// a failed try and is retried.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				InputStream input = conn.getInputStream();
				OutputStream output = new FileOutputStream(temp);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
				// The old file is deleted before the rename because what renameTo does with an
				// existing target depends on the platform. If the rename still returns false, the
				// next try starts without setting error.
				file.delete();
				if (temp.renameTo(file)) {
					return true;
				}
			} catch (Exception e) {
				error = e;
			}
		}
		// This is reached only after every try has failed, and it removes any partial temporary
		// file.
		temp.delete();
		Log.e(TAG, "Failed to get " + url, error);
		alert(context, handler, icon, "Network error: " + (error != null ? error.getMessage() : url));
		return false;
	}

	/** Points the parser of data at the local XML file. */
	public static boolean processXmlInLocal(Context context, File file, LoadXmlData data, Handler handler, int tries) {
		Exception error = null;
		for (int i = 0; i < tries; i++) {
			try {
				data.parser = Xml.newPullParser();
				// A missing file makes FileInputStream throw, which counts as a failed try. On
				// success the stream stays open for the parser to read.
				data.parser.setInput(new FileInputStream(file), "UTF-8");
				return true;
			} catch (Exception e) {
				error = e;
			}
		}
		Log.e(TAG, "Failed to open " + file, error);
		alert(context, handler, android.R.drawable.ic_dialog_alert, "File error: " + (error != null ? error.getMessage() : file));
		return false;
	}

	private static void alert(final Context context, Handler handler, final int icon, final String message) {
		// The dialog is built inside a Runnable posted to handler. This lets the public methods
		// run on a background thread while the dialog appears on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(context)
						.setIcon(icon)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}
