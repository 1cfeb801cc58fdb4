package kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
