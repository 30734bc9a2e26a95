/*
 * Turns vanilla-style teleport arguments typed after `stp` into a teleport of the calling player
 * only, and runs that teleport through the plugin's teleport workflow. The whole argument string
 * is taken as one greedy string. `executeCompatForPlayer` removes the `-unsafe` flag, applies the
 * config and operator gates, and classifies the rest with `parseTeleportCommand`. It then builds a
 * `TeleportIntent` toward fixed coordinates or toward another online player. `executeSelfTeleport`
 * checks the busy state and the cooldown, and `startCompatTeleport` hands the intent to the
 * workflow with countdown options and callbacks that set the cooldown and send messages.
 * `addClientCommandAliases` copies the `stp` node under the vanilla teleport root names in a
 * client command tree, and `TpCompatRewriteState` supplies a per-player pending flag read on each
 * run.
 */
package org.quatelor.stellarrtp.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.quatelor.stellarrtp.StellarRtpContext;
import org.quatelor.stellarrtp.cooldown.CooldownKey;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportDestination;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportIntent;
import org.quatelor.stellarrtp.teleport.TeleportSafetyMode;
import org.quatelor.stellarrtp.teleport.TeleportUseCase;
import org.quatelor.stellarrtp.teleport.TeleportWorkflowService;
import org.quatelor.stellarrtp.teleport.countdown.TeleportCountdownService;
import org.quatelor.stellarrtp.util.PermissionUtil;

public final class MapTpCompatCommands {
    /**
     * Matched case-insensitively against whole tokens, so `-UNSAFE` anywhere in the arguments is
     * removed before parsing and marks the request unsafe.
     */
    private static final String UNSAFE_FLAG = "-unsafe";
    /**
     * Shared vanilla coordinate parser; it accepts absolute, `~` relative and `^` local notation,
     * and `parseCoordinatesWithOptionalRotation` reuses it for every parse.
     */
    private static final Vec3Argument VEC3_ARGUMENT = Vec3Argument.vec3();
    /**
     * Written to only by `debugTp`, and only when the debug logging config flag is on.
     */
    private static final Logger LOGGER = Logger.getLogger(MapTpCompatCommands.class.getName());

    private MapTpCompatCommands() {
    }

