// Stand-in for Brigadier's LiteralCommandNode: a fixed word such as a command's name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return this.literal;
    }

    /**
     * Brigadier's parse also records this node and its range in the context builder; this one only
     * checks the word and moves the cursor past it.
     */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        if (!rest.startsWith(this.literal) || rest.length() > this.literal.length() && rest.charAt(this.literal.length()) != ' ') {
            throw new CommandSyntaxException("Expected literal " + this.literal, reader.getString(), start);
        }
        reader.setCursor(start + this.literal.length());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (this.literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(this.literal);
        }
        return builder.buildFuture();
    }
}
