// Stand-in for the mod loader's buffer builder; the real one is not served by any registry.
// This project allocates none of its buffers, so there is nothing to free.
package net.neoforged.fml.earlydisplay;

public class SimpleBufferBuilder {
    public static void destroy() {
    }
}
