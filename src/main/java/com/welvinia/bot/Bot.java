package com.welvinia.bot;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Suit;
import com.welvinia.game.Game;
import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.Round;
import com.welvinia.game.TrickHistory;
import com.welvinia.game.trump.TrumpRule;
import com.welvinia.listeners.RuleProvider;

public abstract class Bot implements RuleProvider {
    protected Player player;
    private Game table;

    /**
     * A null player is allowed here; it only skips registering this bot as the player's rule
     * provider.
     */
    public Bot(Game engine, Player player) {
        table = engine;
        this.player = player;
        if (player != null) {
            player.setRuleProvider(this);
        }
    }

    /**
     * Any unrecognised type falls back to LittleBoyBot, but a null type throws
     * NullPointerException from the String switch.
     */
    public static Bot create(String type, Game engine, Player player) {
        switch (type) {
            case TeenageGirlBot.NAME:
                return new TeenageGirlBot(engine, player);
            case StudentBot.NAME:
                return new StudentBot(engine, player);
            case ProfessorBot.NAME:
                return new ProfessorBot(engine, player);
        }
        return new LittleBoyBot(engine, player);
    }

    // Decides what card the bot should play
    public abstract Card chooseCard();

    public abstract TrumpRule createRule();

    @Override
    public TrumpRule getRule() {
        return createRule();
    }

    // Collects the cards of the current player that may legally be played
    protected Deck getPlayableCards() {
        Deck possibles = new Deck();
        // Legality is checked for the round's current player's hand, which need not be the
        // bot's own hand.
        Round order = getMatch().getCurrentRound();

        for (Card card : order.getCurrentPlayer().getHand()) {
            if (order.isLegal(card)) {
                possibles.add(card);
            }
        }
        return possibles;
    }

    protected Game getTable() {
        return table;
    }

    public boolean isRiskTaking() {
        return false;
    }

    // Fills firing up to the size of candidates, preferring whole suits from the hand
    public void padCandidates(Deck candidates, Deck firing) {
        int needed = candidates.size();

        for (Suit suit : Suit.playableSuits()) {
            Deck sames = player.getHand().nonTrumpsOf(suit);
            if (sames.size() <= needed && sames.size() > 0 && needed >= firing.size() + sames.size()) {
                firing.addAll(sames);
            }
        }
        // Any remaining gap is filled with the hand's first card, so firing can repeat that card;
        // a firing already larger than candidates is left as is.
        while (firing.size() < needed) {
            firing.add(player.getHand().get(0));
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    protected Match getMatch() {
        return getTable().getCurrentMatch();
    }

    protected TrickHistory getTrickHistory() {
        return getMatch().getCurrentRound().getTrickHistory();
    }

    public abstract String getName();
}
