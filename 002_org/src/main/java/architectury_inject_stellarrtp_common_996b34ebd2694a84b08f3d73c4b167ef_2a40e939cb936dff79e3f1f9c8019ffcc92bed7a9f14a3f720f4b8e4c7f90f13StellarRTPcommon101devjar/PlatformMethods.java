/*
 * Reports the platform target as a fixed string, with no runtime detection.
 */
package architectury_inject_stellarrtp_common_996b34ebd2694a84b08f3d73c4b167ef_2a40e939cb936dff79e3f1f9c8019ffcc92bed7a9f14a3f720f4b8e4c7f90f13StellarRTPcommon101devjar;

public final class PlatformMethods {
    /**
     * Each call returns the same constant.
     */
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
