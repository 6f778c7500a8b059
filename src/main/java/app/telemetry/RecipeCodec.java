/*
 * Converts recipes and their field rules between JSON and Recipe, Rule and RecipeSet objects.
 * parseRecipes reads each array element on its own: a recipe missing a required key, or holding a
 * bad rule, is reported through AdaptiveSettings.reportError and skipped while the rest are kept.
 * recipeToJson writes the matching shape, with recipe_name, type, field_rules holding AND and OR
 * rule arrays, and analysis_result.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class RecipeCodec {
    public final AdaptiveSettings config;

    public RecipeCodec(AdaptiveSettings config) {
        this.config = config;
    }

    // Parsing rule part
    public final ArrayList<Rule> parseRules(JSONArray rulesJsonArray) throws JSONException {
        int length = rulesJsonArray.length();
        ArrayList<Rule> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = rulesJsonArray.getJSONObject(i);
            Rule rule = null;
            if (jsonObject != null) {
                String name = jsonObject.getString("name");
                String op = jsonObject.getString("op");
                // expected_value is kept as the raw JSON value, so a string, number, boolean or
                // nested object passes through untouched.
                Object expectedValue = jsonObject.get("expected_value");
                rule = new Rule(name, op, expectedValue);
            }
            if(rule != null) {
                list.add(rule);
            }
        }
        return list;
    }

    // Building rule part
    public final JSONArray rulesToJson(List<Rule> rules) throws JSONException {
        JSONArray rulesJson = new JSONArray();
        for (Rule rule : rules) {
            JSONObject ruleJson = new JSONObject();
            ruleJson.put("name", rule.name);
            ruleJson.put("op", rule.op);
            ruleJson.put("expected_value", rule.expectedValue);
            rulesJson.put(ruleJson);
        }
        return rulesJson;
    }

    public final JSONObject recipeToJson(Recipe recipe) throws JSONException {
        JSONObject recipeJson = new JSONObject();
        recipeJson.put("recipe_name", recipe.name);
        recipeJson.put("type", recipe.type);

        JSONObject fieldRulesJson = new JSONObject();
        // An empty rule list writes no key, and parseRecipes reads a missing AND or OR as an empty
        // list. field_rules itself is always written, even as {}.
        if (!recipe.andRules.isEmpty()) {
            fieldRulesJson.put("AND", rulesToJson(recipe.andRules));
        }
        if (!recipe.orRules.isEmpty()) {
            fieldRulesJson.put("OR", rulesToJson(recipe.orRules));
        }
        recipeJson.put("field_rules", fieldRulesJson);
        recipeJson.put("analysis_result", recipe.analysisResult.toJson());
        return recipeJson;
    }

    public final RecipeSet parseRecipes(JSONArray jsonArray, RecipeSet originalRecipeSet) throws JSONException {
        // A null array returns the given set unchanged. Any other array builds a new set only from
        // the recipes parsed here.
        if (jsonArray == null) {
            return originalRecipeSet;
        }
        List list = new ArrayList();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // This read sits outside the per-recipe try, so an element that is not an object
            // throws JSONException out of the whole method.
            JSONObject recipeJsonObject = jsonArray.getJSONObject(i);
            Recipe recipe = null;
            // Missing recipe_name, type, field_rules or analysis_result, or a rule lacking name,
            // op or expected_value, throws within this try, so only that recipe is dropped.
            try {
                String recipeName = recipeJsonObject.getString("recipe_name");
                String type = recipeJsonObject.getString("type");
                JSONObject fieldRulesJson = recipeJsonObject.getJSONObject("field_rules");
                List and = CollectionsKt.emptyList();
                if (fieldRulesJson.has("AND")) {
                    JSONArray andRulesJson = fieldRulesJson.getJSONArray("AND");
                    and = parseRules(andRulesJson);
                }
                List or = CollectionsKt.emptyList();
                if (fieldRulesJson.has("OR")) {
                    or = parseRules(fieldRulesJson.getJSONArray("OR"));
                }
                String analysisResultJsonStr = recipeJsonObject.getJSONObject("analysis_result").toString();
                AssistantResult analysisResult = null;
                if (analysisResultJsonStr != null) {
                    if (analysisResultJsonStr.length() != 0 && !StringsKt.isBlank(analysisResultJsonStr)) {
                        try {
                            JSONObject resultJsonObject = new JSONObject(analysisResultJsonStr);
                            // priority defaults to 100 and android_intent_uri to null, while
                            // result_code is required. For example, {"result_code":3} gives
                            // priority 100, code 3 and no URI. Without result_code, analysisResult
                            // stays null and the recipe is still added.
                            int priority = resultJsonObject.optInt("priority", 100);
                            int resultCode = resultJsonObject.getInt("result_code");
                            String uriString = resultJsonObject.has("android_intent_uri") ? resultJsonObject.optString("android_intent_uri") : null;
                            analysisResult = new AssistantResult(priority, resultCode, uriString);
                        } catch (JSONException e) {
                            // an unreadable analysis_result leaves the result empty
                        }
                    }
                }
                // The Recipe constructor takes type before name, the reverse of the order the keys
                // are read.
                recipe = new Recipe(type, recipeName, and, or, analysisResult);
            } catch (Exception e) {
                // Any failure for this recipe is reported once and leaves recipe null, so the
                // check below skips it.
                config.reportError();
            }
            if(recipe != null) {
                list.add(recipe);
            }
        }
        return new RecipeSet(list);
    }
}
