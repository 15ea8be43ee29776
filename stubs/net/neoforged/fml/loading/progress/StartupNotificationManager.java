// Stand-in for the mod loader's startup notifications; the real one is not served by any registry.
package net.neoforged.fml.loading.progress;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(StartupNotificationManager.class);
    private static final List<ProgressMeter> meters = new CopyOnWriteArrayList<>();

    public static ProgressMeter addProgressBar(String label) {
        ProgressMeter meter = new ProgressMeter(label);
        meters.add(meter);
        return meter;
    }

    /**
     * The meters not yet complete.
     */
    public static List<ProgressMeter> getCurrentProgress() {
        meters.removeIf(ProgressMeter::isComplete);
        return List.copyOf(meters);
    }

    public static Optional<Consumer<String>> modLoaderConsumer() {
        return Optional.of(message -> LOGGER.info("Loader message: {}", message));
    }
}
