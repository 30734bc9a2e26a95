// Stand-in for Fabric API's Event: holds listeners and an invoker that calls each of them.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] listeners;
    private T invoker;

    @SuppressWarnings("unchecked")
    private Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(this.listeners);
    }

    /**
     * Like Fabric's EventFactory.createArrayBacked: the invoker is rebuilt over the listener array.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    public T invoker() {
        return this.invoker;
    }

    public void register(T listener) {
        T[] grown = java.util.Arrays.copyOf(this.listeners, this.listeners.length + 1);
        grown[this.listeners.length] = listener;
        this.listeners = grown;
        this.invoker = this.invokerFactory.apply(grown);
    }
}
