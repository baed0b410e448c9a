package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task callback: called once with the finished task.
 */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
