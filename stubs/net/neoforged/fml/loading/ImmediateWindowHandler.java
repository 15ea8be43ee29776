// Stand-in for the mod loader's early window handling; the real one is not served by any
// registry. It finds the provider named in config/fml.toml and starts it, as the loader does.
package net.neoforged.fml.loading;

import java.util.ServiceLoader;
import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;

public class ImmediateWindowHandler {
    /**
     * Read by the provider through reflection under exactly this name.
     */
    private static ProgressMeter earlyProgress;

    public static ImmediateWindowProvider findProvider() {
        String name = FMLConfig.getConfigValue(FMLConfig.ConfigValue.EARLY_WINDOW_PROVIDER);
        return ServiceLoader.load(ImmediateWindowProvider.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(p -> p.name().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No early window provider named " + name));
    }

    public static void initialize(ImmediateWindowProvider provider, String[] args) {
        earlyProgress = StartupNotificationManager.addProgressBar("");
        provider.initialize(args).run();
    }

    public static void updateProgress(String message) {
        earlyProgress.label(message);
    }
}
