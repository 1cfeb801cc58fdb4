package kr.co.welrirex.playercore;

/**
 * An instance is passed to the native CoreLib.checkAppObjectInfo. The native core fills it; no Java code reads it.
 */
class AppObjectInfo
{
}
