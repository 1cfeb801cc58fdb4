package kr.co.welrirex.playercore;

/**
 * The native CoreLib.checkTextEditObjectOperations returns an array of these. The native core fills it; no Java code reads it.
 */
class TextEditObjectOperation
{
}
