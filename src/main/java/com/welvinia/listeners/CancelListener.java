package com.welvinia.listeners;

/**
 * Single cancel callback with no arguments, usable as a lambda.
 */
public interface CancelListener {
    void onCancel();
}
