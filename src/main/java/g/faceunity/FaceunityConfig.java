/*
 * Holds fixed build metadata for the FaceUnity module as compile-time constants that code can read
 * without creating an instance.
 */
package g.faceunity;

public final class FaceunityConfig {
    public static final String PACKAGE_NAME = "com.faceunity";
    public static final int VERSION_CODE = 1906;
    public static final String VERSION_NAME = "1.9.0.6";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
}
