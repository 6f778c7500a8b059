/*
 * Builds tinted drawables for markers and station facilities. The half-circle is coloured with a
 * journey leg's line colour, and the facility icons are coloured by a working or not-working
 * status.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import app.model.JourneyLeg;

import com.evlalor.londontubelive.R;

public class MarkerDrawables
{
    public enum StationFacility { CAR_PARK, TOILETS, WAITING_ROOM }
    public enum CircleHalf { LOWER_CIRCLE, UPPER_CIRCLE }


    // upper circle / lower circle
    public static Drawable createHalfCircleDrawable(Context context, JourneyLeg produceLeg, CircleHalf type)
    {
        int drawableRes = 0;
        switch (type) {
            case LOWER_CIRCLE:
                drawableRes = R.drawable.bottom_half;
                break;
            case UPPER_CIRCLE:
                drawableRes = R.drawable.top_half;
                break;
        }

        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();

        // "#" is prefixed to the line colour string, so a value such as "FF0000" parses as
        // "#FF0000". SRC_IN keeps the shape's alpha and replaces its colour.
        drawable.setColorFilter(Color.parseColor("#"+produceLeg.getLine().getColor()), PorterDuff.Mode.SRC_IN);

        return drawable;
    }


    public static int getStatusColor(boolean working)
    {
        // Returns one fixed colour for working and another for not working; getFacilityDrawable
        // tints its icons with this value.
        return working ? Color.parseColor("#48b965") : Color.parseColor("#cf5959");
    }



    public static Drawable getFacilityDrawable(Context context, StationFacility facility, boolean working)
    {
        int drawableRes = 0;
        switch (facility) {
            case CAR_PARK:
                drawableRes = R.drawable.car_park;
                break;
            case TOILETS:
                drawableRes = R.drawable.toilets;
                break;
            case WAITING_ROOM:
                drawableRes = R.drawable.waiting_room;
                break;
        }

        // mutate() gives this drawable its own state, so the colour filter is not shared with other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();

        drawable.setColorFilter(getStatusColor(working), PorterDuff.Mode.SRC_IN);

        return drawable;
    }

}
