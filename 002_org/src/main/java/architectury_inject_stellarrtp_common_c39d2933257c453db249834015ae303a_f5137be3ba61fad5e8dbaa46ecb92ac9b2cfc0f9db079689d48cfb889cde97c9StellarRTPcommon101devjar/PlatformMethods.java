/*
 * Reports the current platform target as a fixed string, with no runtime detection.
 */
package architectury_inject_stellarrtp_common_c39d2933257c453db249834015ae303a_f5137be3ba61fad5e8dbaa46ecb92ac9b2cfc0f9db079689d48cfb889cde97c9StellarRTPcommon101devjar;

public final class PlatformMethods {
    /**
     * Always returns "fabric", whatever the environment.
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
