package com.welvinia.game.trump.listener;

/**
 * Called from TrumpRule.notifyRetrumpnessListeners; SimpleTrumpRule fires it for queen or six of
 * clubs.
 */
public interface RetrumpnessListener {
    void onRetrumpness();
}
