package app.util.text.builder;

public class AppHelper {

    /** Starts a StringBuilder holding text; the caller appends the rest. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builderOf(text);
    }
}
