// Stand-in for the game's Vec3Argument: three coordinates, each absolute or "~"-relative to the
// source, or all three "^"-local (left, up, forwards from where the source looks). A whole
// number on a horizontal axis stands for the middle of that block.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centerCorrect;

    private Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean local = reader.canRead() && reader.peek() == '^';
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
            }
            if ((reader.peek() == '^') != local) {
                throw new CommandSyntaxException("Cannot mix world & local coordinates (everything must either use ^ or not)",
                        reader.getString(), reader.getCursor());
            }
            relative[axis] = reader.peek() == '~' || reader.peek() == '^';
            if (relative[axis]) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    continue;
                }
            }
            int start = reader.getCursor();
            values[axis] = reader.readDouble();
            boolean wholeNumber = !reader.getString().substring(start, reader.getCursor()).contains(".");
            if (!relative[axis] && axis != 1 && this.centerCorrect && wholeNumber) {
                values[axis] += 0.5D;
            }
        }
        return local ? new LocalCoordinates(values[0], values[1], values[2]) : new WorldCoordinates(values, relative);
    }

    private record WorldCoordinates(double[] values, boolean[] relative) implements Coordinates {
        @Override
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 origin = source.getPosition();
            return new Vec3(this.values[0] + (this.relative[0] ? origin.x : 0.0D),
                    this.values[1] + (this.relative[1] ? origin.y : 0.0D),
                    this.values[2] + (this.relative[2] ? origin.z : 0.0D));
        }

        @Override
        public boolean isXRelative() {
            return this.relative[0];
        }

        @Override
        public boolean isYRelative() {
            return this.relative[1];
        }

        @Override
        public boolean isZRelative() {
            return this.relative[2];
        }
    }

    private record LocalCoordinates(double left, double up, double forwards) implements Coordinates {
        @Override
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 forwardAxis = direction(source.getYRot(), source.getXRot());
            Vec3 upAxis = direction(source.getYRot(), source.getXRot() - 90.0F);
            // Up crossed with forwards points to the left hand.
            Vec3 leftAxis = new Vec3(upAxis.y * forwardAxis.z - upAxis.z * forwardAxis.y,
                    upAxis.z * forwardAxis.x - upAxis.x * forwardAxis.z,
                    upAxis.x * forwardAxis.y - upAxis.y * forwardAxis.x);
            // The offsets start from the source position in this stub; the game starts from the
            // source's anchor, which can be its eyes instead of its feet.
            return source.getPosition().add(leftAxis.scale(this.left)).add(upAxis.scale(this.up)).add(forwardAxis.scale(this.forwards));
        }

        private static Vec3 direction(float yaw, float pitch) {
            double yawRadians = Math.toRadians(yaw);
            double pitchRadians = Math.toRadians(pitch);
            return new Vec3(-Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians),
                    Math.cos(yawRadians) * Math.cos(pitchRadians));
        }

        @Override
        public boolean isXRelative() {
            return true;
        }

        @Override
        public boolean isYRelative() {
            return true;
        }

        @Override
        public boolean isZRelative() {
            return true;
        }
    }
}
