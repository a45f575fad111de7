package com.welvinia.listeners;

/**
 * Single callback with no arguments, so it can be implemented as a lambda.
 */
public interface Refreshable {
    void onRefresh();
}
