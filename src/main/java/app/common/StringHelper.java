/*
 * Starts a StringBuilder that holds the given text, ready for appending.
 */
package app.common;

public class StringHelper {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
