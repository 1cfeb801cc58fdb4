/*
 * Exposes one custom permission name as a constant string in a nested permission class.
 */
package kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.permission.C2D_MESSAGE";
    }
}
