package com.weldanor.utils.user_interface.progress_indicator;

/**
 * Told when a long-running action starts and when it ends, e.g. to show and hide a progress
 * indicator.
 */
public interface OnProgressListener {
    void onStartAction();

    void onFinishAction();
}
