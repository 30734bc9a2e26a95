// Stand-in host's launcher: boots Mixin with the chosen loader's mixin configs, then starts the
// stand-in server inside TransformingClassLoader, so the game and the mod are woven as they load.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public final class Launcher {
    private static final List<String> LOADERS = List.of("fabric", "forge", "neoforge");

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 || !LOADERS.contains(args[0])) {
            System.err.println("usage: start fabric|forge|neoforge");
            System.exit(2);
        }
        // The console speaks UTF-8 both ways, whatever the machine's locale.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // The event bus logs through log4j-api, which has no logging back end here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        List<String> configs = switch (args[0]) {
            case "fabric" -> fabricMixinConfigs();
            case "forge" -> forgeMixinConfigs();
            default -> modFileValues("META-INF/neoforge.mods.toml", "mixins", "config");
        };
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader gameClassLoader = new TransformingClassLoader(Launcher.class.getClassLoader(), StandInMixinService.transformer());
        StandInMixinService.useGameClassLoader(gameClassLoader);
        Thread.currentThread().setContextClassLoader(gameClassLoader);
        Class.forName("standin.server.StandInServer", true, gameClassLoader).getMethod("run", String.class).invoke(null, args[0]);
    }

    /**
     * The "mixins" of every fabric.mod.json on the class path, as plain names or {"config": …}.
     */
    private static List<String> fabricMixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : fabricMods()) {
            if (mod.has("mixins")) {
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        return configs;
    }

    /**
     * The comma-separated MixinConfigs attribute of every jar manifest on the class path.
     */
    private static List<String> forgeMixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream input = url.openStream()) {
                String attribute = new Manifest(input).getMainAttributes().getValue("MixinConfigs");
                if (attribute != null) {
                    for (String config : attribute.split(",")) {
                        configs.add(config.trim());
                    }
                }
            }
        }
        return configs;
    }

    /**
     * That key's value in each entry of that array of tables (such as [[mods]] modId) in every mod
     * file of that name on the class path: META-INF/mods.toml for Forge, META-INF/neoforge.mods.toml
     * for NeoForge.
     */
    public static List<String> modFileValues(String fileName, String arrayKey, String valueKey) throws IOException {
        List<String> values = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources(fileName))) {
            try (InputStream input = url.openStream()) {
                TomlParseResult modFile = Toml.parse(input);
                if (modFile.hasErrors()) {
                    throw new IOException(url + ": " + modFile.errors().get(0));
                }
                TomlArray entries = modFile.getArrayOrEmpty(arrayKey);
                for (int i = 0; i < entries.size(); i++) {
                    values.add(entries.getTable(i).getString(valueKey));
                }
            }
        }
        return values;
    }

    public static List<JsonObject> fabricMods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }
}
