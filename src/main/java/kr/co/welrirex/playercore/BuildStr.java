/*
 * Holds two constant build strings that CoreLib's static initializer writes to the log.
 */
package kr.co.welrirex.playercore;

public class BuildStr {
	public static final String coreVer = "vs2010 ab52799 2014-05-22 16:12:15 ";
	public static final String androidVer = "master dea6e99 2014-06-12 16:32:58 ";
}