    /**
     * Bare `stp` always reports unsupported syntax. With arguments, Brigadier hands over the
     * entire remainder as one string, so all syntax checks happen in this class rather than in the
     * command tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, StellarRtpContext context) {
        dispatcher.register(Commands.literal("stp")
                .executes(command -> executeUnsupported(command, context))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .suggests(MapTpCompatCommands::suggestSelfTarget)
                        .executes(command -> executeCompat(
                                command,
                                context,
                                StringArgumentType.getString(command, "args")))));
    }

    public static void addClientCommandAliases(
            RootCommandNode<CommandSourceStack> clientRoot,
            boolean tpCommandMapCompatEnabled,
            boolean operator) {
        // Operators and disabled compat leave the client tree unchanged, so those players see the
        // vanilla teleport commands as they are.
        if (!tpCommandMapCompatEnabled || operator) {
            return;
        }

        CommandNode<CommandSourceStack> stpNode = clientRoot.getChild("stp");
        // Without an `stp` node in this client tree there is nothing to copy, so no aliases are
        // added.
        if (stpNode == null) {
            return;
        }

        for (String rootName : TpCompatCommandRewrite.VANILLA_TP_ROOTS) {
            // A root name that already exists in the client tree is kept as it is; only missing
            // names receive an alias.
            if (clientRoot.getChild(rootName) != null) {
                continue;
            }
            // The alias runs the same command as `stp` and is given the `stp` child nodes
            // themselves. It therefore accepts the same greedy arguments and offers the same
            // suggestions.
            LiteralArgumentBuilder<CommandSourceStack> aliasBuilder = Commands.literal(rootName)
                    .executes(stpNode.getCommand());
            for (CommandNode<CommandSourceStack> child : stpNode.getChildren()) {
                aliasBuilder.then(child);
            }
            clientRoot.addChild(aliasBuilder.build());
        }
    }

    private static int executeCompat(CommandContext<CommandSourceStack> command, StellarRtpContext context, String args)
            throws CommandSyntaxException {
        // `getPlayerOrException` throws for a source that is not a player, so only players can run
        // the compat teleport.
        ServerPlayer player = command.getSource().getPlayerOrException();
        return executeCompatForPlayer(command.getSource(), player, context, args);
    }

    private static int executeUnsupported(CommandContext<CommandSourceStack> command, StellarRtpContext context)
            throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        // The player's rewrite state is cleared before the failure message, so a pending flag from
        // an earlier rewrite does not carry into the next `stp` run.
        TpCompatRewriteState.clear(player.getUUID());
        context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
        return 0;
    }

    private static int executeCompatForPlayer(
            CommandSourceStack source,
            ServerPlayer player,
            StellarRtpContext context,
            String rawArgs) {
        // Captured once, and used both for the cooldown lookup and as the workflow start time.
        long now = System.currentTimeMillis();
        boolean operator = isOperator(source, player);
        // Operators pass regardless of `nonOpTpCommandEnabled`; for everyone else the whole
        // command is switched off by that flag.
        if (!operator && !context.config().nonOpTpCommandEnabled) {
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_DISABLED);
            return 0;
        }

        ParsedCompatArgs parsedArgs = parseUnsafeFlag(rawArgs);
        String args = parsedArgs.cleanedArgs();
        boolean unsafeFromUserFlag = parsedArgs.unsafeFromUserFlag();
        // The pending flag is read here, before the empty-argument and parse checks. Every run
        // that passes the enable gate therefore reads it, even if the command is rejected
        // afterwards.
        boolean mapCompatRewritePending = TpCompatRewriteState.consumeMapCompatDefaultUnsafePending(player.getUUID());
        boolean mapCompatDefaultUnsafeEnabled = context.config().tpCommandMapCompatDefaultUnsafe;
        boolean safeLocationEnabled = context.config().tpCommandUsesSafeLocation;
        boolean unsafeFromMapCompatDefault = mapCompatRewritePending && mapCompatDefaultUnsafeEnabled;
        // Any one of the three sources makes the teleport unsafe. For example, with
        // `tpCommandUsesSafeLocation` off, `stp 0 64 0` is unsafe even without the flag, which
        // also removes the countdown in `startCompatTeleport`.
        boolean unsafe = unsafeFromUserFlag || unsafeFromMapCompatDefault || !safeLocationEnabled;
        debugTp(
                context,
                "executeCompatForPlayer player=%s uuid=%s rawArgs='%s' cleanedArgs='%s' unsafe=%s userUnsafe=%s mapCompatRewritePending=%s mapCompatDefaultUnsafe=%s mapCompatDefaultUnsafeConfig=%s tpCommandUsesSafeLocation=%s",
                player.getGameProfile().name(),
                player.getUUID(),
                sanitizeForLog(rawArgs),
                sanitizeForLog(args),
                unsafe,
                unsafeFromUserFlag,
                mapCompatRewritePending,
                unsafeFromMapCompatDefault,
                mapCompatDefaultUnsafeEnabled,
                safeLocationEnabled);
        // Covers input that held only the flag, such as `stp -unsafe`, because `parseUnsafeFlag`
        // leaves an empty string.
        if (args.isEmpty()) {
            debugTp(context, "parseResult=UNSUPPORTED reason=empty_args");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }

        // Only the user-typed flag is gated here. Unsafety that comes from the config or from a
        // map-compat rewrite is not refused by `tpCommandUnsafeFlagEnabled`.
        if (unsafeFromUserFlag && !operator && !context.config().tpCommandUnsafeFlagEnabled) {
            debugTp(context, "parseResult=UNSAFE_DISABLED");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSAFE_DISABLED);
            return 0;
        }

        ParsedCommandResolution parsedCommandResolution = parseTeleportCommand(
                player.getGameProfile().name(),
                args,
                unsafe,
                context.config().tpCommandAllowTargetSelfSyntax);
        if (parsedCommandResolution.kind() == ParsedCommandKind.UNSUPPORTED) {
            debugTp(context, "parseResult=UNSUPPORTED");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }

        // Reached when a target-first form names someone other than the caller, such as `other 1 2
        // 3`; only self-teleports are offered.
        if (parsedCommandResolution.kind() == ParsedCommandKind.SELF_ONLY) {
            debugTp(context, "parseResult=SELF_ONLY targetToken='%s'", sanitizeForLog(parsedCommandResolution.targetToken()));
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_SELF_ONLY);
            return 0;
        }

        if (parsedCommandResolution.kind() == ParsedCommandKind.PLAYER_DESTINATION) {
            // Player destinations carry no coordinates, only the token to look up, so they take a
            // separate path.
            return executeSelfPlayerTeleport(source, player, context, parsedCommandResolution.targetToken(), now, unsafe);
        }

        ParsedTeleportCommand parsedTeleportCommand = parsedCommandResolution.command();
        // `DIRECT_COORDINATES` and `TARGET_SELF_COORDINATES` both carry a command, so this guard
        // only catches a resolution without one.
        if (parsedTeleportCommand == null) {
            debugTp(context, "parseResult=UNSUPPORTED reason=null_parsed_command");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }
        debugTp(context, "parseResult=%s", parsedCommandResolution.kind());
        // Both coordinate kinds end here the same way; the target prefix has already been checked
        // against the caller.
        return executeSelfCoordinateTeleport(
                source,
                player,
                context,
                parsedTeleportCommand.coordinates(),
                parsedTeleportCommand.yaw(),
                parsedTeleportCommand.pitch(),
                now,
                parsedTeleportCommand.unsafe());
    }

    /**
     * Builds an intent whose destination is fixed now, in the player's current dimension. When yaw
     * or pitch was not typed, the player's current rotation is kept.
     */
    private static int executeSelfCoordinateTeleport(
            CommandSourceStack source,
            ServerPlayer player,
            StellarRtpContext context,
            Coordinates coordinates,
            Float yaw,
            Float pitch,
            long now,
            boolean unsafe) {
        // With relative coordinates disabled, any `~` or `^` on any axis refuses the command, e.g.
        // `~ 100 ~`.
        if (!context.config().tpCommandAllowsRelativeCoordinates
                && (coordinates.isXRelative() || coordinates.isYRelative() || coordinates.isZRelative())) {
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_RELATIVE_DISABLED);
            return 0;
        }

