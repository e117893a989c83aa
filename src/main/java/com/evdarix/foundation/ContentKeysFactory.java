/*
 * Builds DecryptionKeys whose owner is the running app's package name; it has no state.
 */
package com.evdarix.foundation;

import android.content.Context;

/**
 * Makes the keys that open the app's content packages.
 */
public final class ContentKeysFactory {

    private ContentKeysFactory() {
    }

    public static DecryptionKeys createKeys(Context context) {
        return new DecryptionKeys(context.getPackageName());
    }
}
