package kr.co.welrirex.viewer;

public class Server {
	/** A base such as http://127.0.0.1:8080 in this system property stands in for the host of each address. */
	public static final String HOST_PROPERTY = "viewer.server";
	public static final String URL = at("http://203.0.113.10", "/data/contentslist_android_iepub_phone_vol3.xml");
	public static final String NOTICE_URL = at("http://203.0.113.10:3000", "/push/notice?type=android");
	public static final String TOKEN_URL = at("http://203.0.113.10:3000", "/token");

	private static String at(String host, String path) {
		return System.getProperty(HOST_PROPERTY, host) + path;
	}
}
