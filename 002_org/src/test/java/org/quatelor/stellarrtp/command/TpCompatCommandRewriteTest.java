/*
 * Checks that TpCompatCommandRewrite turns a tp or teleport command root into stp and leaves every
 * other command alone, reporting in the detailed result which case applied.
 */
package org.quatelor.stellarrtp.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TpCompatCommandRewriteTest {
    @Test
    void everyVanillaTpRootBecomesStpWithItsArguments() {
        // A leading slash, upper case and the minecraft: namespace are all accepted and the
        // arguments carry over unchanged; a bare root becomes just stp.
        assertEquals("stp 1 2 3", TpCompatCommandRewrite.rewriteIfVanillaTpRoot("/tp 1 2 3"));
        assertEquals("stp @s 1 2 3", TpCompatCommandRewrite.rewriteIfVanillaTpRoot("TELEPORT @s 1 2 3"));
        assertEquals("stp Bob", TpCompatCommandRewrite.rewriteIfVanillaTpRoot("minecraft:tp Bob"));
        assertEquals("stp", TpCompatCommandRewrite.rewriteIfVanillaTpRoot("minecraft:teleport"));
        assertTrue(TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed("tp 1 2 3").rewrittenFromVanillaTp());
    }

    @Test
    void otherCommandsAreLeftAsTheyAre() {
        TpCompatCommandRewrite.RewriteResult other = TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed("tpa Bob");
        assertEquals("tpa Bob", other.command());
        assertFalse(other.rewrittenFromVanillaTp());
        // A doubled slash, or a tab instead of a space after the root, is not taken as a tp root.
        assertFalse(TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed("//tp 1 2 3").rewrittenFromVanillaTp());
        assertFalse(TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed("tp\t1 2 3").rewrittenFromVanillaTp());
    }
}
