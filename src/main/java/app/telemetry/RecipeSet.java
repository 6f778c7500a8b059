package app.telemetry;

import java.util.List;

/**
 * The connectivity assistant's recipes.
 */
public final class RecipeSet {
    public final List<Recipe> recipes;

    public RecipeSet(List<Recipe> recipes) {
        this.recipes = recipes;
    }
}
