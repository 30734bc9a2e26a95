/*
 * Provides a player-only /stp command that teleports the caller, and only the caller, to parsed
 * coordinates with optional yaw and pitch, plus an event hook that reroutes non-operator tp
 * commands into it. register adds the literal with a greedy argument, so the parsing here decides
 * the syntax; registerRewriteHook attaches a command-perform listener that reparses rewritten
 * input and marks the player so the next compat run may default to unsafe. executeCompatForPlayer
 * strips -unsafe tokens, applies config gates and resolves the args into direct or self-target
 * coordinates. executeSelfCoordinateTeleport then checks relative-coordinate and cooldown rules
 * and starts a countdown session whose callback performs a safe or unsafe teleport.
 */
package org.quatelor.stellarrtp.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandPerformEvent;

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
import org.quatelor.stellarrtp.teleport.TeleportExecutor;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportIntent;
import org.quatelor.stellarrtp.teleport.countdown.TeleportCountdownService;
import org.quatelor.stellarrtp.util.PermissionUtil;

public final class MapTpCompatCommands {
    /**
     * Matched case-insensitively at any position by parseUnsafeFlag, so "-UNSAFE 10 64 10" and "10
     * 64 10 -unsafe" both set the flag and leave "10 64 10" as the arguments.
     */
    private static final String UNSAFE_FLAG = "-unsafe";
    /**
     * The vanilla vec3 parser is reused on plain strings outside the dispatcher, so ~ and ^
     * notation is accepted here and checked later for relativity.
     */
    private static final Vec3Argument VEC3_ARGUMENT = Vec3Argument.vec3();
    private static final Logger LOGGER = Logger.getLogger(MapTpCompatCommands.class.getName());

    /**
     * Static guard that makes registerRewriteHook add its listener at most once for the life of
     * the class.
     */
    private static boolean rewriteHookRegistered;

    private MapTpCompatCommands() {
    }

    /**
     * A bare "stp" goes to executeUnsupported, while any text after it is captured whole by the
     * greedy string, so Brigadier never rejects the argument shape itself.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, StellarRtpContext context) {
        dispatcher.register(
            Commands.literal("stp")
                .executes(command -> executeUnsupported(command, context))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                    .suggests(MapTpCompatCommands::suggestSelfTarget)
                    .executes(command -> executeCompat(command, context, StringArgumentType.getString(command, "args")))
                )
        );
    }

    /**
     * Second and later calls return at once, so the context passed to the first call is the one
     * the listener keeps using.
     */
    public static void registerRewriteHook(StellarRtpContext context) {
        if (rewriteHookRegistered) {
            return;
        }
        rewriteHookRegistered = true;

        // The listener always returns pass, so it never cancels a command; its only effect is to
        // replace the parse results before execution.
        CommandPerformEvent.EVENT.register(event -> {
            rewriteNonOpTpToCompatCommand(event, context);
            return EventResult.pass();
        });
    }

