// Stand-in for Brigadier's CommandContextBuilder: what parsing has gathered so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(this.source);
        copy.arguments.putAll(this.arguments);
        copy.nodes.addAll(this.nodes);
        copy.command = this.command;
        return copy;
    }

    public S getSource() {
        return this.source;
    }

    /**
     * Brigadier's withArgument takes a ParsedArgument with its range and returns the builder for
     * chaining; this one stores the plain value and returns nothing.
     */
    public void withArgument(String name, Object value) {
        this.arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node, int start, int end) {
        this.nodes.add(new ParsedNode<>(node, start, end));
        this.command = node.getCommand();
    }

    public List<ParsedNode<S>> getNodes() {
        return this.nodes;
    }

    public Command<S> getCommand() {
        return this.command;
    }

    /**
     * Brigadier's build takes the input text and keeps nodes, range and child context; this
     * context gets only the source and a copy of the arguments.
     */
    public CommandContext<S> build() {
        return new CommandContext<>(this.source, Map.copyOf(this.arguments));
    }

    /**
     * A node the input reached, with the characters it took.
     */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }
}
