// Stand-in for the game's cycling button: a click steps to the next value and calls the callback.
package net.minecraft;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> names;
    private final class_2561 option;
    private final class_5679<T> callback;
    private int index;

    class_5676(int x, int y, int w, int h, class_2561 option, List<T> values, Function<T, class_2561> names,
               T initial, class_5679<T> callback) {
        super(x, y, w, h, option);
        this.values = values;
        this.names = names;
        this.option = option;
        this.callback = callback;
        this.index = Math.max(0, values.indexOf(initial));
        updateMessage();
    }

    private void updateMessage() {
        method_25355(class_2561.method_43470(option.getString() + ": " + names.apply(values.get(index)).getString()));
    }

    @Override protected void onClick(double mx, double my) {
        // Always steps forward, while the game's button steps back with Shift held and also cycles
        // on scrolling.
        index = (index + 1) % values.size();
        updateMessage();
        callback.onValueChange(this, values.get(index));
    }

    public static class_5677<Boolean> method_32607(class_2561 on, class_2561 off, boolean initial) {
        class_5677<Boolean> b = new class_5677<>(v -> v ? on : off, () -> initial);
        return b.method_32624(new Boolean[] {true, false});
    }

    public static <T> class_5677<T> method_75345(Function<T, class_2561> names, Supplier<T> initial) {
        return new class_5677<>(names, initial);
    }

    public interface class_5679<T> { void onValueChange(class_5676<T> button, T value); }

    public static class class_5677<T> {
        private final Function<T, class_2561> names;
        private final Supplier<T> initial;
        private List<T> values = List.of();

        class_5677(Function<T, class_2561> names, Supplier<T> initial) {
            this.names = names;
            this.initial = initial;
        }

        @SafeVarargs
        public final class_5677<T> method_32624(T... values) {
            this.values = List.of(values);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 option, class_5679<T> callback) {
            // No check for an empty value list here: the game's builder throws
            // IllegalStateException, while this stub fails on values.get(0) in the constructor.
            return new class_5676<>(x, y, w, h, option, values, names, initial.get(), callback);
        }
    }
}