    /**
     * getPlayerOrException throws for non-player sources such as the console, so the command only
     * works for players.
     */
    private static int executeCompat(CommandContext<CommandSourceStack> command, StellarRtpContext context, String args) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        return executeCompatForPlayer(command.getSource(), player, context, args);
    }

    /**
     * Clears any pending mark so a rewritten bare tp cannot leave an unsafe default waiting for a
     * later stp.
     */
    private static int executeUnsupported(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        TpCompatRewriteState.clear(player.getUUID());
        context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
        return 0;
    }

    /**
     * Returns 1 only when a teleport session was started and 0 on every rejection, each of which
     * sends the player a message first; the checks run in order: feature switch, empty args,
     * unsafe-flag permission, then parsing.
     */
    private static int executeCompatForPlayer(CommandSourceStack source, ServerPlayer player, StellarRtpContext context, String rawArgs) {
        // Taken once and passed to the cooldown lookup, the countdown start and putOnCooldown, so
        // all three use the same timestamp.
        long now = System.currentTimeMillis();
        boolean operator = isOperator(source, player);

        if (!operator && !context.config().nonOpTpCommandEnabled) {
            // A mark the /tp rewrite set is dropped too, so it cannot reach a later command.
            TpCompatRewriteState.clear(player.getUUID());
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_DISABLED);
            return 0;
        }

        ParsedCompatArgs parsedArgs = parseUnsafeFlag(rawArgs);
        String args = parsedArgs.cleanedArgs();
        boolean unsafeFromUserFlag = parsedArgs.unsafeFromUserFlag();

        // Consumed before any later early return, so a pending mark set by the /tp rewrite never
        // outlives this one command, even when the command is rejected below.
        boolean mapCompatRewritePending = TpCompatRewriteState.consumeMapCompatDefaultUnsafePending(player.getUUID());
        boolean mapCompatDefaultUnsafeEnabled = context.config().tpCommandMapCompatDefaultUnsafe;
        boolean safeLocationEnabled = context.config().tpCommandUsesSafeLocation;
        boolean unsafeFromMapCompatDefault = mapCompatRewritePending && mapCompatDefaultUnsafeEnabled;
        // Any one of three sources makes the teleport unsafe: the user flag, a pending rewrite
        // mark with the map-compat default enabled, or safe location turned off; with
        // tpCommandUsesSafeLocation false every compat teleport is unsafe.
        boolean unsafe = unsafeFromUserFlag
            || unsafeFromMapCompatDefault
            || !safeLocationEnabled;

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
            safeLocationEnabled
        );

        // Empty after flag stripping when the only tokens were -unsafe, as in "stp -unsafe".
        if (args.isEmpty()) {
            debugTp(context, "parseResult=UNSUPPORTED reason=empty_args");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }

        // Only a user-typed flag is gated here; operators may always use it, and an unsafe result
        // from the map-compat default or disabled safe location passes this check.
        if (unsafeFromUserFlag && !operator && !context.config().tpCommandUnsafeFlagEnabled) {
            debugTp(context, "parseResult=UNSAFE_DISABLED");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSAFE_DISABLED);
            return 0;
        }

        // The computed unsafe value travels inside the parsed command, so the later teleport uses
        // exactly what was decided here.
        ParsedCommandResolution parsedCommandResolution = parseTeleportCommand(
            player,
            args,
            unsafe,
            context.config().tpCommandAllowTargetSelfSyntax
        );
        if (parsedCommandResolution.kind() == ParsedCommandKind.UNSUPPORTED) {
            debugTp(context, "parseResult=UNSUPPORTED");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }

        if (parsedCommandResolution.kind() == ParsedCommandKind.SELF_ONLY) {
            debugTp(context, "parseResult=SELF_ONLY targetToken='%s'", sanitizeForLog(parsedCommandResolution.targetToken()));
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_SELF_ONLY);
            return 0;
        }

        // Both remaining kinds are built from toParsedTeleportCommand, which always returns an
        // object, so this branch only guards the record's nullable field.
        ParsedTeleportCommand parsedTeleportCommand = parsedCommandResolution.command();
        if (parsedTeleportCommand == null) {
            debugTp(context, "parseResult=UNSUPPORTED reason=null_parsed_command");
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX);
            return 0;
        }

        debugTp(context, "parseResult=%s", parsedCommandResolution.kind());

        return executeSelfCoordinateTeleport(
            source,
            player,
            context,
            parsedTeleportCommand.coordinates(),
            parsedTeleportCommand.yaw(),
            parsedTeleportCommand.pitch(),
            now,
            parsedTeleportCommand.unsafe()
        );
    }

    /**
     * Checks run as relative coordinates, then cooldown, then position resolution, so a rejected
     * command never reads the position or touches the cooldown.
     */
    private static int executeSelfCoordinateTeleport(CommandSourceStack source, ServerPlayer player, StellarRtpContext context, Coordinates coordinates, Float yaw, Float pitch, long now, boolean unsafe) {
        // Any relative axis rejects the whole command when disallowed; for example "100 ~ 100"
        // fails because Y is relative.
        if (!context.config().tpCommandAllowsRelativeCoordinates && (coordinates.isXRelative() || coordinates.isYRelative() || coordinates.isZRelative())) {
            context.messageService().sendPlayerFailure(player, MessageKey.TP_COMMAND_RELATIVE_DISABLED);
            return 0;
        }

        boolean cooldownBypassed = PermissionUtil.bypassesCooldown(player, context.config());
        long remaining = context.cooldownManager().getRemainingMillis(player.getUUID(), CooldownKey.TP_COMMAND, now);
        // Remaining cooldown blocks only non-operators without the bypass permission; the message
        // shows seconds with one decimal, so 2500 ms becomes "2.5".
        if (remaining > 0L && !isOperator(source, player) && !cooldownBypassed) {
            context.messageService().sendTeleportFailure(
                player,
                TeleportFailureReason.COOLDOWN,
                formatSeconds(remaining)
            );
            return 0;
        }

        // Resolved now against the command source, so relative coordinates are taken from where
        // the player stood when typing, not where they stand when a countdown ends.
        Vec3 position = coordinates.getPosition(source);
        // Missing yaw or pitch keeps the player's current rotation as captured at this moment.
        float destinationYaw = yaw != null ? yaw : player.getYRot();
        float destinationPitch = pitch != null ? pitch : player.getXRot();

        TeleportDestination destination = new TeleportDestination(
            player.level().dimension(),
            position.x,
            position.y,
            position.z,
            destinationYaw,
            destinationPitch
        );

        // The resolver ignores its server argument and always yields the fixed destination built
        // above, so the empty-destination branch in onExecute is not reached for this intent.
        TeleportIntent intent = new TeleportIntent(player.getUUID(), "map_tp_compat", ignored -> Optional.of(destination));
        boolean started = startCompatTeleport(context, player, intent, now, unsafe);
        if (!started) {
            return 0;
        }

        // Cooldown is set only after the session started, so a conflicting request costs nothing,
        // and it counts from the command time; a negative config value clamps to 0, while 30
        // seconds gives 30000 ms.
        if (!isOperator(source, player) && !cooldownBypassed) {
            long duration = Math.max(0L, context.config().tpCommandCooldownSeconds) * 1000L;
            context.cooldownManager().putOnCooldown(player.getUUID(), CooldownKey.TP_COMMAND, now, duration);
        }

        return 1;
    }

    /**
     * Unsafe teleports get no countdown and no move or danger cancellation; otherwise the
     * countdown follows config only when tpCommandUsesCountdown is on, e.g. 5 seconds gives 5000
     * ms and a negative value gives 0.
     */
    private static boolean startCompatTeleport(StellarRtpContext context, ServerPlayer player, TeleportIntent intent, long now, boolean unsafe) {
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

        boolean started = context.teleportCountdownService().start(
            player,
            intent,
            now,
            Set.of(player.getUUID()),
            new TeleportCountdownService.CountdownOptions(countdownMillis, cancelOnMove, cancelOnDanger),
            new TeleportCountdownService.SessionCallback() {
                @Override
                public void onExecute(ServerPlayer executingPlayer, TeleportIntent pendingIntent) {
                    Optional<TeleportDestination> destinationOptional = pendingIntent.resolve(getServer(executingPlayer));
                    if (destinationOptional.isEmpty()) {
                        context.messageService().sendTeleportFailure(executingPlayer, TeleportFailureReason.TARGET_UNAVAILABLE);
                        return;
                    }

                    TeleportExecutor.TeleportResult result = unsafe
                        ? context.teleportExecutor().executeUnsafe(
                            getServer(executingPlayer),
                            executingPlayer,
                            destinationOptional.get()
                        )
                        : context.teleportExecutor().execute(
                            getServer(executingPlayer),
                            executingPlayer,
                            destinationOptional.get()
                        );

                    if (result.success()) {
                        context.messageService().sendPlayer(executingPlayer, MessageKey.TP_COMMAND_SUCCESS);
                        return;
                    }

                    context.messageService().sendTeleportFailure(executingPlayer, result.reason());
                }

                @Override
                public void onCancelled(UUID playerId, TeleportIntent pendingIntent, TeleportFailureReason reason) {
                    // Only a UUID is supplied, so the player is looked up through the original
                    // player's server; if they have left, the lookup is null and no message is
                    // sent.
                    ServerPlayer cancelledPlayer = getServer(player).getPlayerList().getPlayer(playerId);
                    if (cancelledPlayer != null) {
                        context.messageService().sendTeleportFailure(cancelledPlayer, reason);
                    }
                }
            }
        );

        // A refused start is always reported as a request conflict, and the false return keeps the
        // caller from setting a cooldown.
        if (!started) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.REQUEST_CONFLICT);
            return false;
        }

        return true;
    }

    private static ParsedCommandResolution parseTeleportCommand(
        ServerPlayer player,
        String args,
        boolean unsafe,
        boolean allowTargetSelfSyntax
    ) {
        Optional<ParsedCoordinatesWithRotation> directCoordinates = parseCoordinatesWithOptionalRotation(args);
        if (directCoordinates.isPresent()) {
            return ParsedCommandResolution.direct(toParsedTeleportCommand(directCoordinates.get(), unsafe));
        }

        // Input such as "10 abc" fails coordinate parsing but starts like a coordinate. It is
        // rejected here rather than taken as a player name with a tail, unless it is the caller's
        // own name, which may begin with a digit.
        if (looksLikeCoordinateToken(firstToken(args)) && !isSelfTarget(player, firstToken(args))) {
            // Malformed coordinate input is reported as unsupported syntax instead of being treated as a target.
            return ParsedCommandResolution.unsupported();
        }

        if (!allowTargetSelfSyntax) {
            return ParsedCommandResolution.unsupported();
        }

        ParsedTargetSyntax parsedTargetSyntax = parseTargetSyntax(args);
        if (parsedTargetSyntax == null) {
            return ParsedCommandResolution.unsupported();
        }

        if (!isSelfTarget(player, parsedTargetSyntax.targetToken())) {
            return ParsedCommandResolution.selfOnly(parsedTargetSyntax.targetToken());
        }

        Optional<ParsedCoordinatesWithRotation> targetCoordinates = parseCoordinatesWithOptionalRotation(parsedTargetSyntax.coordinateInput());
        if (targetCoordinates.isEmpty()) {
            return ParsedCommandResolution.unsupported();
        }

        return ParsedCommandResolution.targetSelf(toParsedTeleportCommand(targetCoordinates.get(), unsafe));
    }

    private static ParsedTeleportCommand toParsedTeleportCommand(ParsedCoordinatesWithRotation parsedCoordinates, boolean unsafe) {
        return new ParsedTeleportCommand(
            parsedCoordinates.coordinates(),
            parsedCoordinates.yaw(),
            parsedCoordinates.pitch(),
            unsafe
        );
    }

    /**
     * Accepts exactly three coordinates, or three followed by both yaw and pitch; "1 2 3 90" is
     * empty, while "1 2 3 90 0" gives yaw 90 and pitch 0, and any syntax error also gives empty.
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
            // Yaw without pitch is rejected, since rotation is only taken as a pair.
            if (!reader.canRead()) {
                return Optional.empty();
            }

            float pitch = reader.readFloat();
            reader.skipWhitespace();
            // Trailing text after the pitch rejects the whole input rather than being ignored.
            if (reader.canRead()) {
                return Optional.empty();
            }

            return Optional.of(new ParsedCoordinatesWithRotation(coordinates, yaw, pitch));
        } catch (CommandSyntaxException exception) {
            return Optional.empty();
        }
    }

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

    private static boolean isSelfTarget(ServerPlayer player, String targetToken) {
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

        return normalizedTargetToken.equalsIgnoreCase(player.getGameProfile().name());
    }

    /**
     * Permission level 2 on either the player or the command source makes the caller an operator.
     */
    private static boolean isOperator(CommandSourceStack source, ServerPlayer player) {
        return PermissionUtil.hasPermissionLevel(player, 2) || PermissionUtil.hasPermissionLevel(source, 2);
    }

    /**
     * Operators and non-player sources are skipped, leaving their tp untouched; for others, when
     * the rewrite helper reports a vanilla tp root, the player is marked and the event's parse
     * results are replaced by parsing the rewritten text with the same source.
     */
    private static void rewriteNonOpTpToCompatCommand(CommandPerformEvent event, StellarRtpContext context) {
        ParseResults<CommandSourceStack> results = event.getResults();
        if (results == null || results.getContext() == null) {
            return;
        }

        Object sourceObject = results.getContext().getSource();
        if (!(sourceObject instanceof CommandSourceStack source)) {
            return;
        }

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isOperator(source, player)) {
            return;
        }

        String input = results.getReader().getString();
        if (input == null || input.isBlank()) {
            return;
        }

        // The leading slash is removed after trimming, so "/tp ..." and "tp ..." reach the rewrite
        // helper in the same form.
        String strippedInput = stripLeadingSlash(input.trim());
        TpCompatCommandRewrite.RewriteResult rewriteResult = TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed(strippedInput);
        if (!rewriteResult.rewrittenFromVanillaTp()) {
            return;
        }

        // The mark is set whatever the config says; executeCompatForPlayer consumes it and only
        // then applies tpCommandMapCompatDefaultUnsafe.
        TpCompatRewriteState.markMapCompatDefaultUnsafePending(player.getUUID());
        boolean mapCompatDefaultUnsafeEnabled = context.config().tpCommandMapCompatDefaultUnsafe;
        boolean safeLocationEnabled = context.config().tpCommandUsesSafeLocation;
        String rewritten = rewriteResult.command();
        String root = firstToken(strippedInput);
        String tail = tailAfterFirstToken(strippedInput);

        debugTp(
            context,
            "rewrite inputRoot='%s' inputTail='%s' rewritten='%s' dispatched='%s' rewriteMarkedPending=%s mapCompatDefaultUnsafeConfig=%s tpCommandUsesSafeLocation=%s player=%s uuid=%s",
            sanitizeForLog(root),
            sanitizeForLog(tail),
            sanitizeForLog(rewritten),
            sanitizeForLog(rewritten),
            true,
            mapCompatDefaultUnsafeEnabled,
            safeLocationEnabled,
            player.getGameProfile().name(),
            player.getUUID()
        );

        // Parsing with the server's own dispatcher means the rewritten command is executed instead
        // of the typed one.
        event.setResults(source.getServer().getCommands().getDispatcher().parse(rewritten, source));
    }

    private static String stripLeadingSlash(String input) {
        if (input.startsWith("/")) {
            return input.substring(1);
        }
        return input;
    }

    /**
     * Splits on whitespace runs and rejoins with single spaces, so "  1   2  3 " becomes "1 2 3";
     * firstToken and tailAfterFirstToken search for a single space and depend on this shape.
     */
    private static ParsedCompatArgs parseUnsafeFlag(String rawArgs) {
        if (rawArgs == null || rawArgs.isBlank()) {
            return new ParsedCompatArgs("", false);
        }

        boolean unsafeFromUserFlag = false;
        StringBuilder cleanedArgs = new StringBuilder();

        String[] tokens = rawArgs.trim().split("\\s+");
        for (String token : tokens) {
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
     * Tilde and caret always count; a sign or dot counts only when followed by more text, so "-5"
     * and ".5" are true, a lone "-" is false, and "abc" is false.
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
     * Strips only when both ends carry the same quote kind; a mixed pair or a token shorter than
     * two characters is returned unchanged.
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

    private static CompletableFuture<Suggestions> suggestSelfTarget(CommandContext<CommandSourceStack> command, SuggestionsBuilder builder) {
        if (!(command.getSource().getEntity() instanceof ServerPlayer player)) {
            return Suggestions.empty();
        }

        List<String> suggestions = List.of(
            "@s",
            "@p",
            player.getGameProfile().name()
        );

        return SharedSuggestionProvider.suggest(suggestions, builder);
    }

    /**
     * The server is reached through a command source stack created from the player.
     */
    private static MinecraftServer getServer(ServerPlayer player) {
        return player.createCommandSourceStack().getServer();
    }

    /**
     * Splits at the first space character only, which is enough because callers pass text already
     * normalized by parseUnsafeFlag or trimmed command input.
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

    /**
     * Returns empty when there is no space or nothing follows it, and trims the remainder.
     */
    private static String tailAfterFirstToken(String input) {
        if (input == null) {
            return "";
        }

        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return "";
        }

        int firstWhitespace = trimmed.indexOf(' ');
        if (firstWhitespace < 0 || firstWhitespace + 1 >= trimmed.length()) {
            return "";
        }

        return trimmed.substring(firstWhitespace + 1).trim();
    }

    /**
     * Newlines and carriage returns become spaces so each debug entry stays on one log line.
     */
    private static String sanitizeForLog(String value) {
        if (value == null) {
            return "<null>";
        }
        return value.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Does nothing unless tpCommandDebugLogging is on, and a null context or config is silent; the
     * supplier defers formatting until the logger accepts an info record.
     */
    private static void debugTp(StellarRtpContext context, String template, Object... args) {
        if (context == null || context.config() == null || !context.config().tpCommandDebugLogging) {
            return;
        }

        LOGGER.info(() -> "[StellarRTP] " + String.format(Locale.ROOT, template, args));
    }

    /**
     * Locale.US keeps a dot as the decimal separator, so 1500 ms always formats as "1.5".
     */
    private static String formatSeconds(long millis) {
        double seconds = millis / 1000.0D;
        return String.format(Locale.US, "%.1f", seconds);
    }

    private enum ParsedCommandKind {
        DIRECT_COORDINATES,
        TARGET_SELF_COORDINATES,
        UNSUPPORTED,
        SELF_ONLY
    }

    private record ParsedCoordinatesWithRotation(Coordinates coordinates, Float yaw, Float pitch) {
    }

    private record ParsedTeleportCommand(Coordinates coordinates, Float yaw, Float pitch, boolean unsafe) {
    }

    private record ParsedTargetSyntax(String targetToken, String coordinateInput) {
    }

    /**
     * The factories set exactly one payload: a command for the two coordinate kinds, a target
     * token for SELF_ONLY, and neither for UNSUPPORTED.
     */
    private record ParsedCommandResolution(ParsedCommandKind kind, ParsedTeleportCommand command, String targetToken) {
        private static ParsedCommandResolution direct(ParsedTeleportCommand command) {
            return new ParsedCommandResolution(ParsedCommandKind.DIRECT_COORDINATES, command, null);
        }

        private static ParsedCommandResolution targetSelf(ParsedTeleportCommand command) {
            return new ParsedCommandResolution(ParsedCommandKind.TARGET_SELF_COORDINATES, command, null);
        }

        private static ParsedCommandResolution unsupported() {
            return new ParsedCommandResolution(ParsedCommandKind.UNSUPPORTED, null, null);
        }

        private static ParsedCommandResolution selfOnly(String targetToken) {
            return new ParsedCommandResolution(ParsedCommandKind.SELF_ONLY, null, targetToken);
        }
    }

    private record ParsedCompatArgs(String cleanedArgs, boolean unsafeFromUserFlag) {
    }
}
