/*
 * Callback with no arguments, signalling that an operation has completed.
 */
package com.welvinia.listeners;

public interface CompletionListener {
    void onCompleted();
}
