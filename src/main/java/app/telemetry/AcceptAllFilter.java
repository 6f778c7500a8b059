/*
 * Implements a string check that accepts every URL it is given.
 */
package app.telemetry;

public final class AcceptAllFilter implements StringCheck {
    @Override
    public final boolean check(String url) {
        return true;
    }
}
