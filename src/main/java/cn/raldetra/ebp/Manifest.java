package cn.raldetra.ebp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    /**
     * Permission names are scoped by the app's package prefix.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.raldetra.ebp.permission.JPUSH_MESSAGE";
    }
}
