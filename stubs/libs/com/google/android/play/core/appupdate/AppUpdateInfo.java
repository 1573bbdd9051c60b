// Stand-in for Play Core's AppUpdateInfo: the availability the stand-in store answered.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * isUpdateTypeAllowed ignores its type here, unlike Play Core, and looks only at availability.
 */
public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return availability != UpdateAvailability.UNKNOWN && availability != UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }
}
