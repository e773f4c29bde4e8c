/*
 * Looks up resource ids at runtime by name and type within the app's own package.
 */
package com.utilities.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtils {

    public static String getStringResourceByName(Context context, final String aString) {
        return context.getString(getResourceByName(context, aString, "string"));
    }

    public static int getDrawableResourceByName(Context context, final String aString) {
        return getResourceByName(context, aString, "drawable");
    }

    /**
     * getIdentifier returns 0 when nothing matches, and getString(0) then throws
     * Resources.NotFoundException for string lookups.
     */
    private static int getResourceByName(Context context, final String aString, final String resourceName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(aString, resourceName, context.getPackageName());
    }
}
