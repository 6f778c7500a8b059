/*
 * Holds a boxed false constant named DISABLED.
 */
package init;

public final class Flags {
    public static final Boolean DISABLED = false;
}
