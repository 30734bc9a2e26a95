// Stand-in for the game's ClientboundCommandsPacket: the command tree sent to a player's client.
package net.minecraft.network.protocol.game;

import com.mojang.brigadier.tree.RootCommandNode;

public class ClientboundCommandsPacket {
    private final RootCommandNode<?> root;

    public ClientboundCommandsPacket(RootCommandNode<?> root, NodeInspector<?> inspector) {
        this.root = root;
    }

    /**
     * The stand-in client reads the tree as it is instead of decoding a packet.
     */
    public RootCommandNode<?> getRoot() {
        return this.root;
    }

    /**
     * How the game describes argument nodes on the wire; the stand-in sends no bytes.
     */
    public interface NodeInspector<S> {
    }
}
