/*
 * Turns a command line whose first word is a vanilla teleport root (tp, teleport or their
 * minecraft: forms, in any letter case) into the same line under the stp root, and reports whether
 * it changed anything. The input is trimmed and one leading slash is dropped in every non-null
 * outcome, so untouched commands also come back normalized. A null input yields a null command.
 */
package org.quatelor.stellarrtp.command;

import java.util.Locale;
import java.util.Set;

public final class TpCompatCommandRewrite {
    public static final String COMPAT_ROOT = "stp";

    static final Set<String> VANILLA_TP_ROOTS = Set.of(
            "tp",
            "teleport",
            "minecraft:tp",
            "minecraft:teleport"
    );

    private TpCompatCommandRewrite() {
    }

    public static String rewriteIfVanillaTpRoot(String input) {
        return rewriteIfVanillaTpRootDetailed(input).command();
    }

    public static RewriteResult rewriteIfVanillaTpRootDetailed(String input) {
        if (input == null) {
            return new RewriteResult(null, false);
        }

        // Only one slash is removed, so "//tp" keeps a slash in its root and is not rewritten.
        String normalizedInput = stripLeadingSlash(input.trim());
        if (normalizedInput.isEmpty()) {
            return new RewriteResult(normalizedInput, false);
        }

        String root = firstToken(normalizedInput);
        // A space right after the slash, as in "/ tp x", leaves an empty root, so nothing is
        // rewritten.
        if (root == null || root.isBlank()) {
            return new RewriteResult(normalizedInput, false);
        }

        // Matching ignores case but needs the whole token: "tpa" or "tp2" are left alone.
        if (!VANILLA_TP_ROOTS.contains(root.toLowerCase(Locale.ROOT))) {
            return new RewriteResult(normalizedInput, false);
        }

        // Replace the vanilla root with the compat root, keeping the arguments.
        String tail = normalizedInput.length() > root.length()
                ? normalizedInput.substring(root.length()).trim()
                : "";
        // Example: for "/TP Steve ~ ~5 ~" the root is "TP", the tail is "Steve ~ ~5 ~" and the
        // result is "stp Steve ~ ~5 ~". A bare "tp" becomes just "stp".
        String rewrittenCommand = tail.isEmpty()
                ? COMPAT_ROOT
                : COMPAT_ROOT + " " + tail;
        return new RewriteResult(rewrittenCommand, true);
    }

    private static String stripLeadingSlash(String input) {
        if (input.startsWith("/")) {
            return input.substring(1);
        }
        return input;
    }

    /**
     * Splits only on the space character, so a tab after the root stays inside the token, and that
     * token then matches no root.
     */
    private static String firstToken(String input) {
        int firstSpace = input.indexOf(' ');
        if (firstSpace < 0) {
            return input;
        }
        return input.substring(0, firstSpace);
    }

    public record RewriteResult(String command, boolean rewrittenFromVanillaTp) {
    }
}
