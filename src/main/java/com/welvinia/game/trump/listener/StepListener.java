package com.welvinia.game.trump.listener;

/**
 * Called from TrumpRule.notifySteps; SimpleTrumpRule fires it for queen or six of clubs.
 */
public interface StepListener {
    void onStep();
}
