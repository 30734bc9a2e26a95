/*
 * Builds chat components from MessageKey templates and sends them to command sources or players.
 * Player and command-source messages carry a two-colour "[StellarRTP] " prefix, and failures are
 * shown in red. Every piece of text goes through tr, which turns Component arguments into plain
 * strings and formats the key's default text with Locale.ROOT. If formatting throws, tr falls back
 * to the raw template. Teleport failure reasons map onto message keys through toFailureKey, and
 * the button builders attach run-command click events and hover text. The class keeps no state, so
 * the prefix is rebuilt for each message.
 */
package org.quatelor.stellarrtp.message;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * Centralizes message construction, chat styling, and failure message resolution.
 */
public final class MessageService {
    /**
     * The result is a literal rather than a translatable component, so the wording is fixed on the
     * server from the key's default text and does not depend on the client's language.
     */
    public MutableComponent tr(MessageKey key, Object... args) {
        return Component.literal(this.resolveText(key, args));
    }

    public void send(CommandSourceStack source, MessageKey key, Object... args) {
        // sendSuccess takes a supplier, so the prefixed text is built only when the source
        // delivers it. The false flag turns off broadcasting the message to other admins.
        source.sendSuccess(() -> this.withPrefix(this.tr(key, args)), false);
    }

    public void sendFailure(CommandSourceStack source, MessageKey key, Object... args) {
        // The red style applies only to the message body; the prefix keeps its own colours because
        // withPrefix attaches them as separate siblings.
        source.sendFailure(this.withPrefix(this.tr(key, args).copy().withStyle(ChatFormatting.RED)));
    }

    public void sendPlayer(ServerPlayer player, MessageKey key, Object... args) {
        this.sendPrefixed(player, this.tr(key, args));
    }

    /**
     * This overload sends prebuilt components, such as button rows, without routing them through
     * tr.
     */
    public void sendPlayer(ServerPlayer player, Component message) {
        this.sendPrefixed(player, message);
    }

    public void sendPlayerFailure(ServerPlayer player, MessageKey key, Object... args) {
        this.sendPrefixed(player, this.tr(key, args).copy().withStyle(ChatFormatting.RED));
    }

    public void sendPrefixed(ServerPlayer player, Component message) {
        player.sendSystemMessage(this.withPrefix(message));
    }

    public void sendActionBar(ServerPlayer player, MessageKey key, Object... args) {
        // Action-bar text is sent without the prefix.
        player.sendOverlayMessage(this.tr(key, args));
    }

    public void sendTeleportFailure(ServerPlayer player, TeleportFailureReason reason, Object... args) {
        this.sendPrefixed(player, this.tr(this.toFailureKey(reason), args).withStyle(ChatFormatting.RED));
    }

    public Component withPrefix(Component message) {
        // An unstyled empty root holds the prefix and the body as siblings, so the body does not
        // inherit the prefix's DARK_AQUA colour.
        return Component.empty().append(this.buildPrefix()).append(message);
    }

    public MessageKey toFailureKey(TeleportFailureReason reason) {
        // The switch expression has no default branch, so a new TeleportFailureReason constant
        // will not compile until it is mapped here. The cancelled and denied cases reuse the TPA
        // keys rather than FAILURE_ keys.
        return switch (reason) {
            case MOVED -> MessageKey.FAILURE_MOVED;
            case DAMAGED -> MessageKey.FAILURE_DAMAGED;
            case ATTACKED -> MessageKey.FAILURE_ATTACKED;
            case DANGEROUS_STATE -> MessageKey.FAILURE_DANGEROUS_STATE;
            case PLAYER_OFFLINE -> MessageKey.FAILURE_PLAYER_OFFLINE;
            case TARGET_UNAVAILABLE -> MessageKey.FAILURE_TARGET_UNAVAILABLE;
            case DIMENSION_UNAVAILABLE -> MessageKey.FAILURE_DIMENSION_UNAVAILABLE;
            case CHUNK_UNLOADED -> MessageKey.FAILURE_CHUNK_UNLOADED;
            case NO_SAFE_LOCATION -> MessageKey.FAILURE_NO_SAFE_LOCATION;
            case COOLDOWN -> MessageKey.FAILURE_COOLDOWN;
            case REQUEST_EXPIRED -> MessageKey.FAILURE_REQUEST_EXPIRED;
            case REQUEST_CONFLICT -> MessageKey.FAILURE_REQUEST_CONFLICT;
            case REQUEST_CANCELLED -> MessageKey.TPA_REQUEST_CANCELLED;
            case REQUEST_DENIED -> MessageKey.TPA_REQUEST_DENIED;
            case TELEPORT_BUSY -> MessageKey.FAILURE_TELEPORT_BUSY;
            case NO_HOME -> MessageKey.FAILURE_NO_HOME;
            case NO_BACK -> MessageKey.FAILURE_NO_BACK;
            case INTERNAL_ERROR -> MessageKey.FAILURE_INTERNAL_ERROR;
        };
    }

