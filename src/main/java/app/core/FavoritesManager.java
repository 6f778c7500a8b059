/*
 * Stores favourite station IDs as one JSON array of Favorite objects in a private
 * SharedPreferences file, using the same string as both the file name and the key inside it. Each
 * call reloads the whole list through getFavorites and scans it linearly by station ID. On a
 * change it serialises the full list back with apply, so no in-memory state is shared between
 * calls.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.model.Favorite;

public class FavoritesManager {

    /**
     * Serves as both the preferences file name and the key inside it; because it is public and
     * non-final, reassigning it makes every method read and write a different store.
     */
    public static String favoritesPrefsName = "FavoritesManual";

    public static void addFavorite(Context context, int stationID) {
        ArrayList<Favorite> favorites = getFavorites(context);
        int i = 0;
        int foundIndex = -1;

        for(Favorite favorite : favorites) {
            if (favorite.getStationId() == stationID) {
                foundIndex = i;
                break;
            }
            ++i;
        }

        // Writes only when no entry has this ID, so adding an existing ID changes nothing and the
        // list never gains a duplicate through this method.
        if (foundIndex == -1) {
            favorites.add(new Favorite(stationID));

            Gson gson = new Gson();
            String json = gson.toJson(favorites, new TypeToken<ArrayList<Favorite>>(){}.getType());
            SharedPreferences sharedPreferences = context.getSharedPreferences(favoritesPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(favoritesPrefsName, json);
            editor.apply();
        }
    }

    public static boolean isFavorite(Context context, int stationID) {

        ArrayList<Favorite> favorites = getFavorites(context);
        int i = 0;
        int foundIndex = -1;

        for(Favorite favorite : favorites) {
            if (favorite.getStationId() == stationID) {
                foundIndex = i;
                break;
            }
            ++i;
        }

        return (foundIndex > -1);
    }

    public static ArrayList<Favorite> getFavorites(Context context) {

        ArrayList<Favorite> favorites = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(favoritesPrefsName, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(favoritesPrefsName,  "");

        // An empty stored string means nothing has been saved yet, so the fresh empty list is
        // returned instead of being parsed.
        if (!json.equals("")) {
            Gson gson = new Gson();
            favorites = gson.fromJson(json,  new TypeToken<ArrayList<Favorite>>(){}.getType());
        }

        return favorites;
    }

    public static void removeFavorite(Context context, int stationID) {

        ArrayList<Favorite> favorites = getFavorites(context);
        int i = 0;
        int foundIndex = -1;

        // The last matching entry is the one removed
        for(Favorite favorite : favorites) {
            if (favorite.getStationId() == stationID) {
                foundIndex = i;
            }
            ++i;
        }

        if (foundIndex > -1) {
            // foundIndex is an int, so this calls remove(int index), removing by position rather
            // than searching for an equal object.
            favorites.remove(foundIndex);

            Gson gson = new Gson();
            String json = gson.toJson(favorites, new TypeToken<ArrayList<Favorite>>(){}.getType());
            SharedPreferences sharedPreferences = context.getSharedPreferences(favoritesPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(favoritesPrefsName, json);
            editor.apply();
        }
    }
}
