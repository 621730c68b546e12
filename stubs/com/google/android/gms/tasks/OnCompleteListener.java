// Stand-in for the Google Play services Tasks library (served only as AARs that need Play services): only what the project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
