// Stand-in for push registration (GCM), a device service that can't be had here: the registration id is a random
// id made once and kept in the app's preferences.
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds only the Context; the id itself lives in the "gcm" preferences file under "reg_id".
 */
public class GcmManager {

    protected Context context;

    public GcmManager(Context context) {
        this.context = context;
    }

    /**
     * The UUID is committed before it is read back, so every later call returns the same value,
     * including after a restart.
     */
    public String getRegistrationId() {
        SharedPreferences preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        if (!preferences.contains("reg_id")) {
            preferences.edit().putString("reg_id", UUID.randomUUID().toString()).commit();
        }
        return preferences.getString("reg_id", null);
    }
}
