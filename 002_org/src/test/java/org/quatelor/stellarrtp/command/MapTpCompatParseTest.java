/*
 * Feeds argument strings to MapTpCompatCommands.parseTeleportCommand and checks how each is
 * classified: plain, relative or local coordinates with an optional rotation pair, a single player
 * or selector destination, or the caller-targeted form, with anything else unsupported.
 */
package org.quatelor.stellarrtp.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapTpCompatParseTest {
    /**
     * The caller is Steve and the last flag is true; the last test shows that with it false,
     * naming oneself before coordinates is unsupported.
     */
    private static MapTpCompatCommands.ParsedCommandResolution parse(String args) {
        return MapTpCompatCommands.parseTeleportCommand("Steve", args, false, true);
    }

    @Test
    void coordinatesTakeAnOptionalYawAndPitchPair() {
        MapTpCompatCommands.ParsedCommandResolution plain = parse("10 64 -5");
        assertEquals(MapTpCompatCommands.ParsedCommandKind.DIRECT_COORDINATES, plain.kind());
        Object plainCommand = plain.command();
        // The parsed command is checked through its toString, which shows yaw and pitch as null
        // when none was given.
        assertTrue(plainCommand.toString().contains("yaw=null, pitch=null"), plainCommand.toString());

        Object rotated = parse("10 64 -5 90 -15").command();
        assertTrue(rotated.toString().contains("yaw=90.0, pitch=-15.0"), rotated.toString());

        // Rotation comes only as a pair: a lone yaw or a sixth number makes the whole command
        // unsupported.
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED, parse("10 64 -5 90").kind());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED, parse("10 64 -5 90 0 7").kind());
    }

    @Test
    void relativeAndLocalCoordinatesParseButDoNotMix() {
        assertEquals(MapTpCompatCommands.ParsedCommandKind.DIRECT_COORDINATES, parse("~ ~1 ~-2").kind());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.DIRECT_COORDINATES, parse("^ ^ ^3").kind());
        // A relative ~ and a local ^ may not share one command, and two numbers are not a
        // position.
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED, parse("~ ^ 3").kind());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED, parse("10 64").kind());
    }

    @Test
    void aSingleNameOrSelectorIsAPlayerDestination() {
        MapTpCompatCommands.ParsedCommandResolution named = parse("Bob_2");
        assertEquals(MapTpCompatCommands.ParsedCommandKind.PLAYER_DESTINATION, named.kind());
        assertEquals("Bob_2", named.targetToken());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.PLAYER_DESTINATION, parse("@p").kind());
        // @p is accepted as a destination, but a selector with arguments such as a type filter is
        // not.
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED, parse("@e[type=cow]").kind());
    }

    @Test
    void targetSyntaxIsForTheCallerOnly() {
        // The caller's own name matches regardless of case and @s counts as the caller; @s
        // followed by a name is a plain player destination.
        assertEquals(MapTpCompatCommands.ParsedCommandKind.TARGET_SELF_COORDINATES, parse("steve 1 2 3").kind());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.TARGET_SELF_COORDINATES, parse("@s 1 2 3").kind());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.PLAYER_DESTINATION, parse("@s Bob").kind());
        MapTpCompatCommands.ParsedCommandResolution other = parse("Bob 1 2 3");
        // Coordinates after another player's name are classified SELF_ONLY, and that name is kept
        // in targetToken.
        assertEquals(MapTpCompatCommands.ParsedCommandKind.SELF_ONLY, other.kind());
        assertEquals("Bob", other.targetToken());
        assertEquals(MapTpCompatCommands.ParsedCommandKind.UNSUPPORTED,
                MapTpCompatCommands.parseTeleportCommand("Steve", "Steve 1 2 3", false, false).kind());
    }
}
