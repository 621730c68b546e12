// Stand-in for Play in-app review (the Play Store is not available here): only what the project calls.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
