/*
 * Immutable value holding three booleans, compared and hashed by all three.
 */
package app.location;

public final class TripleFlags {

    private final boolean first;
    private final boolean second;
    private final boolean third;

    public TripleFlags(final boolean first, final boolean second, final boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final boolean getSecond() {
        return this.second;
    }

    public final boolean getThird() {
        return this.third;
    }

    public final boolean getFirst() {
        return this.first;
    }

    @Override
    public boolean equals(final Object other) {
        // The same reference is equal at once. Otherwise the type and then each flag in turn must
        // match.
        if (this != other) {
            if (!(other instanceof TripleFlags)) {
                return false;
            }

            final TripleFlags that = (TripleFlags) other;
            if (this.first != that.first) {
                return false;
            }

            if (this.second != that.second) {
                return false;
            }

            if (this.third != that.third) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computes ((h1*31)+h2)*31+h3, where Boolean.hashCode gives 1231 for true and 1237 for
        // false. For example, all false gives (1237*31+1237)*31+1237 = 1228341.
        var result = Boolean.hashCode(this.first) * 31;
        var part = Boolean.hashCode(this.second);
        result = (result + part) * 31;
        part = Boolean.hashCode(this.third);

        return result + part;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
