package kr.co.welrirex.viewer;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs OnRequestComplete.process off the main thread, then hands its answer to
 * OnRequestComplete.onRequestComplete on the main thread.
 * execute(task) or execute(task, param).
 */
public class AsyncProgress extends AsyncTask<String, Void, String> {

	public interface OnRequestComplete {
		String process(String task, String param);

		void onRequestComplete(String ret, String task, String param);
	}

	private OnRequestComplete onRequestComplete;
	private String task;
	private String param;

	public AsyncProgress(Context context) {
	}

	public void setOnRequestComplete(OnRequestComplete onRequestComplete) {
		this.onRequestComplete = onRequestComplete;
	}

	@Override
	protected String doInBackground(String... params) {
		task = params.length > 0 ? params[0] : null;
		param = params.length > 1 ? params[1] : null;
		return onRequestComplete.process(task, param);
	}

	@Override
	protected void onPostExecute(String ret) {
		onRequestComplete.onRequestComplete(ret, task, param);
	}
}
