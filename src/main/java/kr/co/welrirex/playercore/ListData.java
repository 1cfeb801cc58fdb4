package kr.co.welrirex.playercore;

/**
 * An instance is passed to and returned by the native CoreLib.getMemoListData and getSearchListData. The native core fills it; no Java code reads it.
 */
class ListData
{
}
