// Stand-in for the mod loader's early window service type; the real one is not served by any
// registry. Only the members that this project and its stand-in loader call.
package net.neoforged.neoforgespi.earlywindow;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public interface ImmediateWindowProvider {
    String name();

    Runnable initialize(String[] args);

    void periodicTick();

    long setupMinecraftWindow(IntSupplier width, IntSupplier height, Supplier<String> title, LongSupplier monitor);

    boolean positionWindow(Optional<Object> monitor, IntConsumer widthSetter, IntConsumer heightSetter, IntConsumer xSetter, IntConsumer ySetter);

    void updateFramebufferSize(IntConsumer width, IntConsumer height);

    <T> Supplier<T> loadingOverlay(Supplier<?> mc, Supplier<?> ri, Consumer<Optional<Throwable>> ex, boolean fade);

    void updateModuleReads(ModuleLayer layer);

    String getGLVersion();

    void crash(String message);
}
