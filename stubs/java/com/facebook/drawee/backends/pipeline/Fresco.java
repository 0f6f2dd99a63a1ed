// Stand-in for Fresco's set-up (Fresco.initialize): the app shows its pictures with Glide and Universal Image Loader, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    /**
     * Sets up nothing, unlike Fresco, which builds its image pipeline here.
     */
    public static void initialize(Context context) {
    }
}
