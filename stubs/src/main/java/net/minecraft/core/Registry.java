// Stand-in for the game's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id overwrites here; the game rejects duplicates.
        this.byId.put(id, value);
        return value;
    }

    public boolean containsKey(Identifier id) {
        return this.byId.containsKey(id);
    }

    public T getValue(Identifier id) {
        return this.byId.get(id);
    }
}
