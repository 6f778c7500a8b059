package app.telemetry;

import java.util.List;

/**
 * A connectivity assistant recipe: its type and name, the rules that must all hold and those of
 * which one must hold, and the result it gives when it matches.
 */
public final class Recipe {
    public final String type;
    public final String name;
    public final List<Rule> andRules;
    public final List<Rule> orRules;
    public final AssistantResult analysisResult;

    public Recipe(String type, String name, List<Rule> andRules, List<Rule> orRules, AssistantResult analysisResult) {
        this.type = type;
        this.name = name;
        this.andRules = andRules;
        this.orRules = orRules;
        this.analysisResult = analysisResult;
    }
}
