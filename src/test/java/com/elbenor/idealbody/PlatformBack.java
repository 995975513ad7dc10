package com.elbenor.idealbody;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's activity only finishes on back; this gives back the platform's own handling,
 * which pops the fragment back stack first. Named in robolectric.properties for every test.
 */
@Implements(Activity.class)
public class PlatformBack extends ShadowActivity {
    @RealObject
    Activity realActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        // @Direct calls Activity's own onBackPressed and not this shadow. Without it, the call
        // would come back here.
        reflector(Platform.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface Platform {
        /**
         * Direct calls reach the platform code behind the shadow.
         */
        @Direct
        void onBackPressed();
    }
}
