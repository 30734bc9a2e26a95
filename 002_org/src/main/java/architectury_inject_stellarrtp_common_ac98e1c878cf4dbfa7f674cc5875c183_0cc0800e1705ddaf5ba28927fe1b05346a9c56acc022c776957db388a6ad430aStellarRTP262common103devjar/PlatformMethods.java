/*
 * Returns a fixed platform target name, always the string "neoforge", with nothing detected at
 * runtime.
 */
package architectury_inject_stellarrtp_common_ac98e1c878cf4dbfa7f674cc5875c183_0cc0800e1705ddaf5ba28927fe1b05346a9c56acc022c776957db388a6ad430aStellarRTP262common103devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }
}
