/*
 * Registers the server's player teleport chat commands with a Brigadier dispatcher and implements
 * each one as a static handler over one shared StellarRtpContext. Player-to-player requests are
 * created, accepted, denied and cancelled through the context's request manager. An accepted
 * request starts the teleport workflow service with callbacks that move the request into its final
 * state and message both participants. Home, back and random-teleport commands go through
 * startGenericCountdown, which starts the same workflow for a single player. Cooldowns are checked
 * before an action and written after it goes ahead, unless the player bypasses them. Handlers
 * return 1 when the command proceeds and 0, after messaging the player, when it is refused.
 */
package org.quatelor.stellarrtp.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.StellarRtpContext;
import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.back.BackUseMode;
import org.quatelor.stellarrtp.cooldown.CooldownKey;
import org.quatelor.stellarrtp.home.HomeData;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.random.RandomTeleportService;
import org.quatelor.stellarrtp.request.TeleportRequest;
import org.quatelor.stellarrtp.request.TeleportRequestState;
import org.quatelor.stellarrtp.request.TeleportRequestType;
import org.quatelor.stellarrtp.teleport.TeleportDestination;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportIntent;
import org.quatelor.stellarrtp.teleport.TeleportSafetyMode;
import org.quatelor.stellarrtp.teleport.TeleportUseCase;
import org.quatelor.stellarrtp.teleport.TeleportWorkflowService;
import org.quatelor.stellarrtp.teleport.countdown.TeleportCountdownService;
import org.quatelor.stellarrtp.util.PermissionUtil;

/**
 * Static-only holder for the command tree and its handlers; the private constructor keeps it from
 * being instantiated.
 */
public final class TeleportCommands {
    private TeleportCommands() {
    }