        // Relative and local coordinates are resolved against the command source at the moment the
        // command is issued, not when a countdown ends.
        Vec3 position = coordinates.getPosition(source);
        float destinationYaw = yaw != null ? yaw : player.getYRot();
        float destinationPitch = pitch != null ? pitch : player.getXRot();
        final TeleportDestination destination = new TeleportDestination(
                player.level().dimension(),
                position.x,
                position.y,
                position.z,
                destinationYaw,
                destinationPitch);
        // The resolver ignores the server and always yields the same destination.
        TeleportIntent intent = new TeleportIntent(
                player.getUUID(),
                "map_tp_compat",
                server -> Optional.of(destination));
        return executeSelfTeleport(source, player, context, intent, now, unsafe);
    }

    private static int executeSelfPlayerTeleport(
            CommandSourceStack source,
            ServerPlayer player,
            StellarRtpContext context,
            String destinationToken,
            long now,
            boolean unsafe) {
        String destinationName = normalizeTargetToken(destinationToken);
        ServerPlayer destinationPlayer = "@s".equalsIgnoreCase(destinationName)
                || "@p".equalsIgnoreCase(destinationName)
                ? player
                : source.getServer().getPlayerList().getPlayerByName(destinationName);
        // An unknown or offline name fails with the name shown to the player.
        if (destinationPlayer == null) {
            context.messageService().sendPlayerFailure(player, MessageKey.TPA_PLAYER_NOT_ONLINE, destinationName);
            return 0;
        }

        final UUID destinationPlayerId = destinationPlayer.getUUID();
        // The target is looked up again by UUID each time the intent is resolved. The destination
        // follows the target's current position and dimension, and is empty if the target is no
        // longer online.
        TeleportIntent intent = new TeleportIntent(
                player.getUUID(),
                "map_tp_compat",
                server -> Optional.ofNullable(server.getPlayerList().getPlayer(destinationPlayerId))
                        .map(target -> new TeleportDestination(
                                target.level().dimension(),
                                target.getX(),
                                target.getY(),
                                target.getZ(),
                                target.getYRot(),
                                target.getXRot())));
        return executeSelfTeleport(source, player, context, intent, now, unsafe);
    }

    /**
     * Refuses when a teleport is already running for the player, then enforces the `TP_COMMAND`
     * cooldown unless the player is an operator or has the cooldown bypass.
     */
    private static int executeSelfTeleport(
            CommandSourceStack source,
            ServerPlayer player,
            StellarRtpContext context,
            TeleportIntent intent,
            long now,
            boolean unsafe) {
        if (context.isTeleportBusy(player.getUUID())) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.TELEPORT_BUSY);
            return 0;
        }

        boolean cooldownBypassed = PermissionUtil.bypassesCooldown(player, context.config());
        long remaining = context.cooldownManager().getRemainingMillis(player.getUUID(), CooldownKey.TP_COMMAND, now);
        // A remaining time such as 2500 ms is reported as `2.5` seconds. Operators and bypassing
        // players pass even while a cooldown entry still runs.
        if (remaining > 0L && !isOperator(source, player) && !cooldownBypassed) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.COOLDOWN, formatSeconds(remaining));
            return 0;
        }

        // The same exemption decides whether the success callback starts a new cooldown; nothing
        // is recorded at this point.
        boolean applyCooldown = !isOperator(source, player) && !cooldownBypassed;
        return startCompatTeleport(context, player, intent, now, unsafe, applyCooldown) ? 1 : 0;
    }

    /**
     * Unsafe teleports start with no countdown and no cancel-on-move or cancel-on-danger.
     * Otherwise the countdown is `teleportCountdownSeconds` times 1000 when
     * `tpCommandUsesCountdown` is on, with negatives clamped to 0, so 5 gives 5000 ms. Returns
     * false and reports `REQUEST_CONFLICT` when the workflow refuses to start.
     */
    private static boolean startCompatTeleport(
            StellarRtpContext context,
            ServerPlayer player,
            TeleportIntent intent,
            long now,
            boolean unsafe,
            boolean applyCooldown) {
        long countdownMillis;
        boolean cancelOnMove;
        boolean cancelOnDanger;
        if (unsafe) {
            countdownMillis = 0L;
            cancelOnMove = false;
            cancelOnDanger = false;
        } else {
            countdownMillis = context.config().tpCommandUsesCountdown
                    ? Math.max(0L, context.config().teleportCountdownSeconds) * 1000L
                    : 0L;
            cancelOnMove = context.config().cancelOnMove;
            cancelOnDanger = context.config().cancelOnDanger;
        }

        // Captured for `onCancelled`, which receives only a UUID and has to look the player up
        // again.
        MinecraftServer server = player.createCommandSourceStack().getServer();
        boolean started = context.teleportWorkflowService().start(
                player,
                intent,
                now,
                Set.of(player.getUUID()),
                new TeleportCountdownService.CountdownOptions(
                        countdownMillis,
                        cancelOnMove,
                        cancelOnDanger,
                        context.config().teleportMovementThreshold),
                TeleportUseCase.MAP_TP,
                unsafe ? TeleportSafetyMode.UNSAFE : TeleportSafetyMode.CONFIG_DEFAULT,
                true,
                new TeleportWorkflowService.WorkflowCallback() {
                    @Override
                    public void onSuccess(ServerPlayer executingPlayer) {
                        // The cooldown starts at the moment of success, not at command time. Its
                        // length is `tpCommandCooldownSeconds` times 1000, with negatives clamped
                        // to 0.
                        if (applyCooldown) {
                            long duration = Math.max(0L, context.config().tpCommandCooldownSeconds) * 1000L;
                            context.cooldownManager().putOnCooldown(
                                    executingPlayer.getUUID(),
                                    CooldownKey.TP_COMMAND,
                                    System.currentTimeMillis(),
                                    duration);
                        }
                        if (context.config().tpCommandDebugLogging) {
                            // The intent is resolved a second time for the log only. For a player
                            // destination this reports where the target is at that moment.
                            TeleportDestination resolvedDestination = intent.resolve(
                                    executingPlayer.createCommandSourceStack().getServer()).orElse(null);
                            if (resolvedDestination != null) {
                                debugTp(
                                        context,
                                        "mapTpCompat destination=(%.3f,%.3f,%.3f) unsafe=%s safeLocationEnabled=%s",
                                        resolvedDestination.x(),
                                        resolvedDestination.y(),
                                        resolvedDestination.z(),
                                        unsafe,
                                        context.config().tpCommandUsesSafeLocation);
                            }
                        }
                        context.messageService().sendPlayer(executingPlayer, MessageKey.TP_COMMAND_SUCCESS);
                    }

                    @Override
                    public void onFailure(ServerPlayer executingPlayer, TeleportFailureReason reason) {
                        context.messageService().sendTeleportFailure(executingPlayer, reason);
                    }

                    @Override
                    public void onCancelled(UUID playerId, TeleportFailureReason reason) {
                        // The cancelled player may have left the server; when the lookup returns
                        // null, no message is sent.
                        ServerPlayer cancelledPlayer = server.getPlayerList().getPlayer(playerId);
                        if (cancelledPlayer != null) {
                            context.messageService().sendTeleportFailure(cancelledPlayer, reason);
                        }
                    }
                });
        if (!started) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.REQUEST_CONFLICT);
            return false;
        }
        return true;
    }

    static ParsedCommandResolution parseTeleportCommand(
            String playerName,
            String args,
            boolean unsafe,
            boolean allowTargetSelfSyntax) {
        // Coordinates are tried first, so three numbers are never mistaken for a target token
        // followed by two values.
        Optional<ParsedCoordinatesWithRotation> directCoordinates = parseCoordinatesWithOptionalRotation(args);
        if (directCoordinates.isPresent()) {
            return ParsedCommandResolution.direct(toParsedTeleportCommand(directCoordinates.get(), unsafe));
        }

        // The whole argument string must be one name-like token; any space fails the name pattern.
        if (isPlayerDestinationToken(args)) {
            return ParsedCommandResolution.playerDestination(args);
        }

        // The caller's own name may begin with a digit, so it is not taken for a coordinate.
        if (looksLikeCoordinateToken(firstToken(args)) && !isSelfTarget(playerName, firstToken(args))) {
            return ParsedCommandResolution.unsupported();
        }

        // Without the target-first form allowed in the config, anything not matched so far is
        // unsupported.
        if (!allowTargetSelfSyntax) {
            return ParsedCommandResolution.unsupported();
        }

        ParsedTargetSyntax parsedTargetSyntax = parseTargetSyntax(args);
        // A single token with nothing after it cannot be the target form.
        if (parsedTargetSyntax == null) {
            return ParsedCommandResolution.unsupported();
        }
        if (!isSelfTarget(playerName, parsedTargetSyntax.targetToken())) {
            return ParsedCommandResolution.selfOnly(parsedTargetSyntax.targetToken());
        }

        Optional<ParsedCoordinatesWithRotation> targetCoordinates =
                parseCoordinatesWithOptionalRotation(parsedTargetSyntax.coordinateInput());
        if (targetCoordinates.isEmpty()) {
            // Allows `@s othername`, which is read as a teleport to that player.
            if (isPlayerDestinationToken(parsedTargetSyntax.coordinateInput())) {
                return ParsedCommandResolution.playerDestination(parsedTargetSyntax.coordinateInput());
            }
            return ParsedCommandResolution.unsupported();
        }
        return ParsedCommandResolution.targetSelf(toParsedTeleportCommand(targetCoordinates.get(), unsafe));
    }

    private static ParsedTeleportCommand toParsedTeleportCommand(ParsedCoordinatesWithRotation parsedCoordinates, boolean unsafe) {
        return new ParsedTeleportCommand(
                parsedCoordinates.coordinates(),
                parsedCoordinates.yaw(),
                parsedCoordinates.pitch(),
                unsafe);
    }

    /**
     * Accepts exactly three coordinates, optionally followed by both yaw and pitch. `0 64 0` gives
     * null rotation and `0 64 0 90 10` gives both. `0 64 0 90`, any extra trailing text, and any
     * syntax error all give empty.
     */
    private static Optional<ParsedCoordinatesWithRotation> parseCoordinatesWithOptionalRotation(String input) {
        try {
            StringReader reader = new StringReader(input);
            Coordinates coordinates = VEC3_ARGUMENT.parse(reader);
            reader.skipWhitespace();
            if (!reader.canRead()) {
                return Optional.of(new ParsedCoordinatesWithRotation(coordinates, null, null));
            }
            float yaw = reader.readFloat();
            reader.skipWhitespace();
            if (!reader.canRead()) {
                return Optional.empty();
            }
            float pitch = reader.readFloat();
            reader.skipWhitespace();
            if (reader.canRead()) {
                return Optional.empty();
            }
            return Optional.of(new ParsedCoordinatesWithRotation(coordinates, yaw, pitch));
        } catch (CommandSyntaxException exception) {
            return Optional.empty();
        }
    }

    /**
     * Splits `target rest` into the trimmed target token and the remaining coordinate text.
     * Returns null for null, blank, or single-token input.
     */
    private static ParsedTargetSyntax parseTargetSyntax(String args) {
        if (args == null) {
            return null;
        }
        String trimmedArgs = args.trim();
        if (trimmedArgs.isEmpty()) {
            return null;
        }
        String targetToken = firstToken(trimmedArgs);
        String coordinateInput = tailAfterFirstToken(trimmedArgs);
        if (coordinateInput == null || coordinateInput.isBlank()) {
            return null;
        }
        return new ParsedTargetSyntax(targetToken, coordinateInput.trim());
    }

    private static boolean isPlayerDestinationToken(String input) {
        String token = normalizeTargetToken(input);
        return "@s".equalsIgnoreCase(token)
                || "@p".equalsIgnoreCase(token)
                || token.matches("[A-Za-z0-9_]{1,16}");
    }

    private static boolean isSelfTarget(String playerName, String targetToken) {
        String normalizedTargetToken = normalizeTargetToken(targetToken);
        if (normalizedTargetToken.isEmpty()) {
            return false;
        }
        if ("@s".equalsIgnoreCase(normalizedTargetToken)) {
            return true;
        }
        if ("@p".equalsIgnoreCase(normalizedTargetToken)) {
            return true;
        }
        if (normalizedTargetToken.startsWith("@")) {
            return false;
        }
        return normalizedTargetToken.equalsIgnoreCase(playerName);
    }

    /**
     * Permission level 2 on either the player or the command source counts as operator.
     */
    private static boolean isOperator(CommandSourceStack source, ServerPlayer player) {
        return PermissionUtil.hasPermissionLevel(player, 2) || PermissionUtil.hasPermissionLevel(source, 2);
    }

    /**
     * Splits on whitespace, drops every flag token, and rejoins the rest with single spaces. `  1
     * 2 -UNSAFE 3` gives `1 2 3` with the flag set. Collapsing whitespace matters because
     * `firstToken` splits on the space character only.
     */
    private static ParsedCompatArgs parseUnsafeFlag(String rawArgs) {
        if (rawArgs == null || rawArgs.isBlank()) {
            return new ParsedCompatArgs("", false);
        }
        boolean unsafeFromUserFlag = false;
        StringBuilder cleanedArgs = new StringBuilder();
        for (String token : rawArgs.trim().split("\\s+")) {
            if (token.isBlank()) {
                continue;
            }
            if (UNSAFE_FLAG.equalsIgnoreCase(token)) {
                unsafeFromUserFlag = true;
                continue;
            }
            if (cleanedArgs.length() > 0) {
                cleanedArgs.append(' ');
            }
            cleanedArgs.append(token);
        }
        return new ParsedCompatArgs(cleanedArgs.toString(), unsafeFromUserFlag);
    }

    /**
     * Leading `~` or `^`, a digit, or a `+`, `-` or `.` followed by more characters counts as a
     * coordinate. For example `-5` and `1abc` do, while a lone `-` does not.
     */
    private static boolean looksLikeCoordinateToken(String token) {
        if (token == null || token.isBlank()) {
            return false;
        }
        String normalizedToken = normalizeTargetToken(token);
        if (normalizedToken.isEmpty()) {
            return false;
        }
        char first = normalizedToken.charAt(0);
        if (first == '~' || first == '^') {
            return true;
        }
        if (first == '+' || first == '-' || first == '.') {
            return normalizedToken.length() > 1;
        }
        return Character.isDigit(first);
    }

    private static String normalizeTargetToken(String targetToken) {
        if (targetToken == null) {
            return "";
        }
        String normalized = stripSimpleWrappingQuotes(targetToken.trim()).trim();
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1).trim();
        }
        return normalized;
    }

    /**
     * Needs at least two characters and the same quote character at both ends. A mixed pair such
     * as `'x"` is returned as it is.
     */
    private static String stripSimpleWrappingQuotes(String token) {
        if (token.length() < 2) {
            return token;
        }
        char first = token.charAt(0);
        char last = token.charAt(token.length() - 1);
        boolean wrappedBySingleQuotes = first == '\'' && last == '\'';
        boolean wrappedByDoubleQuotes = first == '"' && last == '"';
        if (!wrappedBySingleQuotes && !wrappedByDoubleQuotes) {
            return token;
        }
        return token.substring(1, token.length() - 1);
    }

    private static CompletableFuture<Suggestions> suggestSelfTarget(
            CommandContext<CommandSourceStack> command,
            SuggestionsBuilder builder) {
        if (command.getSource().getEntity() instanceof ServerPlayer player) {
            List<String> suggestions = List.of("@s", "@p", player.getGameProfile().name());
            return SharedSuggestionProvider.suggest(suggestions, builder);
        }
        return Suggestions.empty();
    }

    /**
     * Splits at the first space character only. Callers pass text already collapsed by
     * `parseUnsafeFlag` or trimmed, so tabs do not reach here.
     */
    private static String firstToken(String input) {
        if (input == null) {
            return "";
        }
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        int firstWhitespace = trimmed.indexOf(' ');
        if (firstWhitespace < 0) {
            return trimmed;
        }
        return trimmed.substring(0, firstWhitespace);
    }

    private static String tailAfterFirstToken(String input) {
        if (input == null) {
            return "";
        }
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        int firstWhitespace = trimmed.indexOf(' ');
        // A string with no space, or ending right after its first space, has no tail and yields an
        // empty string.
        if (firstWhitespace < 0 || firstWhitespace + 1 >= trimmed.length()) {
            return "";
        }
        return trimmed.substring(firstWhitespace + 1).trim();
    }

    /**
     * Replaces line breaks with spaces so one debug entry stays on one log line.
     */
    private static String sanitizeForLog(String value) {
        if (value == null) {
            return "<null>";
        }
        return value.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Formatting runs inside the supplier, after the config check has passed. `Locale.ROOT` keeps
     * `%.3f` output using a dot as the decimal separator.
     */
    private static void debugTp(StellarRtpContext context, String template, Object... args) {
        if (context == null || context.config() == null || !context.config().tpCommandDebugLogging) {
            return;
        }
        LOGGER.info(() -> "[StellarRTP] " + String.format(Locale.ROOT, template, args));
    }

    /**
     * One decimal place with a dot separator: 2500 ms gives `2.5`, and 1049 ms gives `1.0`.
     */
    private static String formatSeconds(long millis) {
        double seconds = millis / 1000.0D;
        return String.format(Locale.US, "%.1f", seconds);
    }

    private record ParsedCompatArgs(String cleanedArgs, boolean unsafeFromUserFlag) {
    }

    private record ParsedTargetSyntax(String targetToken, String coordinateInput) {
    }

    /**
     * A null yaw or pitch means the player keeps the current rotation for that axis.
     */
    private record ParsedCoordinatesWithRotation(Coordinates coordinates, Float yaw, Float pitch) {
    }

    private record ParsedTeleportCommand(Coordinates coordinates, Float yaw, Float pitch, boolean unsafe) {
    }

    /**
     * `command` is set only for the two coordinate kinds, and `targetToken` only for
     * `PLAYER_DESTINATION` and `SELF_ONLY`. The factories below keep that pairing.
     */
    record ParsedCommandResolution(ParsedCommandKind kind, ParsedTeleportCommand command, String targetToken) {
        private static ParsedCommandResolution direct(ParsedTeleportCommand command) {
            return new ParsedCommandResolution(ParsedCommandKind.DIRECT_COORDINATES, command, null);
        }

        private static ParsedCommandResolution targetSelf(ParsedTeleportCommand command) {
            return new ParsedCommandResolution(ParsedCommandKind.TARGET_SELF_COORDINATES, command, null);
        }

        private static ParsedCommandResolution playerDestination(String playerToken) {
            return new ParsedCommandResolution(ParsedCommandKind.PLAYER_DESTINATION, null, playerToken);
        }

        private static ParsedCommandResolution unsupported() {
            return new ParsedCommandResolution(ParsedCommandKind.UNSUPPORTED, null, null);
        }

        private static ParsedCommandResolution selfOnly(String targetToken) {
            return new ParsedCommandResolution(ParsedCommandKind.SELF_ONLY, null, targetToken);
        }
    }

    /**
     * Outcomes of `parseTeleportCommand`; `executeCompatForPlayer` maps each one to a failure
     * message or to one of the two teleport paths.
     */
    enum ParsedCommandKind {
        DIRECT_COORDINATES,
        TARGET_SELF_COORDINATES,
        PLAYER_DESTINATION,
        UNSUPPORTED,
        SELF_ONLY
    }
}
