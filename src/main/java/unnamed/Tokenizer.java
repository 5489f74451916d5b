package unnamed;

/**
 * Reads a script as tokens separated by any of the delimiter characters.
 */
public final class Tokenizer {
    private final String text;
    private final String delimiters;
    private int position;

    /**
     * The third argument is empty wherever a tokenizer is made, and nothing reads it.
     */
    public Tokenizer(String text, String delimiters, String unused) {
        this.text = text;
        this.delimiters = delimiters;
    }

    /**
     * Returns the next token, or null at the end of the text.
     */
    public final String nextToken() {
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) >= 0) {
            ++position;
        }
        if (position >= text.length()) {
            return null;
        }
        int start = position;
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) < 0) {
            ++position;
        }
        return text.substring(start, position);
    }

    /**
     * Returns the text up to the first of the stop characters and moves past that character.
     */
    public final String readUntil(String stopChars) {
        int start = position;
        while (position < text.length() && stopChars.indexOf(text.charAt(position)) < 0) {
            ++position;
        }
        String part = text.substring(start, position);
        if (position < text.length()) {
            ++position;
        }
        return part;
    }
}
