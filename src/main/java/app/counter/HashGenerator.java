/*
 * Produces a hash string from an int value and a time stamp.
 */
package app.counter;

public interface HashGenerator {
    String computeHash(int val, long time);
}
