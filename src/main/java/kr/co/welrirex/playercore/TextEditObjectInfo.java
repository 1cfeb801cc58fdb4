package kr.co.welrirex.playercore;

/**
 * An instance is passed to the native CoreLib.checkTextEditObjectInfo. The native core fills it; no Java code reads it.
 */
class TextEditObjectInfo
{
}
