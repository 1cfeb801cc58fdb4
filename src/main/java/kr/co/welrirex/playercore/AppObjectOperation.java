package kr.co.welrirex.playercore;

/**
 * The native CoreLib.checkAppObjectOperations returns an array of these. The native core fills it; no Java code reads it.
 */
class AppObjectOperation
{
}
