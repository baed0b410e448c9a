package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task. Every task here is already complete when it is handed out:
 * it holds either a result (successful) or an exception (failed), and a listener added to it runs
 * at once on the caller's thread. The other stand-ins build tasks with forResult and forException.
 */
public final class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A successful task holding the given result (null for a Task of Void). */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A failed task holding the given exception. */
    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("a failed task needs an exception");
        }
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result of a successful task; a failed task throws, carrying its exception as cause. */
    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException("the task failed: " + exception, exception);
        }
        return result;
    }

    /** The exception of a failed task, or null when it succeeded. */
    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
