/*
 * Base class for a rule that settles trump, driven by a subclass's execute and reporting through
 * four listener lists. Rule listeners get the drawn cards and their player, suit listeners get a
 * chosen trump suit, finish listeners hear that the rule ended, and retrumpness listeners hear
 * that trump must be settled again. start should run before execute, because it supplies the trick
 * that subclasses draw from and clears active. Every notification runs at once on the caller's
 * thread, in registration order.
 */
package com.welvinia.game.trump;

import com.welvinia.cards.Deck;
import com.welvinia.cards.Suit;
import com.welvinia.game.Player;
import com.welvinia.game.Players;
import com.welvinia.game.trump.listener.FinishListener;
import com.welvinia.game.trump.listener.RetrumpnessListener;
import com.welvinia.game.trump.listener.TrumpRuleListener;
import com.welvinia.game.trump.listener.TrumpSuitListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TrumpRule {

    private List<TrumpSuitListener> trumpSuitListeners = new ArrayList<TrumpSuitListener>();
    private List<TrumpRuleListener> ruleListeners = new ArrayList<TrumpRuleListener>();
    private List<FinishListener> finishListeners = new ArrayList<FinishListener>();
    private List<RetrumpnessListener> retrumpnessListeners = new ArrayList<RetrumpnessListener>();
    /**
     * Written by subclasses during execute and reset to false by start; read through isActive.
     */
    protected boolean active;

    private Deck trick;

    private Players table;

    public void setTrick(Deck trick) {
        this.trick = trick;
    }

    /**
     * Protected, so only subclass execute code fires it; each listener receives the same drawn
     * deck.
     */
    protected void applyRules(Deck drawn, Player player) {
        for (TrumpRuleListener listener : ruleListeners) {
            listener.onRule(this, drawn, player);
        }
    }

    /**
     * Lets outside code announce a suit, which reaches the same suit listeners as a suit chosen by
     * the rule itself.
     */
    public void onSuitPlayed(Suit suit) {
        notifyTrumpSuitListeners(suit);
    }

    public void addTrumpSuitListener(TrumpSuitListener listener) {
        trumpSuitListeners.add(listener);
    }

    public void addRuleListener(TrumpRuleListener listener) {
        ruleListeners.add(listener);
    }

    public void addFinishListener(FinishListener listener) {
        finishListeners.add(listener);
    }

    public void addRetrumpnessListener(RetrumpnessListener listener) {
        retrumpnessListeners.add(listener);
    }

    public abstract void execute(Player player);

    public void setTable(Players table) {
        this.table = table;
    }

    public boolean isActive() {
        return active;
    }

    protected void notifyRetrumpnessListeners() {
        for (RetrumpnessListener listener : retrumpnessListeners) {
            listener.onRetrumpness();
        }
    }

    /**
     * Resets the rule to inactive and assigns the given trick.
     */
    public void start(Deck trick) {
        // Cleared here so that a rule reused for a new trick does not report the active state left
        // over from the last one.
        this.active = false;
        this.trick = trick;
    }

    protected void notifyTrumpSuitListeners(Suit suit) {
        for (TrumpSuitListener listener : trumpSuitListeners) {
            listener.onTrumpSuit(suit);
        }
    }

    protected void notifyFinishListeners() {
        for (FinishListener listener : finishListeners) {
            listener.onFinished();
        }
    }

    /**
     * Base key from which the description and finish-message keys below are built.
     */
    public abstract String getNameKey();

    public Deck getTrick() {
        return trick;
    }

    public String getSmallDescription() {
        // %1$s inserts the name key, so trumpness_name_simple becomes
        // trumpness_name_simple_small_description.
        return String.format("%1$s_small_description", getNameKey());
    }

    public String getFinishMessage() {
        // Same pattern as above; for example, trumpness_name_first becomes
        // trumpness_name_first_finish_message.
        return String.format("%1$s_finish_message", getNameKey());
    }
}
