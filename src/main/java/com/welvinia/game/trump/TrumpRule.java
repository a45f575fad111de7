package com.welvinia.game.trump;

import com.welvinia.cards.Deck;
import com.welvinia.cards.Suit;
import com.welvinia.game.Player;
import com.welvinia.game.Players;
import com.welvinia.game.trump.listener.CardPlayedListener;
import com.welvinia.game.trump.listener.FinishListener;
import com.welvinia.game.trump.listener.StepListener;
import com.welvinia.game.trump.listener.TrumpRuleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for trump-choosing rules. Subclasses implement execute and report through four listener
 * lists, each fired in registration order with no way to remove a listener.
 */
public abstract class TrumpRule {

    private List<CardPlayedListener> playListeners = new ArrayList<CardPlayedListener>();
    private List<TrumpRuleListener> ruleListeners = new ArrayList<TrumpRuleListener>();
    private List<FinishListener> finishListeners = new ArrayList<FinishListener>();
    private List<StepListener> stepListeners = new ArrayList<StepListener>();
    /**
     * Subclasses set this. start() clears it, while setTrick() leaves it unchanged.
     */
    protected boolean active;

    private Deck trick;

    private Players table;

    public void setTrick(Deck trick) {
        this.trick = trick;
    }

    /**
     * Each registration is called once, so a listener added twice is called twice.
     */
    protected void applyRules(Deck drawn, Player player) {
        for (TrumpRuleListener listener : ruleListeners) {
            listener.onRule(this, drawn, player);
        }
    }

    /**
     * Public entry point that sends the same play notification subclasses send.
     */
    public void onSuitPlayed(Suit suit) {
        notifyPlayListeners(suit);
    }

    public void addPlayListener(CardPlayedListener listener) {
        playListeners.add(listener);
    }

    public void addRuleListener(TrumpRuleListener listener) {
        ruleListeners.add(listener);
    }

    public void addFinishListener(FinishListener listener) {
        finishListeners.add(listener);
    }

    public void addStepListener(StepListener listener) {
        stepListeners.add(listener);
    }

    public abstract void execute(Player player);

    public void setTable(Players table) {
        this.table = table;
    }

    public boolean isActive() {
        return active;
    }

    protected void notifySteps() {
        for (StepListener listener : stepListeners) {
            listener.onStep();
        }
    }

    /**
     * Resets the rule to inactive and assigns the given trick.
     */
    public void start(Deck trick) {
        this.active = false;
        this.trick = trick;
    }

    protected void notifyPlayListeners(Suit suit) {
        for (CardPlayedListener listener : playListeners) {
            listener.onCardPlayed(suit);
        }
    }

    protected void notifyFinishListeners() {
        for (FinishListener listener : finishListeners) {
            listener.onFinished();
        }
    }

    public abstract String getNameKey();

    public Deck getTrick() {
        return trick;
    }

    /**
     * With name key "trumpness_name_simple" this yields "trumpness_name_simple_small_description".
     * getFinishMessage uses the same suffix scheme.
     */
    public String getSmallDescription() {
        return String.format("%1$s_small_description", getNameKey());
    }

    public String getFinishMessage() {
        return String.format("%1$s_finish_message", getNameKey());
    }
}
