package kr.co.welrirex.viewer;

public class Server {
	public static final String URL = "http://203.0.113.10/data/contentslist_android_iepub_phone_vol3.xml";
}
