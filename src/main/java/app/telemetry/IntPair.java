/*
 * Mutable pair of ints used as the network change payload.
 */
package app.telemetry;

public final class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
