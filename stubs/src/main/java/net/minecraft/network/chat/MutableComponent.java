// Stand-in for the game's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        this.style = this.style.withColor(color);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(this.style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(this.text);
        for (Component sibling : this.siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this.text);
        copy.siblings.addAll(this.siblings);
        copy.style = this.style;
        return copy;
    }

    /**
     * The text as the stand-in server prints it: a clickable part is followed by its command in
     * parentheses.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.text);
        for (Component sibling : this.siblings) {
            builder.append(sibling);
        }
        // Only a run-command click is printed; colour and hover text leave no mark on the line.
        if (this.style.clickEvent() instanceof ClickEvent.RunCommand run) {
            builder.append('(').append(run.command()).append(')');
        }
        return builder.toString();
    }
}
