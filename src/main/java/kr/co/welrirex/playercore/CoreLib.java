/*
 * Declares the Java side of a native player core: a static initializer loads five native libraries
 * and logs the two BuildStr strings, and every other member is a static native method with no Java
 * body. Because calling any of these static methods first initializes the class, the libraries are
 * always loaded before the first native call runs. The methods cover lifecycle, touch input,
 * document loading and navigation, highlight, search, memos, audio and video notifications,
 * per-frame update and draw, and photo handling. Results come back either as return values or
 * through objects such as ListData, ContentInfo and SupportInfo passed in as arguments.
 */
package kr.co.welrirex.playercore;

import android.util.Log;

public class CoreLib
{
    static {
        // These loads run once, at class initialization; if any library is missing, loadLibrary
        // throws UnsatisfiedLinkError, the class fails to initialize, and later uses of CoreLib
        // throw NoClassDefFoundError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ntv_curl");
        System.loadLibrary("ntv_mozjs185");
        System.loadLibrary("ntv_core_external");
        System.loadLibrary("ntv_gl2jni");

        // Both lines log at error level under the same tag, so they still appear when lower log
        // levels are filtered out.
        Log.e("player4ux", "Core Ver = " + BuildStr.coreVer);
        Log.e("player4ux", "Android Ver = " + BuildStr.androidVer);
    }

	public static native void init();
	public static native void uninit();
	public static native void setIsTegra(boolean isTegra);
	public static native void pressEvent(int nIndex, float x, float y, boolean bDouble);
	public static native void moveEvent(int nIndex, float x, float y);
	public static native void releaseEvent(int nIndex, float x, float y);
	public static native void pause();
	public static native void resume();
	public static native boolean readTextFeatures(String pathTextFeatures);
	public static native void uninitDocument();

	// Document interface
	public static native void refreshContent(int x, int y, float fScale);
	public static native void startDocument();
	public static native void moveToSearch(boolean bMovePos, int y);
	
	public static native String loadContent(String path, int docWidth, int docHeight, String password);
	
	// Highlight
	public static native void setHighlight(int startPos, int endPos, int size,int color );
	public static native void removeHighlight();
	
	// Search
	public static native int search(String key);
	
	public static native ListData getMemoListData( ListData CL, int MemoId);
	public static native ListData getSearchListData( ListData CL, int MemoId);
	public static native int getMemos();
	public static native void setMemo(String Title);
	public static native void deleteMemo();
	public static native void deleteMemoList(int MemoId);
	public static native void gotoMemo(int MemoId);
	public static native void gotoSearch(int SearchPage,int Height);
	
	public static native void getContentInfo(ContentInfo contentInfo);

	public static native void clearTextSelect();
	
	public static native void setCoreCameraState(boolean bCameraOn);

	/**
	 * Audio player, app object and text edit operations each come as a pair: a boolean exists
	 * method and a check method that returns an array.
	 */
	public static native AudioPlayerOperation[] checkAudioPlayerOperations();
	public static native boolean existsAudioPlayerOperations();	
	public static native float getAudioVolume(int objectId);
	
	public static native AppObjectOperation[] checkAppObjectOperations();
	public static native boolean existsAppObjectOperations();	

	public static native TextEditObjectOperation[] checkTextEditObjectOperations();
	public static native boolean existsTextEditObjectOperations();	
	
	/**
	 * App object and text edit ids are long here, while the audio and video methods take int ids,
	 * so callers must keep these two id types apart.
	 */
	public static native void checkAppObjectInfo(long objectId, AppObjectInfo appObjectInfo);
	public static native void checkTextEditObjectInfo(long objectId, TextEditObjectInfo textEditObjectInfo);
	
	public static native void notifyAudioPlayed(int audioId);
	public static native void notifyAudioStopped(int audioId);
	public static native void notifyAudioPaused(int audioId);
	public static native void notifyAudioResumed(int audioId);	
	
	public static native void notifyVideoPlayed(int videoId);
	public static native void notifyVideoStopped();	
	public static native void notifyVideoStoppedById(int videoId);
		
	public static native boolean update();
	public static native void draw();
	
	public static native void setTextEditObjTextString(String textString);
	
	public static native void checkSupportInfo(SupportInfo supportInfo); 
	public static native void clearTempMemo();
	public static native void initDocument();
	public static native void photoSetFileName(String path);
	public static native void photoSaveComplete();
	
	public static native int getSelectedTextPosX();
	public static native int getSelectedTextPosY();
	
}
