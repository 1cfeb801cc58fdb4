/*
 * Package-private, so only classes in this package can name it; CoreLib.checkSupportInfo takes an
 * instance as its argument. It has no methods or initializers, so its fields start at zero, false
 * and null.
 */
package kr.co.welrirex.playercore;

class SupportInfo
{
  /**
   * The eight floats describe two rectangles, camera-on and save, each given as x, y, width and
   * height.
   */
  public float photoCameraOnHeight;
  public float photoCameraOnWidth;
  public float photoCameraOnX;
  public float photoCameraOnY;
  public float photoSaveHeight;
  public float photoSaveWidth;
  public float photoSaveX;
  public float photoSaveY;
  public String strSelectedMemo;
  public String strSelectedTextPart;
  public String url;
  public String appLaunchUrl;
  public String pageName;
  
  public boolean preserveAspectRatio;
  public boolean setPreserveAspectRatio;
  public boolean showAppLayer;
  public boolean setShowAppLayer;
  public boolean showUrl;
  public boolean showSelectedTextPart;
  public boolean clearSelectedTextPart;
  public boolean showAppLaunchUrl;
  public boolean cameraOff;
  public boolean photoAlbum;
  public boolean photoTakePicture;
  public boolean photoSave;
  public boolean photoCameraOn;
  public boolean photoCameraOff;
  public boolean photoCameraSwitch;
  public boolean ispageName;
  public boolean isSelectedMemo;
}
