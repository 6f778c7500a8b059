package app.location;

public abstract class TextNormalizer {
    public static final String normalizeDashes(String text) {
        // Character 8211 is U+2013, the en dash; each one becomes an ASCII hyphen and other
        // characters stay as they are.
        String withEnDash = kotlin.text.StringsKt.replace(text, (char) 8211, '-', false);
        return withEnDash;
    }
}
