package app.telemetry;

/**
 * One condition of a recipe: the field's name, the comparison and the value it is compared with.
 */
public final class Rule {
    public final String name;
    public final String op;
    public final Object expectedValue;

    public Rule(String name, String op, Object expectedValue) {
        this.name = name;
        this.op = op;
        this.expectedValue = expectedValue;
    }
}
