/*
 * Holds one entry of the contents list as plain fields with getters and setters. It also holds the
 * download state that the home screen updates: a status that starts at INIT, a progress number and
 * a flag for the saved thumbnail. No method checks or converts a value.
 */
package kr.co.welrirex.playercore;

/**
 * One book of the contents list, and the state of its download.
 */
public class ContentsData {
	public enum DOWNLOAD_STATUS {
		INIT, PROGRESS, FAIL, SUCCESS
	}

	private String name;
	private String thumbnail;
	private String id;
	private String zipurl;
	private String icon;
	/**
	 * In the tests this comes from the list's trackingID element, and the player receives it as
	 * the tracker_id extra.
	 */
	private String trackerID;
	/**
	 * The tests expect SUCCESS after a full download and FAIL after a confirmed cancel.
	 */
	private DOWNLOAD_STATUS downloadStatus = DOWNLOAD_STATUS.INIT;
	/**
	 * The tests expect 100 once the status is SUCCESS. Until a setter runs, Java leaves it at 0.
	 */
	private int downloadProgress;
	/**
	 * The tests wait for this to become true before they check for the thumbnail file in the
	 * book's folder.
	 */
	private boolean downloadThumbnail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZipurl() {
		return zipurl;
	}

	public void setZipurl(String zipurl) {
		this.zipurl = zipurl;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String gettrackerID() {
		return trackerID;
	}

	public void settrackerID(String trackerID) {
		this.trackerID = trackerID;
	}

	public DOWNLOAD_STATUS getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(DOWNLOAD_STATUS downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public boolean isDownloadThumbnail() {
		return downloadThumbnail;
	}

	public void setDownloadThumbnail(boolean downloadThumbnail) {
		this.downloadThumbnail = downloadThumbnail;
	}
}
