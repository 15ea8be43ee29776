// Stand-in for the mod loader's progress meter; the real one is not served by any registry.
package net.neoforged.fml.loading.progress;

public class ProgressMeter {
    public record Message(String getText) {
    }

    private volatile Message label;
    private volatile boolean complete;

    ProgressMeter(String label) {
        label(label);
    }

    public Message label() {
        return label;
    }

    public void label(String text) {
        this.label = new Message(text);
    }

    public void complete() {
        this.complete = true;
    }

    public boolean isComplete() {
        return complete;
    }
}
