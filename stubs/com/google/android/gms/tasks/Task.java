// Stand-in for Google Play services Task (com.google.android.gms.tasks, needs Google Play services):
// a task that is already complete when created, either successfully or with an exception.
package com.google.android.gms.tasks;

public class Task<T> {
    private final Exception exception;

    /** Creates a completed task; successful when {@code exception} is null. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    /** Calls the listener at once, since the task is always complete. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
