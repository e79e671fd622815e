package com.mob.commons.dialog.resource;

import android.content.Context;

import com.rallaria.fitness.utils.AppContextProvider;

/**
 * Resource look-ups for the dialog: ids by name in the given context's package, colours from the
 * app context (AppContextProvider, set by AppContextProvider.init).
 */
public class ResourceHelper {

    public static int getIdRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The colour of a colour resource; 0 for no resource (res 0). */
    public static int getColor(int res) {
        if (res == 0) {
            return 0;
        }
        return AppContextProvider.INSTANCE.getContext().getResources().getColor(res);
    }
}