    /**
     * Builds every root command; each handler lambda captures the same context, so a config reload
     * through that context is seen by later executions. Player and home arguments use
     * StringArgumentType.word(), which accepts a single unquoted word, and /tpr and /rtp are two
     * roots for the same handler.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, StellarRtpContext context) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(TeleportCommands::suggestOnlinePlayerNames)
                        .executes(command -> executeCreateRequest(command, context, TeleportRequestType.TO_PLAYER))));
        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(TeleportCommands::suggestOnlinePlayerNames)
                        .executes(command -> executeCreateRequest(command, context, TeleportRequestType.HERE))));
        // Each accept alias gets a bare form, passing null so the manager chooses the incoming
        // request, and a form naming the requester.
        registerPlayerRequestAliases(dispatcher,
                command -> executeAccept(command, context, null),
                command -> executeAccept(command, context, StringArgumentType.getString(command, "player")),
                "tpyes", "tpaccept", "tpy");
        registerPlayerRequestAliases(dispatcher,
                command -> executeDeny(command, context, null),
                command -> executeDeny(command, context, StringArgumentType.getString(command, "player")),
                "tpno", "tpdeny", "tpn");
        dispatcher.register(Commands.literal("tpcancel")
                .executes(command -> executeCancel(command, context)));
        dispatcher.register(Commands.literal("tplist")
                .executes(command -> executeList(command, context)));
        // A bare /sethome stores the home under the fixed name "home"; a given name is normalized
        // later in executeSetHome.
        dispatcher.register(Commands.literal("sethome")
                .executes(command -> executeSetHome(command, context, "home"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(command -> executeSetHome(command, context, StringArgumentType.getString(command, "name")))));
        // The bare form passes nameProvided false, so executeHome uses the manager's one-argument
        // getHome instead of a lookup by name.
        dispatcher.register(Commands.literal("home")
                .executes(command -> executeHome(command, context, null, false))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((command, builder) -> suggestHomeNames(command, builder, context))
                        .executes(command -> executeHome(command, context, StringArgumentType.getString(command, "name"), true))));
        dispatcher.register(Commands.literal("homes")
                .executes(command -> executeHomes(command, context)));
        dispatcher.register(Commands.literal("delhome")
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((command, builder) -> suggestHomeNames(command, builder, context))
                        .executes(command -> executeDeleteHome(command, context, StringArgumentType.getString(command, "name")))));
        // Only the old name gets home-name suggestions; the new name is free text, validated in
        // executeRenameHome.
        dispatcher.register(Commands.literal("renamehome")
                .then(Commands.argument("old", StringArgumentType.word())
                        .suggests((command, builder) -> suggestHomeNames(command, builder, context))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(command -> executeRenameHome(command, context,
                                        StringArgumentType.getString(command, "old"),
                                        StringArgumentType.getString(command, "name"))))));
        dispatcher.register(Commands.literal("back")
                .executes(command -> executeBack(command, context)));
        dispatcher.register(Commands.literal("tpr")
                .executes(command -> executeTpr(command, context)));
        dispatcher.register(Commands.literal("rtp")
                .executes(command -> executeTpr(command, context)));
        // The requires check runs per source, so sources below permission level 2 neither see nor
        // can run /stellarrtp.
        dispatcher.register(Commands.literal("stellarrtp")
                .requires(source -> PermissionUtil.hasPermissionLevel(source, 2))
                .then(Commands.literal("reload")
                        .executes(command -> executeReload(command, context))));
    }

    /**
     * Registers the same two Command instances under every alias, so the aliases stay identical in
     * behaviour and suggestions.
     */
    private static void registerPlayerRequestAliases(CommandDispatcher<CommandSourceStack> dispatcher,
                                                     Command<CommandSourceStack> defaultAction,
                                                     Command<CommandSourceStack> playerAction,
                                                     String... aliases) {
        for (String alias : aliases) {
            dispatcher.register(Commands.literal(alias)
                    .executes(defaultAction)
                    .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(TeleportCommands::suggestOnlinePlayerNames)
                            .executes(playerAction)));
        }
    }

    /**
     * Refuses a request, in this order, for an offline or unknown target, a request to oneself, or
     * an active TPA_REQUEST cooldown. It then asks the manager to create the request and starts
     * the cooldown only after creation succeeds, so refused attempts cost nothing. Finally it
     * confirms to the requester and sends the target a message with accept and deny buttons.
     */
    private static int executeCreateRequest(CommandContext<CommandSourceStack> command,
                                            StellarRtpContext context,
                                            TeleportRequestType type) throws CommandSyntaxException {
        ServerPlayer requester = command.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(command, "player");
        // Lookup is a case-insensitive match on online players' profile names, so "steve" finds
        // "Steve".
        ServerPlayer target = resolveOnlinePlayerByName(requester.createCommandSourceStack().getServer(), targetName);
        if (target == null) {
            context.messageService().sendPlayer(requester, MessageKey.TPA_PLAYER_NOT_ONLINE, targetName);
            return 0;
        }

        // One timestamp is shared by the cooldown read, request creation and cooldown write, so
        // all three agree on the same instant.
        long now = System.currentTimeMillis();
        // Requesting oneself has no reason of its own and is reported as REQUEST_CONFLICT.
        if (requester.getUUID().equals(target.getUUID())) {
            context.messageService().sendTeleportFailure(requester, TeleportFailureReason.REQUEST_CONFLICT);
            return 0;
        }

        long remaining = getRemainingCooldown(context, requester, CooldownKey.TPA_REQUEST, now);
        if (remaining > 0L) {
            context.messageService().sendTeleportFailure(requester, TeleportFailureReason.COOLDOWN, formatSeconds(remaining));
            return 0;
        }

        // An empty result from the manager is reported as a conflict; what counts as one is
        // decided by the manager.
        var requestOptional = context.teleportRequestManager().create(requester.getUUID(), target.getUUID(), type, now);
        if (requestOptional.isEmpty()) {
            context.messageService().sendTeleportFailure(requester, TeleportFailureReason.REQUEST_CONFLICT);
            return 0;
        }

        // Uses the same now as the cooldown check, so the cooldown starts at the moment the
        // request was made.
        applyCooldownIfNeeded(context, requester, CooldownKey.TPA_REQUEST, now);
        context.messageService().sendPlayer(requester, MessageKey.TPA_REQUEST_SENT, target.getDisplayName());
        // Only TO_PLAYER and HERE are registered by this class, so every other type falls to the
        // HERE wording.
        MessageKey requestReceivedKey = type == TeleportRequestType.TO_PLAYER
                ? MessageKey.TPA_REQUEST_RECEIVED_TO_PLAYER
                : MessageKey.TPA_REQUEST_RECEIVED_HERE;
        Component requestMessage = context.messageService().tr(requestReceivedKey, requester.getDisplayName());
        Component requestMessageWithButtons = Component.empty()
                .append(requestMessage)
                .append(context.messageService().buildTpaActionButtons(Component.literal(requester.getGameProfile().name())));
        context.messageService().sendPlayer(target, requestMessageWithButtons);
        return 1;
    }

    /**
     * Accepts either the request the manager picks (requesterName null) or the one from a named
     * online requester. TO_PLAYER moves the requester to the target and HERE moves the target to
     * the requester. The move then runs as a workflow keyed by the request id, so executeDeny and
     * executeCancel can later cancel it through the countdown service.
     */
    private static int executeAccept(CommandContext<CommandSourceStack> command,
                                     StellarRtpContext context,
                                     String requesterName) throws CommandSyntaxException {
        ServerPlayer acceptor = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        var requestOptional = requesterName == null
                ? context.teleportRequestManager().acceptIncoming(acceptor.getUUID(), now)
                : acceptIncomingFrom(context, acceptor, requesterName, now);
        // With no acceptable request, it checks whether one was already accepted, so a repeated
        // accept during a countdown gets its own message instead of "no pending".
        if (requestOptional.isEmpty()) {
            boolean alreadyAccepted = requesterName == null
                    ? context.teleportRequestManager().hasAcceptedIncoming(acceptor.getUUID(), now)
                    : hasAcceptedIncomingFrom(context, acceptor, requesterName, now);
            context.messageService().sendPlayer(acceptor, alreadyAccepted
                    ? MessageKey.TPA_REQUEST_ALREADY_ACCEPTED
                    : MessageKey.TPA_NO_PENDING);
            return 0;
        }

        TeleportRequest request = requestOptional.get();
        UUID teleportingId;
        TeleportIntent intent;
        if (request.type() == TeleportRequestType.TO_PLAYER) {
            teleportingId = request.requesterId();
            // The destination is a lambda, so the other player's position is read when the
            // teleport executes rather than now; it yields empty if that player is offline or dead
            // by then.
            intent = new TeleportIntent(teleportingId, "tpa",
                    server -> resolvePlayerDestination(server, request.targetId()));
        } else {
            teleportingId = request.targetId();
            intent = new TeleportIntent(teleportingId, "tpahere",
                    server -> resolvePlayerDestination(server, request.requesterId()));
        }

        // The player who will move must be online now; if not, the request is marked failed and
        // only the acceptor is told.
        ServerPlayer teleportingPlayer = acceptor.createCommandSourceStack().getServer().getPlayerList().getPlayer(teleportingId);
        if (teleportingPlayer == null) {
            context.teleportRequestManager().markFailed(request);
            context.messageService().sendTeleportFailure(acceptor, TeleportFailureReason.PLAYER_OFFLINE);
            return 0;
        }
        // A busy player puts the request back to pending rather than failing it, so it can be
        // accepted again later; both participants are told why.
        if (context.isTeleportBusy(teleportingId)) {
            context.teleportRequestManager().returnToPending(request);
            notifyRequestParticipantsOfFailure(context, acceptor.createCommandSourceStack().getServer(), request, TeleportFailureReason.TELEPORT_BUSY);
            return 0;
        }

        // Only the moving player is watched for movement and danger, so the destination player may
        // walk around during the countdown.
        var watchedPlayers = Set.of(teleportingId);
        TeleportCountdownService.CountdownOptions countdownOptions = buildCountdownOptions(context);
        // Captured for onCancelled, which receives only a UUID and has no player to take the
        // server from.
        MinecraftServer requestServer = acceptor.createCommandSourceStack().getServer();
        boolean started = context.teleportWorkflowService().start(
                request.requestId(),
                teleportingPlayer,
                intent,
                now,
                watchedPlayers,
                countdownOptions,
                TeleportUseCase.TPA,
                TeleportSafetyMode.CONFIG_DEFAULT,
                true,
                new TeleportWorkflowService.WorkflowCallback() {
                    @Override
                    public void onSuccess(ServerPlayer player) {
                        // The request passes through EXECUTING into COMPLETED only after the
                        // workflow reports the teleport done.
                        context.teleportRequestManager().markExecuting(request);
                        context.teleportRequestManager().markCompleted(request);
                        notifyRequestParticipants(context, player.createCommandSourceStack().getServer(), request, MessageKey.TELEPORT_SUCCESS);
                    }

                    @Override
                    public void onFailure(ServerPlayer player, TeleportFailureReason reason) {
                        context.teleportRequestManager().markFailed(request);
                        notifyRequestParticipantsOfFailure(context, player.createCommandSourceStack().getServer(), request, reason);
                    }

                    @Override
                    public void onCancelled(UUID playerId, TeleportFailureReason reason) {
                        // REQUEST_CANCELLED and REQUEST_DENIED come from executeCancel and
                        // executeDeny, whose manager calls have already changed the request, so it
                        // is not overwritten with FAILED.
                        if (reason != TeleportFailureReason.REQUEST_CANCELLED
                                && reason != TeleportFailureReason.REQUEST_DENIED) {
                            context.teleportRequestManager().markFailed(request);
                        }
                        notifyRequestParticipantsOfCancellation(context,
                                requestServer,
                                request,
                                playerId,
                                reason);
                    }
                });
        // When the workflow refuses to start, the request is marked failed. If both participants
        // are online they get REQUEST_CONFLICT; otherwise whoever is still online gets
        // PLAYER_OFFLINE.
        if (!started) {
            context.teleportRequestManager().markFailed(request);
            ServerPlayer requester = acceptor.createCommandSourceStack().getServer().getPlayerList().getPlayer(request.requesterId());
            ServerPlayer target = acceptor.createCommandSourceStack().getServer().getPlayerList().getPlayer(request.targetId());
            if (requester != null && target != null) {
                notifyRequestParticipantsOfFailure(context,
                        acceptor.createCommandSourceStack().getServer(),
                        request,
                        TeleportFailureReason.REQUEST_CONFLICT);
            } else {
                if (requester != null) {
                    context.messageService().sendTeleportFailure(requester, TeleportFailureReason.PLAYER_OFFLINE);
                }
                // The UUID comparison keeps a player from being messaged twice when requester and
                // target are the same player.
                if (target != null && !target.getUUID().equals(request.requesterId())) {
                    context.messageService().sendTeleportFailure(target, TeleportFailureReason.PLAYER_OFFLINE);
                }
                // The acceptor gets its own message only when it is neither participant, which
                // avoids a duplicate for the usual case where the acceptor is the target.
                if (!acceptor.getUUID().equals(request.requesterId()) && !acceptor.getUUID().equals(request.targetId())) {
                    context.messageService().sendTeleportFailure(acceptor, TeleportFailureReason.PLAYER_OFFLINE);
                }
            }
            return 0;
        }

        // The player being teleported to is told how long the countdown is. The seconds are
        // rounded up, so 2500 ms becomes ceil(2.5) = 3 and 3000 ms stays 3. No notice is sent when
        // the countdown is 0 and the teleport runs without waiting.
        if (countdownOptions.countdownMillis() > 0L) {
            UUID destinationPlayerId = request.type() == TeleportRequestType.TO_PLAYER ? request.targetId() : request.requesterId();
            ServerPlayer destinationPlayer = acceptor.createCommandSourceStack().getServer().getPlayerList().getPlayer(destinationPlayerId);
            // Skips the notice when the destination player is the same as the one teleporting.
            if (destinationPlayer != null && !destinationPlayer.getUUID().equals(teleportingId)) {
                int seconds = (int) Math.ceil(countdownOptions.countdownMillis() / 1000.0D);
                context.messageService().sendPlayer(destinationPlayer, MessageKey.TPA_COUNTDOWN_TARGET, teleportingPlayer.getDisplayName(), seconds);
            }
        }
        return 1;
    }

    /**
     * Denies the chosen or named incoming request. When a countdown session for it exists,
     * cancelSession fires that workflow's onCancelled with REQUEST_DENIED, which notifies both
     * players; otherwise they are notified here, so the denial is announced once either way.
     */
    private static int executeDeny(CommandContext<CommandSourceStack> command,
                                   StellarRtpContext context,
                                   String requesterName) throws CommandSyntaxException {
        ServerPlayer denier = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        var requestOptional = requesterName == null
                ? context.teleportRequestManager().denyIncoming(denier.getUUID(), now)
                : denyIncomingFrom(context, denier, requesterName, now);
        if (requestOptional.isEmpty()) {
            context.messageService().sendPlayer(denier, MessageKey.TPA_NO_PENDING);
            return 0;
        }

        TeleportRequest request = requestOptional.get();
        boolean cancelledCountdown = context.teleportCountdownService().cancelSession(
                request.requestId(),
                denier.getUUID(),
                TeleportFailureReason.REQUEST_DENIED);
        if (!cancelledCountdown) {
            notifyRequestParticipants(context, denier.createCommandSourceStack().getServer(), request, MessageKey.TPA_REQUEST_DENIED);
        }
        return 1;
    }

    /**
     * Reads the outgoing request before cancelling because cancelOutgoing returns only a boolean,
     * and the request's id and participants are needed afterwards. A false from cancelOutgoing is
     * reported as nothing pending.
     */
    private static int executeCancel(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        var outgoing = context.teleportRequestManager().getOutgoing(player.getUUID(), now);
        if (outgoing.isEmpty()) {
            context.messageService().sendPlayer(player, MessageKey.TPA_NO_PENDING);
            return 0;
        }
        TeleportRequest request = outgoing.get();
        if (!context.teleportRequestManager().cancelOutgoing(player.getUUID(), now)) {
            context.messageService().sendPlayer(player, MessageKey.TPA_NO_PENDING);
            return 0;
        }
        // As in executeDeny, a live countdown session sends the cancellation message through its
        // onCancelled callback, so it is only sent here when no session was cancelled.
        boolean cancelledCountdown = context.teleportCountdownService().cancelSession(
                request.requestId(),
                player.getUUID(),
                TeleportFailureReason.REQUEST_CANCELLED);
        if (!cancelledCountdown) {
            notifyRequestParticipants(context, player.createCommandSourceStack().getServer(), request, MessageKey.TPA_REQUEST_CANCELLED);
        }
        return 1;
    }

    /**
     * Lists the requests the manager returns for this player, one line each, with the other
     * player's name, direction and state. The requester gets a cancel button while the request is
     * pending or counting down. The target gets accept while pending and deny while pending or
     * counting down. Requests in other states get no buttons.
     */
    private static int executeList(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        List<TeleportRequest> requests = context.teleportRequestManager().listFor(player.getUUID(), now);
        context.messageService().sendPlayer(player, MessageKey.TPA_LIST_HEADER, requests.size());
        for (TeleportRequest request : requests) {
            // The other party is whichever id is not the viewer's.
            UUID otherId = request.requesterId().equals(player.getUUID()) ? request.targetId() : request.requesterId();
            // Falls back to the UUID text when the other player is offline, and that text also
            // ends up in the accept and deny button commands.
            String otherName = resolveName(player.createCommandSourceStack().getServer(), otherId);
            Component entry = context.messageService().tr(MessageKey.TPA_LIST_ENTRY,
                    otherName,
                    describeRequestDirection(request, player.getUUID()),
                    describeRequestState(request.state()));
            if (request.requesterId().equals(player.getUUID())
                    && (request.state() == TeleportRequestState.PENDING
                    || request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN)) {
                // copy() returns a mutable component, so buttons can be appended to a message
                // returned as a plain Component.
                entry = entry.copy()
                        .append(Component.literal(" "))
                        .append(context.messageService().buildCommandButton(
                                MessageKey.TPA_BUTTON_CANCEL,
                                MessageKey.TPA_BUTTON_CANCEL_HOVER,
                                "/tpcancel",
                                ChatFormatting.YELLOW));
            } else if (request.targetId().equals(player.getUUID())) {
                if (request.state() == TeleportRequestState.PENDING) {
                    entry = entry.copy()
                            .append(Component.literal(" "))
                            .append(context.messageService().buildCommandButton(
                                    MessageKey.TPA_BUTTON_ACCEPT,
                                    MessageKey.TPA_BUTTON_ACCEPT_HOVER,
                                    "/tpyes " + otherName,
                                    ChatFormatting.GREEN));
                }
                if (request.state() == TeleportRequestState.PENDING
                        || request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN) {
                    entry = entry.copy()
                            .append(Component.literal(" "))
                            .append(context.messageService().buildCommandButton(
                                    MessageKey.TPA_BUTTON_DENY,
                                    MessageKey.TPA_BUTTON_DENY_HOVER,
                                    "/tpno " + otherName,
                                    ChatFormatting.RED));
                }
            }
            context.messageService().sendPlayer(player, entry);
        }
        return 1;
    }

    /**
     * Validates and normalizes the name, then requires the finder to call the player's exact
     * current position safe. The home is stored and echoed under the normalized name, not the
     * typed one.
     */
    private static int executeSetHome(CommandContext<CommandSourceStack> command, StellarRtpContext context, String name) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        MinecraftServer server = player.createCommandSourceStack().getServer();
        Optional<String> normalizedName = context.homeManager().normalizeHomeName(name);
        if (normalizedName.isEmpty()) {
            context.messageService().sendPlayerFailure(player, MessageKey.HOME_NAME_INVALID);
            return 0;
        }
        if (!context.safeLocationFinder().findSafe(player.level(), player.getX(), player.getY(), player.getZ()).safe()) {
            context.messageService().sendPlayerFailure(player, MessageKey.HOME_UNSAFE);
            return 0;
        }

        String finalName = normalizedName.get();
        context.homeManager().setHome(server, player, finalName);
        context.messageService().sendPlayer(player, MessageKey.HOME_SET, finalName);
        return 1;
    }

    /**
     * Checks the HOME cooldown before looking up the home. The cooldown is written only in the
     * success hook, so a cancelled or failed teleport costs no cooldown.
     */
    private static int executeHome(CommandContext<CommandSourceStack> command,
                                   StellarRtpContext context,
                                   String name,
                                   boolean nameProvided) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        MinecraftServer server = player.createCommandSourceStack().getServer();
        long now = System.currentTimeMillis();
        long remaining = getRemainingCooldown(context, player, CooldownKey.HOME, now);
        if (remaining > 0L) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.COOLDOWN, formatSeconds(remaining));
            return 0;
        }

        // The raw name is passed to getHome; any normalization for lookup is left to the home
        // manager.
        Optional<HomeData> homeOptional = nameProvided
                ? context.homeManager().getHome(server, player.getUUID(), name)
                : context.homeManager().getHome(server, player.getUUID());
        if (homeOptional.isEmpty()) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_HOME);
            return 0;
        }

        HomeData home = homeOptional.get();
        TeleportIntent intent = new TeleportIntent(
                player.getUUID(),
                "home",
                serverRef -> resolveStaticDestination(serverRef, new TeleportDestination(
                        home.dimension(), home.x(), home.y(), home.z(), home.yaw(), home.pitch())));
        // Reads the clock again on success so the cooldown starts when the teleport finishes, not
        // when the command was typed.
        Consumer<ServerPlayer> successHook = successfulPlayer ->
                applyCooldownIfNeeded(context, successfulPlayer, CooldownKey.HOME, System.currentTimeMillis());
        boolean started = startGenericCountdown(context, player, intent, TeleportUseCase.HOME,
                TeleportSafetyMode.CONFIG_DEFAULT, true, successHook);
        if (!started) {
            return 0;
        }
        return 1;
    }

    /**
     * An empty list is reported as NO_HOME. Each home gets teleport and delete buttons whose
     * commands are built from the stored name.
     */
    private static int executeHomes(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        List<String> homeNames = context.homeManager().listHomeNames(player.createCommandSourceStack().getServer(), player.getUUID());
        if (homeNames.isEmpty()) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_HOME);
            return 0;
        }

        context.messageService().sendPlayer(player, MessageKey.HOME_LIST_HEADER, homeNames.size());
        for (String homeName : homeNames) {
            Component entry = context.messageService().tr(MessageKey.HOME_LIST_ENTRY, homeName)
                    .append(Component.literal(" "))
                    .append(context.messageService().buildCommandButton(MessageKey.HOME_BUTTON_TELEPORT,
                            MessageKey.HOME_BUTTON_TELEPORT_HOVER, "/home " + homeName, ChatFormatting.GREEN))
                    .append(Component.literal(" "))
                    .append(context.messageService().buildCommandButton(MessageKey.HOME_BUTTON_DELETE,
                            MessageKey.HOME_BUTTON_DELETE_HOVER, "/delhome " + homeName, ChatFormatting.RED));
            context.messageService().sendPlayer(player, entry);
        }
        return 1;
    }

    /**
     * Passes the typed name straight to deleteHome; a false result is reported as NO_HOME.
     */
    private static int executeDeleteHome(CommandContext<CommandSourceStack> command, StellarRtpContext context, String name) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        if (!context.homeManager().deleteHome(player.createCommandSourceStack().getServer(), player.getUUID(), name)) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_HOME);
            return 0;
        }

        context.messageService().sendPlayer(player, MessageKey.HOME_DELETED, name);
        return 1;
    }

    /**
     * Checks in order that the new name is valid, the old home exists and the new name is free, so
     * each refusal gets its own message before renameHome runs. A false from renameHome is still
     * reported as NO_HOME.
     */
    private static int executeRenameHome(CommandContext<CommandSourceStack> command,
                                         StellarRtpContext context,
                                         String oldName,
                                         String newName) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        if (context.homeManager().normalizeHomeName(newName).isEmpty()) {
            context.messageService().sendPlayerFailure(player, MessageKey.HOME_NAME_INVALID);
            return 0;
        }
        if (context.homeManager().getHome(player.createCommandSourceStack().getServer(), player.getUUID(), oldName).isEmpty()) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_HOME);
            return 0;
        }
        // The raw new name is looked up here, while validity was checked on its normalized form.
        if (context.homeManager().getHome(player.createCommandSourceStack().getServer(), player.getUUID(), newName).isPresent()) {
            context.messageService().sendPlayerFailure(player, MessageKey.HOME_ALREADY_EXISTS, newName);
            return 0;
        }

        if (!context.homeManager().renameHome(player.createCommandSourceStack().getServer(), player.getUUID(), oldName, newName)) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_HOME);
            return 0;
        }

        context.messageService().sendPlayer(player, MessageKey.HOME_RENAMED, oldName, newName);
        return 1;
    }

    /**
     * Teleports to the stored back location after the BACK cooldown check. The configured back
     * mode decides what happens to that location on success: CONSUME clears it, SWAP replaces it
     * with the spot the player left, and any other mode leaves it as is.
     */
    private static int executeBack(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        long remaining = getRemainingCooldown(context, player, CooldownKey.BACK, now);
        if (remaining > 0L) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.COOLDOWN, formatSeconds(remaining));
            return 0;
        }

        Optional<BackLocationStore.BackLocation> backOptional = context.backManager().getBack(player.createCommandSourceStack().getServer(), player.getUUID());
        if (backOptional.isEmpty()) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.NO_BACK);
            return 0;
        }

        BackLocationStore.BackLocation back = backOptional.get();
        TeleportIntent intent = new TeleportIntent(
                player.getUUID(),
                "back",
                serverRef -> resolveStaticDestination(serverRef, new TeleportDestination(
                        back.dimension(), back.x(), back.y(), back.z(), back.yaw(), back.pitch())));
        // The mode is read once at command time, so a reload during the countdown does not change
        // what the success hook does.
        BackUseMode backMode = context.config().backMode;
        // The SWAP snapshot is taken when the command runs, so with movement allowed during the
        // countdown the new back point is where /back was typed, not where the player stood at
        // departure.
        BackLocationStore.BackLocation returnSource = backMode == BackUseMode.SWAP
                ? context.backManager().snapshotTeleportSource(player)
                : null;
        Consumer<ServerPlayer> successHook = successfulPlayer -> {
            if (backMode == BackUseMode.CONSUME) {
                context.backManager().clearBack(successfulPlayer.createCommandSourceStack().getServer(), successfulPlayer.getUUID());
                context.messageService().sendPlayer(successfulPlayer, MessageKey.BACK_CONSUMED);
            } else if (backMode == BackUseMode.SWAP && returnSource != null) {
                context.backManager().recordBack(successfulPlayer.createCommandSourceStack().getServer(), successfulPlayer.getUUID(), returnSource);
                context.messageService().sendPlayer(successfulPlayer, MessageKey.BACK_SWAPPED);
            }
            applyCooldownIfNeeded(context, successfulPlayer, CooldownKey.BACK, System.currentTimeMillis());
        };
        // allowBackRecord is false, so updating the back entry is left to the success hook.
        boolean started = startGenericCountdown(context, player, intent, TeleportUseCase.BACK,
                TeleportSafetyMode.CONFIG_DEFAULT, false, successHook);
        if (!started) {
            return 0;
        }
        return 1;
    }

    /**
     * Refuses while the player is busy or on TPR cooldown, then asks the random teleport service
     * to search. Its callbacks get only the server and player UUID, so each one looks the player
     * up again and does nothing for a player who has gone offline.
     */
    private static int executeTpr(CommandContext<CommandSourceStack> command, StellarRtpContext context) throws CommandSyntaxException {
        ServerPlayer player = command.getSource().getPlayerOrException();
        long now = System.currentTimeMillis();
        if (context.isTeleportBusy(player.getUUID())) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.TELEPORT_BUSY);
            return 0;
        }

        long remaining = getRemainingCooldown(context, player, CooldownKey.TPR, now);
        if (remaining > 0L) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.COOLDOWN, formatSeconds(remaining));
            return 0;
        }

        context.messageService().sendPlayer(player, MessageKey.TPR_SEARCHING);
        boolean started = context.randomTeleportService().startSearch(player, new RandomTeleportService.SearchCallback() {
            @Override
            public void onProgress(MinecraftServer server, UUID playerId, int attempts, int maxAttempts) {
                ServerPlayer searchingPlayer = server.getPlayerList().getPlayer(playerId);
                if (searchingPlayer != null) {
                    context.messageService().sendActionBar(searchingPlayer, MessageKey.TPR_PROGRESS, attempts, maxAttempts);
                }
            }

            @Override
            public void onFound(MinecraftServer server, UUID playerId, TeleportDestination destination) {
                ServerPlayer searchingPlayer = server.getPlayerList().getPlayer(playerId);
                if (searchingPlayer == null) {
                    return;
                }
                TeleportIntent intent = new TeleportIntent(
                        playerId,
                        "tpr",
                        ignored -> Optional.of(destination));
                // Its boolean is ignored because startGenericCountdown already messages the player
                // when it refuses.
                startGenericCountdown(context, searchingPlayer, intent, TeleportUseCase.TPR,
                        TeleportSafetyMode.CONFIG_DEFAULT, true,
                        successfulPlayer -> applyCooldownIfNeeded(context, successfulPlayer, CooldownKey.TPR, System.currentTimeMillis()));
            }

            @Override
            public void onFailure(MinecraftServer server, UUID playerId, TeleportFailureReason reason) {
                ServerPlayer searchingPlayer = server.getPlayerList().getPlayer(playerId);
                if (searchingPlayer != null) {
                    context.messageService().sendTeleportFailure(searchingPlayer, reason);
                }
            }
        });
        // A search that does not start is reported as TELEPORT_BUSY.
        if (!started) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.TELEPORT_BUSY);
            return 0;
        }
        // The attempt cooldown starts as soon as the search starts, whatever its outcome. For
        // example, 10 configured seconds give 10000 ms, and a negative value is clamped to 0.
        applyCooldownDurationIfNeeded(context, player, CooldownKey.TPR, now, Math.max(0L, context.config().tprAttemptCooldownSeconds) * 1000L);
        return 1;
    }

    /**
     * Reloads the config, then resends the command tree to every online player so that their
     * client view reflects any changed requirements. The reply goes to the command source, so it
     * also works from the console.
     */
    private static int executeReload(CommandContext<CommandSourceStack> command, StellarRtpContext context) {
        context.reloadConfig();
        MinecraftServer server = command.getSource().getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            server.getCommands().sendCommands(player);
        }
        context.messageService().send(command.getSource(), MessageKey.RELOAD_SAFE);
        return 1;
    }

    /**
     * Shared start path for single-player teleports: refuses if the player is busy, then starts
     * the workflow with only this player watched. Success sends a message and then runs the
     * optional hook; a null hook is skipped. A workflow that will not start is reported as
     * REQUEST_CONFLICT and returns false.
     */
    private static boolean startGenericCountdown(StellarRtpContext context,
                                                 ServerPlayer player,
                                                 TeleportIntent intent,
                                                 TeleportUseCase useCase,
                                                 TeleportSafetyMode requestedMode,
                                                 boolean allowBackRecord,
                                                 Consumer<ServerPlayer> successHook) {
        if (context.isTeleportBusy(player.getUUID())) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.TELEPORT_BUSY);
            return false;
        }

        long now = System.currentTimeMillis();
        // Captured for onCancelled, which must look the player up by UUID because it receives no
        // player.
        MinecraftServer server = player.createCommandSourceStack().getServer();
        // Uses the start overload without a request id, unlike executeAccept, so these sessions
        // are not tied to a request.
        boolean started = context.teleportWorkflowService().start(
                player,
                intent,
                now,
                Set.of(player.getUUID()),
                buildCountdownOptions(context),
                useCase,
                requestedMode,
                allowBackRecord,
                new TeleportWorkflowService.WorkflowCallback() {
                    @Override
                    public void onSuccess(ServerPlayer executingPlayer) {
                        context.messageService().sendPlayer(executingPlayer, MessageKey.TELEPORT_SUCCESS);
                        if (successHook != null) {
                            successHook.accept(executingPlayer);
                        }
                    }

                    @Override
                    public void onFailure(ServerPlayer executingPlayer, TeleportFailureReason reason) {
                        context.messageService().sendTeleportFailure(executingPlayer, reason);
                    }

                    @Override
                    public void onCancelled(UUID playerId, TeleportFailureReason reason) {
                        ServerPlayer cancelled = server.getPlayerList().getPlayer(playerId);
                        if (cancelled != null) {
                            context.messageService().sendTeleportFailure(cancelled, reason);
                        }
                    }
                });
        if (!started) {
            context.messageService().sendTeleportFailure(player, TeleportFailureReason.REQUEST_CONFLICT);
            return false;
        }
        return true;
    }

    /**
     * Snapshots the player's live dimension, position and rotation; an offline or dead player
     * gives empty, which the workflow receives from the intent.
     */
    private static Optional<TeleportDestination> resolvePlayerDestination(MinecraftServer server,
                                                                          UUID playerId) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player == null || !player.isAlive()) {
            return Optional.empty();
        }
        return Optional.of(new TeleportDestination(
                player.level().dimension(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()));
    }

    /**
     * Returns the online name, or the UUID as text when the player is not online.
     */
    private static String resolveName(MinecraftServer server, UUID playerId) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            return player.getName().getString();
        }
        return playerId.toString();
    }

    /**
     * Works out whether the viewer is the one who moves. For TO_PLAYER the requester moves and for
     * HERE the target moves, so a viewer who is the target of a HERE request gets the "viewer
     * moves" label. It returns one of two fixed labels.
     */
    private static String describeRequestDirection(TeleportRequest request, UUID viewerId) {
        boolean viewerIsRequester = request.requesterId().equals(viewerId);
        boolean viewerTeleports = request.type() == TeleportRequestType.TO_PLAYER ? viewerIsRequester : !viewerIsRequester;
        return viewerTeleports ? "你 → 对方" : "对方 → 你";
    }

    private static String describeRequestState(TeleportRequestState state) {
        // An enum switch expression must cover every constant, so adding a state without a label
        // here fails to compile; CREATED shares PENDING's label.
        return switch (state) {
            case CREATED, PENDING -> "等待接受";
            case ACCEPTED_COUNTDOWN -> "倒计时中";
            case EXECUTING -> "正在传送";
            case COMPLETED -> "已完成";
            case DENIED -> "已拒绝";
            case CANCELLED -> "已取消";
            case EXPIRED -> "已过期";
            case FAILED -> "失败";
        };
    }

    /**
     * Checks only that the dimension's level exists on this server; the stored coordinates and
     * rotation are passed on unchanged.
     */
    private static Optional<TeleportDestination> resolveStaticDestination(MinecraftServer server,
                                                                          TeleportDestination destination) {
        if (server.getLevel(destination.dimension()) == null) {
            return Optional.empty();
        }
        return Optional.of(destination);
    }

    /**
     * Null or blank names give null. Otherwise the first online player whose profile name matches,
     * ignoring case, is returned.
     */
    private static ServerPlayer resolveOnlinePlayerByName(MinecraftServer server, String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (online.getGameProfile().name().equalsIgnoreCase(name)) {
                return online;
            }
        }
        return null;
    }

    /**
     * A named requester must be online to be resolved; an offline name returns empty, which
     * executeAccept reports as nothing pending.
     */
    private static Optional<TeleportRequest> acceptIncomingFrom(StellarRtpContext context,
                                                                ServerPlayer acceptor,
                                                                String requesterName,
                                                                long now) {
        ServerPlayer requester = resolveOnlinePlayerByName(acceptor.createCommandSourceStack().getServer(), requesterName);
        if (requester == null) {
            return Optional.empty();
        }
        return context.teleportRequestManager().acceptIncomingFrom(acceptor.getUUID(), requester.getUUID(), now);
    }

    /**
     * Same name resolution as acceptIncomingFrom; an offline requester counts as not accepted.
     */
    private static boolean hasAcceptedIncomingFrom(StellarRtpContext context,
                                                   ServerPlayer acceptor,
                                                   String requesterName,
                                                   long now) {
        ServerPlayer requester = resolveOnlinePlayerByName(acceptor.createCommandSourceStack().getServer(), requesterName);
        return requester != null && context.teleportRequestManager().hasAcceptedIncoming(acceptor.getUUID(), requester.getUUID(), now);
    }

    /**
     * Resolves the requester by name as in acceptIncomingFrom; an offline name returns empty.
     */
    private static Optional<TeleportRequest> denyIncomingFrom(StellarRtpContext context,
                                                              ServerPlayer denier,
                                                              String requesterName,
                                                              long now) {
        ServerPlayer requester = resolveOnlinePlayerByName(denier.createCommandSourceStack().getServer(), requesterName);
        if (requester == null) {
            return Optional.empty();
        }
        return context.teleportRequestManager().denyIncomingFrom(denier.getUUID(), requester.getUUID(), now);
    }

    /**
     * Suggests every online profile name except the source's own; a non-player source such as the
     * console gets all of them.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayerNames(CommandContext<CommandSourceStack> command,
                                                                           SuggestionsBuilder builder) {
        UUID sourcePlayerId = null;
        if (command.getSource().getEntity() instanceof ServerPlayer sourcePlayer) {
            sourcePlayerId = sourcePlayer.getUUID();
        }
        // Copied into a variable that is never reassigned so the filter lambda can capture it.
        UUID finalSourcePlayerId = sourcePlayerId;
        List<String> candidates = command.getSource().getServer().getPlayerList().getPlayers().stream()
                .filter(player -> finalSourcePlayerId == null || !player.getUUID().equals(finalSourcePlayerId))
                .map(player -> player.getGameProfile().name())
                .toList();
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    /**
     * Suggests the source player's home names; any non-player source gets no suggestions.
     */
    private static CompletableFuture<Suggestions> suggestHomeNames(CommandContext<CommandSourceStack> command,
                                                                   SuggestionsBuilder builder,
                                                                   StellarRtpContext context) {
        if (command.getSource().getEntity() instanceof ServerPlayer player) {
            List<String> candidates = context.homeManager().listHomeNames(command.getSource().getServer(), player.getUUID());
            return SharedSuggestionProvider.suggest(candidates, builder);
        }
        return Suggestions.empty();
    }

    /**
     * Cancel and deny reasons send one shared message to both participants. Any other reason goes
     * through sendCancellationMessage, which words it per recipient.
     */
    private static void notifyRequestParticipantsOfCancellation(StellarRtpContext context,
                                                                MinecraftServer server,
                                                                TeleportRequest request,
                                                                UUID cancelledPlayerId,
                                                                TeleportFailureReason reason) {
        if (reason == TeleportFailureReason.REQUEST_CANCELLED) {
            notifyRequestParticipants(context, server, request, MessageKey.TPA_REQUEST_CANCELLED);
            return;
        }
        if (reason == TeleportFailureReason.REQUEST_DENIED) {
            notifyRequestParticipants(context, server, request, MessageKey.TPA_REQUEST_DENIED);
            return;
        }

        ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterId());
        ServerPlayer target = server.getPlayerList().getPlayer(request.targetId());
        ServerPlayer cancelledPlayer = server.getPlayerList().getPlayer(cancelledPlayerId);
        if (requester != null) {
            sendCancellationMessage(context, requester, cancelledPlayer, cancelledPlayerId, reason);
        }
        // Skips the target when it is the same player as the requester, so nobody gets the message
        // twice.
        if (target != null && !target.getUUID().equals(request.requesterId())) {
            sendCancellationMessage(context, target, cancelledPlayer, cancelledPlayerId, reason);
        }
    }

    /**
     * The player who caused the cancellation, or anyone when that player is offline, gets the
     * plain failure reason. Others are told which player cancelled it, with separate wording when
     * the reason is MOVED.
     */
    private static void sendCancellationMessage(StellarRtpContext context,
                                                ServerPlayer recipient,
                                                ServerPlayer cancelledPlayer,
                                                UUID cancelledPlayerId,
                                                TeleportFailureReason reason) {
        if (recipient.getUUID().equals(cancelledPlayerId)) {
            context.messageService().sendTeleportFailure(recipient, reason);
            return;
        }
        if (cancelledPlayer == null) {
            context.messageService().sendTeleportFailure(recipient, reason);
            return;
        }
        MessageKey key = reason == TeleportFailureReason.MOVED
                ? MessageKey.TPA_CANCELLED_OTHER_MOVED
                : MessageKey.TPA_CANCELLED_OTHER;
        context.messageService().sendPlayerFailure(recipient, key, cancelledPlayer.getDisplayName());
    }

    /**
     * Sends one message key to each online participant, skipping the target when it equals the
     * requester.
     */
    private static void notifyRequestParticipants(StellarRtpContext context,
                                                  MinecraftServer server,
                                                  TeleportRequest request,
                                                  MessageKey key) {
        ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterId());
        ServerPlayer target = server.getPlayerList().getPlayer(request.targetId());
        if (requester != null) {
            context.messageService().sendPlayer(requester, key);
        }
        if (target != null && !target.getUUID().equals(request.requesterId())) {
            context.messageService().sendPlayer(target, key);
        }
    }

    /**
     * Same delivery rules as notifyRequestParticipants, but sends a failure reason.
     */
    private static void notifyRequestParticipantsOfFailure(StellarRtpContext context,
                                                           MinecraftServer server,
                                                           TeleportRequest request,
                                                           TeleportFailureReason reason) {
        ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterId());
        ServerPlayer target = server.getPlayerList().getPlayer(request.targetId());
        if (requester != null) {
            context.messageService().sendTeleportFailure(requester, reason);
        }
        if (target != null && !target.getUUID().equals(request.requesterId())) {
            context.messageService().sendTeleportFailure(target, reason);
        }
    }

    /**
     * Converts milliseconds to seconds with one decimal, so 1234 becomes "1.2" and 1250 becomes
     * "1.3". Locale.US keeps the decimal point a dot on every server locale.
     */
    private static String formatSeconds(long millis) {
        double seconds = millis / 1000.0D;
        return String.format(Locale.US, "%.1f", seconds);
    }

    /**
     * Maps each cooldown key to its configured seconds; the enum switch expression must cover
     * every key.
     */
    private static long getCooldownMillis(StellarRtpContext context, CooldownKey key) {
        int seconds = switch (key) {
            case TPA_REQUEST -> context.config().tpaRequestCooldownSeconds;
            case HOME -> context.config().homeCooldownSeconds;
            case BACK -> context.config().backCooldownSeconds;
            case TPR -> context.config().tprCooldownSeconds;
            case TP_COMMAND -> context.config().tpCommandCooldownSeconds;
        };
        // The int is widened to long before the multiply, so large values cannot overflow int;
        // negatives clamp to 0, so -5 gives 0 and 30 gives 30000.
        return Math.max(0L, seconds) * 1000L;
    }

    /**
     * Players who bypass cooldowns always get 0 and are never blocked.
     */
    private static long getRemainingCooldown(StellarRtpContext context, ServerPlayer player, CooldownKey key, long nowMillis) {
        if (isCooldownBypassed(context, player)) {
            return 0L;
        }
        return context.cooldownManager().getRemainingMillis(player.getUUID(), key, nowMillis);
    }

    /**
     * Starts the key's configured cooldown from nowMillis; players who bypass cooldowns are not
     * recorded at all.
     */
    private static void applyCooldownIfNeeded(StellarRtpContext context, ServerPlayer player, CooldownKey key, long nowMillis) {
        if (isCooldownBypassed(context, player)) {
            return;
        }
        long durationMillis = getCooldownMillis(context, key);
        context.cooldownManager().putOnCooldown(player.getUUID(), key, nowMillis, durationMillis);
    }

    /**
     * Like applyCooldownIfNeeded but with an explicit duration, clamped so a negative value
     * becomes 0.
     */
    private static void applyCooldownDurationIfNeeded(StellarRtpContext context,
                                                      ServerPlayer player,
                                                      CooldownKey key,
                                                      long nowMillis,
                                                      long durationMillis) {
        if (isCooldownBypassed(context, player)) {
            return;
        }
        context.cooldownManager().putOnCooldown(player.getUUID(), key, nowMillis, Math.max(0L, durationMillis));
    }

    private static boolean isCooldownBypassed(StellarRtpContext context, ServerPlayer player) {
        return PermissionUtil.bypassesCooldown(player, context.config());
    }

    /**
     * Collects the countdown settings shared by every workflow this class starts. A disabled
     * countdown gives 0 ms, so with the feature off a configured 5 seconds becomes 0 and a
     * negative value also becomes 0. Movement and danger cancellation, plus the movement
     * threshold, are copied from the config as they stand.
     */
    private static TeleportCountdownService.CountdownOptions buildCountdownOptions(StellarRtpContext context) {
        int countdownSeconds = context.config().teleportCountdownEnabled ? context.config().teleportCountdownSeconds : 0;
        long countdownMillis = Math.max(0, countdownSeconds) * 1000L;
        return new TeleportCountdownService.CountdownOptions(
                countdownMillis,
                context.config().cancelOnMove,
                context.config().cancelOnDanger,
                context.config().teleportMovementThreshold);
    }

}
