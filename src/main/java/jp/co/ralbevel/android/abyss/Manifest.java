/*
 * Holds this app's permission name strings as compile-time constants grouped under a nested class.
 */
package jp.co.ralbevel.android.abyss;

public final class Manifest {
    public static final class permission {
        /**
         * 权限字符串
         */
        public static final String C2D_MESSAGE = "jp.co.ralbevel.android.abyss.permission.C2D_MESSAGE";
        /**
         * Both names share the package prefix and differ only in the suffix.
         */
        public static final String JPUSH_MESSAGE = "jp.co.ralbevel.android.abyss.permission.JPUSH_MESSAGE";
    }
}
