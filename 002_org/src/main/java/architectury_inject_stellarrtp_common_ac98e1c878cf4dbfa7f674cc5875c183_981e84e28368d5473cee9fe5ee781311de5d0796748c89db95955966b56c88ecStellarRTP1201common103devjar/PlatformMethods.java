/*
 * Names the current target platform, always returning the fixed string "fabric" from one static
 * method.
 */
package architectury_inject_stellarrtp_common_ac98e1c878cf4dbfa7f674cc5875c183_981e84e28368d5473cee9fe5ee781311de5d0796748c89db95955966b56c88ecStellarRTP1201common103devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
