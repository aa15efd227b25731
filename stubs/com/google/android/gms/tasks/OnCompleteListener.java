// Stand-in for Google Play services OnCompleteListener (needs Google Play services):
// callback invoked when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
