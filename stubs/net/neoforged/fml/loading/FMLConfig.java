// Stand-in for the mod loader's configuration; the real one is not served by any registry.
// Reads <gameDir>/config/fml.toml on each call.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FMLConfig {
    public enum ConfigValue {
        /**
         * The default here names this project's provider; the loader's own default names its
         * built-in window, fmlearlywindow.
         */
        EARLY_WINDOW_PROVIDER("earlyWindowProvider", "pinperearlywindow"),
        EARLY_WINDOW_SKIP_GL_VERSIONS("earlyWindowSkipGLVersions", List.of());

        private final String key;
        private final Object defaultValue;

        ConfigValue(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    public static String getConfigValue(ConfigValue value) {
        return (String) read(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getListConfigValue(ConfigValue value) {
        return (List<T>) read(value);
    }

    private static Object read(ConfigValue value) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("fml.toml");
        if (!Files.exists(file)) {
            return value.defaultValue;
        }
        try (FileConfig config = FileConfig.of(file, TomlFormat.instance())) {
            config.load();
            return config.getOrElse(value.key, value.defaultValue);
        }
    }
}
