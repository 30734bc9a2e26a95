// Stand-in for the game's chat Component: styled text with appended siblings.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /**
     * The plain text of this component and all its siblings.
     */
    String getString();

    MutableComponent copy();
}
