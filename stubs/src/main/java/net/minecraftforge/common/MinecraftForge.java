// Stand-in for Forge's MinecraftForge: its game event bus, handed on to net.neoforged:bus, which
// finds each listener's event type and calls listeners in priority order.
package net.minecraftforge.common;

import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.neoforged.bus.api.BusBuilder;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            this.bus.addListener(listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
            this.bus.addListener(net.neoforged.bus.api.EventPriority.valueOf(priority.name()), listener);
        }

        @Override
        public void post(Event event) {
            this.bus.post(event);
        }
    };

    private MinecraftForge() {
    }
}
