/*
 * Supplies the current platform target as a constant, since getCurrentTarget always returns
 * "fabric".
 */
package architectury_inject_stellarrtp_common_ac98e1c878cf4dbfa7f674cc5875c183_86bd510c569ce8451f67f4450e6838015348522c609fcae9bab78701a68e2bcbStellarRTPcommon102devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
