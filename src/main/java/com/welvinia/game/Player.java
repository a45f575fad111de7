/*
 * A seat at the table: its team, its hand kept sorted by strength, an optional bot, and the active
 * and leading flags. Adding a card stamps this seat as the card's owner, which later lets tricks
 * find who played it. playCards and swapCards carry out the trump exchange between partners.
 * getStrategy supplies a trump rule from the bot, or from a rule provider when there is no bot.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.bot.Bot;
import com.welvinia.game.trump.SimpleTrumpRule;
import com.welvinia.game.trump.TrumpRule;
import com.welvinia.listeners.RuleProvider;

public class Player extends VersionedObject implements Comparable {
    private Team team;
    private String displayName;
    private Deck hand;
    private Bot bot;
    private boolean active = true;
    private boolean leading;
    /**
     * Set to "player1" through "player4" by Players.create.
     */
    public String name;
    private RuleProvider ruleProvider;

    public Player(String displayName) {
        this.displayName = displayName;
        hand = new Deck();
    }

    private boolean canPlayNow() {
        // A seat without a bot can always act; a bot acts only when isRiskTaking is true.
        return getBot() == null || getBot().isRiskTaking();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void addCard(Card card) {
        // The owner is stamped on the card before it joins the hand, and sorting keeps the hand
        // ordered after each addition.
        card.setOwner(this);
        hand.add(card);
        hand.sortByStrength();
    }

    public void addCards(Deck deck) {
        deck.setAllOwners(this);
        hand.addAll(deck);
        hand.sortByStrength();
    }

    public void swapCards(Deck candidates, Deck original) {
        // Example: this seat gives its trumps (candidates) to its partner and takes the original
        // cards from the partner's hand.
        getPartner().getHand().removeAll(original);
        addCards(original);
        getPartner().addCards(candidates);
    }

    public void setBot(Bot bot) {
        this.bot = bot;
        // A bot seat gets no rule provider; a seat without a bot gets one that builds a new
        // SimpleTrumpRule on each call.
        if (this.bot != null) {
            this.bot.setPlayer(this);
            setRuleProvider(null);
            return;
        }
        setRuleProvider(new RuleProvider() {
            @Override
            public TrumpRule getRule() {
                return new SimpleTrumpRule();
            }
        });
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRuleProvider(RuleProvider provider) {
        this.ruleProvider = provider;
    }

    public Deck getHand() {
        return hand;
    }

    public void playCards(Deck candidates) {
        // The trumps removed from this hand go to the partner in exchange for the candidates. The
        // partner becomes inactive, so isReady is false and continueRound skips it.
        swapCards(getHand().removeTrumps(), candidates);
        getPartner().setActive(false);
    }

    public void setLeading(boolean leading) {
        this.leading = leading;
    }

    public boolean isLeading() {
        return leading;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * Requires a bot seat, because bot is null otherwise.
     */
    public Card getTurnCard() {
        return bot.chooseCard();
    }

    public boolean hasBot() {
        return bot != null;
    }

    /**
     * A seat without a bot needs setBot(null) to have run first, otherwise ruleProvider is
     * unset.
     */
    public TrumpRule getStrategy() {
        if (hasBot()) {
            return bot.createRule();
        }
        return ruleProvider.getRule();
    }

    public Bot getBot() {
        return bot;
    }

    public Player getPartner() {
        // The other member of this seat's team, compared by identity.
        return getTeam().getFirstPlayer() == this ? getTeam().getSecondPlayer() : getTeam().getFirstPlayer();
    }

    public boolean isReady() {
        // Active and able to act now; continueRound uses this to decide which seats take part in
        // the exchange.
        return active && canPlayNow();
    }

    public void resolveTurn() {
        Deck candidates;
        if (canPlayNow()) {
            candidates = new Deck();
            Deck remaining = getHand().filterTrumps(false);
            // The partner's bot fills the candidates from this hand's filterTrumps(false) cards,
            // so the partner must have a bot.
            getPartner().getBot().padCandidates(remaining, candidates);
            playCards(candidates);
        }
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
