/*
 * Keeps data that outlives any single activity and is shared between them: a string-keyed map of
 * HomeActivity.DownloadFile objects, a list of ContentsData and the current contents list adapter,
 * each reached through thin accessors.
 */
package kr.co.welrirex.viewer;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.welrirex.playercore.ContentsData;

public class ViewerApplication extends Application {

	private HomeActivity.ContentsListAdapter contentsListAdapter;
	HashMap<String, HomeActivity.DownloadFile> downloadMap = new HashMap<String, HomeActivity.DownloadFile>();
	private ArrayList<ContentsData> contentsList = new ArrayList<ContentsData>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	public boolean containsKeyInDownloadMap(String key) {
		return downloadMap.containsKey(key);
	}

	public HomeActivity.DownloadFile getDownloadFile(String key) {
		return downloadMap.get(key);
	}

	/**
	 * Returns the file previously stored under key, or null if there was none.
	 */
	public HomeActivity.DownloadFile putDownloadFile(String key, HomeActivity.DownloadFile downloadFile) {
		return downloadMap.put(key, downloadFile);
	}

	public HomeActivity.DownloadFile removeDownloadFile(String key) {
		return downloadMap.remove(key);
	}

	/**
	 * Returns the map's live values view, so later puts and removes show through it.
	 */
	public Collection<HomeActivity.DownloadFile> valuesDownloadFile() {
		return downloadMap.values();
	}

	/**
	 * Scans the list in order and returns the first item whose id equals key, or null when none
	 * matches. Duplicate ids therefore resolve to the earliest added item.
	 */
	public ContentsData getContentsData(String key) {
		Iterator<ContentsData> iterator = contentsList.iterator();
		while (iterator.hasNext()) {
			ContentsData data = iterator.next();
			if (data.getId().contentEquals(key)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Hands out the stored list itself, so a caller's changes alter this shared state.
	 */
	public ArrayList<ContentsData> valuesContentsData() {
		return this.contentsList;
	}

	public void clearContentsData() {
		this.contentsList.clear();
	}

	/**
	 * Appends without checking ids; call clearContentsData first to replace the contents rather
	 * than add to them.
	 */
	public void putAllContentsData(ArrayList<ContentsData> list) {
		this.contentsList.addAll(list);
	}

	public int sizeContentsData() {
		return this.contentsList.size();
	}

	public void setContentsListAdapter(HomeActivity.ContentsListAdapter adapter) {
		this.contentsListAdapter = adapter;
	}

	public HomeActivity.ContentsListAdapter getContentsListAdapter() {
		return this.contentsListAdapter;
	}

}