    public Component buildTpaActionButtons() {
        return this.buildTpaActionButtons(null);
    }

    public Component buildTpaActionButtons(Component requesterName) {
        // A null or blank name gives bare commands, while a name is trimmed and appended; for
        // example " Steve " becomes "/tpyes Steve" and "/tpno Steve".
        String requester = requesterName == null ? "" : requesterName.getString().trim();
        String acceptCommand = requester.isEmpty() ? "/tpyes" : "/tpyes " + requester;
        String denyCommand = requester.isEmpty() ? "/tpno" : "/tpno " + requester;
        MutableComponent accept = this.tr(MessageKey.TPA_BUTTON_ACCEPT)
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand(acceptCommand))
                        .withHoverEvent(new HoverEvent.ShowText(this.tr(MessageKey.TPA_BUTTON_ACCEPT_HOVER))));
        MutableComponent deny = this.tr(MessageKey.TPA_BUTTON_DENY)
                .withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand(denyCommand))
                        .withHoverEvent(new HoverEvent.ShowText(this.tr(MessageKey.TPA_BUTTON_DENY_HOVER))));
        // The leading space separates the buttons from whatever text they are appended to.
        return Component.literal(" ")
                .append(accept)
                .append(Component.literal(" "))
                .append(deny);
    }

    /**
     * Styles the button like the TPA buttons, but the caller chooses the label, hover text,
     * command and colour.
     */
    public MutableComponent buildCommandButton(
            MessageKey label,
            MessageKey hover,
            String command,
            ChatFormatting color
    ) {
        return this.tr(label).withStyle(style -> style.withColor(color)
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(this.tr(hover))));
    }

    private String resolveText(MessageKey key, Object... args) {
        Object[] normalizedArgs = this.normalizeArgs(args);
        try {
            // Locale.ROOT keeps number formatting independent of the server's locale. Extra
            // arguments are ignored, but a missing or mismatched one throws; for example %d given
            // "abc" throws, and the template is then returned with its placeholders intact.
            return String.format(Locale.ROOT, key.defaultText(), normalizedArgs);
        } catch (IllegalFormatException exception) {
            return key.defaultText();
        }
    }

    private Object[] normalizeArgs(Object... args) {
        // The converted values go into a new array, so the caller's varargs array is left
        // unchanged.
        Object[] normalizedArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Component component) {
                normalizedArgs[i] = component.getString();
            } else {
                normalizedArgs[i] = arg;
            }
        }
        return normalizedArgs;
    }

    private Component buildPrefix() {
        return Component.literal("[")
                .withStyle(ChatFormatting.DARK_AQUA)
                .append(this.displayNameComponent())
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_AQUA));
    }

    private Component displayNameComponent() {
        // The mod id is fixed, so the name here is always "StellarRTP". findSplitIndex then
        // returns 7, which colours "Stellar" aqua and "RTP" blue.
        String displayName = this.toDisplayName("stellarrtp");
        int splitIndex = this.findSplitIndex(displayName);
        // The bounds check covers -1, meaning no capital after the first character, and falls back
        // to a single aqua name.
        if (splitIndex > 0 && splitIndex < displayName.length()) {
            return Component.literal(displayName.substring(0, splitIndex))
                    .withStyle(ChatFormatting.AQUA)
                    .append(Component.literal(displayName.substring(splitIndex))
                            .withStyle(ChatFormatting.BLUE));
        }
        return Component.literal(displayName).withStyle(ChatFormatting.AQUA);
    }

    private int findSplitIndex(String displayName) {
        // The search starts at index 1 so that a leading capital is never treated as a split
        // point.
        for (int i = 1; i < displayName.length(); i++) {
            if (Character.isUpperCase(displayName.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private String toDisplayName(String modId) {
        if ("stellarrtp".equals(modId)) {
            return "StellarRTP";
        }

        // For other ids the text is split on runs of non-alphanumerics and each piece is
        // title-cased, so "my_mod-id" becomes "MyModId". A leading separator yields an empty first
        // piece, which is skipped.
        String[] pieces = modId.split("[^A-Za-z0-9]+");
        StringBuilder builder = new StringBuilder();
        for (String piece : pieces) {
            if (piece.isEmpty()) {
                continue;
            }
            builder.append(Character.toUpperCase(piece.charAt(0)));
            if (piece.length() > 1) {
                builder.append(piece.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        if (builder.isEmpty()) {
            // An id made only of separators leaves the builder empty, and the id is then returned
            // unchanged.
            return modId;
        }
        return builder.toString();
    }
}
