// Stand-in for Play services' Task: the result or the failure of an asynchronous call.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    /** Completes the task once; later calls are ignored. */
    synchronized void complete(TResult result, Exception exception) {
        if (complete) {
            return;
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
