package kr.co.welrirex.playercore.network;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the parser that NetworkExceptionProcessor.processXmlInLocal sets on a local XML file.
 */
public class LoadXmlData {
	public XmlPullParser parser;
}
