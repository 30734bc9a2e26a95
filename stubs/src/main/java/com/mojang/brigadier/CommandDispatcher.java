// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a line against the
// nodes its source may use, runs the command it reaches and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return this.root;
    }

    public ParseResults<S> parse(String command, S source) {
        return this.parseNodes(this.root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String message = parse.getContext().getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, reader.getString(), reader.getCursor());
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        // Runs only the one command the parse reached and returns its value; Brigadier's
        // dispatcher also follows redirects and forks, which this stub does not.
        return command.run(parse.getContext().build());
    }

    /**
     * Completions for the end of the parsed text: the children of the last node that ends before
     * it, each asked for what fits the text after that node.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandNode<S> parent = this.root;
        int start = 0;
        for (CommandContextBuilder.ParsedNode<S> node : parse.getContext().getNodes()) {
            if (node.end() < input.length()) {
                parent = node.node();
                start = node.end() + 1;
            }
        }
        List<String> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getContext().getSource())) {
                continue;
            }
            try {
                all.addAll(child.listSuggestions(parse.getContext().build(), new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException ignored) {
                // An argument that cannot suggest here offers nothing.
            }
        }
        // Brigadier merges suggestions with the text ranges they replace and may finish them
        // later; this stub gives bare strings in a future that is already complete.
        return CompletableFuture.completedFuture(new Suggestions(all));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int start = reader.getCursor();
        for (CommandNode<S> child : this.relevantChildren(node, reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContextBuilder<S> childContext = context.copy();
            StringReader childReader = new StringReader(reader);
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), childReader.getCursor());
                }
            } catch (CommandSyntaxException exception) {
                errors.put(child, exception);
                continue;
            }
            childContext.withNode(child, start, childReader.getCursor());
            ParseResults<S> result;
            if (childReader.canRead(2)) {
                childReader.skip();
                result = this.parseNodes(child, childReader, childContext);
            } else {
                result = new ParseResults<>(childContext, childReader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, reader, errors);
    }

    private static <S> boolean isBetter(ParseResults<S> candidate, ParseResults<S> best) {
        if (candidate.getReader().canRead() != best.getReader().canRead()) {
            return !candidate.getReader().canRead();
        }
        return candidate.getExceptions().isEmpty() && !best.getExceptions().isEmpty();
    }

    /**
     * A literal that names the next word is the only way on; otherwise every argument is tried.
     */
    private Collection<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode<S>) {
            return List.of(literal);
        }
        return node.getChildren().stream().filter(child -> !(child instanceof LiteralCommandNode<S>)).toList();
    }
}
