/*
 * Callback with no arguments, fired when a trump rule reports that it has finished.
 */
package com.welvinia.game.trump.listener;

public interface FinishListener {
    void onFinished();
}
