package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.listeners.CardListener;
import com.welvinia.listeners.NextPlayerListener;
import com.welvinia.listeners.QueenCaughtListener;
import com.welvinia.listeners.RoundListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One trick. Each seat plays in turn until four cards are down, or until SIX_CLUBS and QUEEN_CLUBS
 * come from opposing teams.
 */
public class Round extends VersionedObject {
    private Match match;
    private TrickHistory history;
    private Player currentPlayer;
    private List<CardListener> cardListeners = new ArrayList<>();
    private List<RoundListener> roundListeners = new ArrayList<>();
    private List<NextPlayerListener> nextPlayerListeners = new ArrayList<>();
    private List<QueenCaughtListener> queenCaughtListeners = new ArrayList<>();
    private boolean finished = false;

    public Round(Match match, Player startingPlayer) {
        this.match = match;
        this.currentPlayer = startingPlayer;
    }

    private void notifyQueenCaught(Player catcher, Player caught) {
        for (QueenCaughtListener listener : queenCaughtListeners) {
            listener.onQueenCaught(catcher, caught);
        }
    }

    private void notifyRoundFinished(Round round) {
        for (RoundListener listener : roundListeners) {
            listener.onRoundFinished(round);
        }
    }

    private void notifyCardPlayed(Card card) {
        for (CardListener listener : cardListeners) {
            listener.onCardPlayed(card);
        }
    }

    private void notifyNextPlayer() {
        for (NextPlayerListener listener : nextPlayerListeners) {
            listener.onNextPlayer();
        }
    }

    // Next-player listeners hear of each move to the next seat (GameScreen.onNextPlayer schedules
    // that seat's move); the end of the trick goes to the round listeners.
    private void advancePlayer() {
        currentPlayer = match.getPlayers().nextPlayer(currentPlayer);
        notifyNextPlayer();
    }

    /**
     * Requires the current player to have a bot, which chooses the card.
     */
    public Card playNextCard() {
        Card turnCard = getCurrentPlayer().getTurnCard();
        playCard(turnCard);
        return turnCard;
    }

    /**
     * The hand's matching instance leaves the hand for the history, not the argument, so the owner
     * stamped by Player.addCard is what the checks below read.
     */
    public void playCard(Card card) {
        boolean queenCaught = false;
        Card cardReference = this.currentPlayer.getHand().takeCard(card);
        getTrickHistory().addPlayedCard(cardReference, this.currentPlayer);
        Deck deck = getTrickHistory().getCardsPlayed();
        // both special cards played by opposing teams end the round at once
        if (deck.containsCard(Card.SIX_CLUBS) && deck.containsCard(Card.QUEEN_CLUBS)) {
            Card six = deck.findCard(Card.SIX_CLUBS);
            Card queen = deck.findCard(Card.QUEEN_CLUBS);
            queenCaught = six.getOwner().getTeam() != queen.getOwner().getTeam();
        }
        // The round ends at four cards, because a size of 4 is greater than 3.
        this.finished = getTrickHistory().getTrick().size() > 3 || queenCaught;
        // Listeners receive the argument card, which may be a different instance from the one
        // recorded.
        notifyCardPlayed(card);
        if (queenCaught) {
            Card six = deck.findCard(Card.SIX_CLUBS);
            Card queen = deck.findCard(Card.QUEEN_CLUBS);
            notifyQueenCaught(six.getOwner(), queen.getOwner());
        }
        // The trick winner's team takes the history, then the match decides whether another round
        // follows. advancePlayer is skipped because the round is over.
        if (this.finished) {
            getTrickHistory().getWinner().getTeam().addTrickHistory(getTrickHistory());
            notifyRoundFinished(this);
            return;
        }
        advancePlayer();
    }

    public void setCurrentPlayer(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public void addCardListener(CardListener listener) {
        this.cardListeners.add(listener);
    }

    public void addRoundListener(RoundListener listener) {
        this.roundListeners.add(listener);
    }

    public void addNextPlayerListener(NextPlayerListener listener) {
        this.nextPlayerListeners.add(listener);
    }

    public void addQueenCaughtListener(QueenCaughtListener listener) {
        this.queenCaughtListeners.add(listener);
    }

    /**
     * Created on first use, so this never returns null.
     */
    public TrickHistory getTrickHistory() {
        if (this.history == null) {
            this.history = new TrickHistory(this);
        }
        return this.history;
    }

    /**
     * Only the current player's cards are legal. On the lead, a trump is allowed only when a
     * teammate is marked leading or the hand holds no non-trump. After a trump lead, a trump is
     * required if one is held. After a plain lead, a non-trump card of that suit is required if
     * the suit is held.
     */
    public boolean isLegal(Card candidate) {
        Player p = candidate.getOwner();
        Team t = p.getTeam();
        if (p != getCurrentPlayer()) return false;
        if (getTrickHistory().getTrick().size() == 0) {
            return t.anyPlayerLeading() || !p.getHand().hasNonTrump() || !candidate.isTrump();
        }
        Card lead = getTrickHistory().getTrick().get(0).getCard();
        if (lead.isTrump()) {
            return !p.getHand().hasTrump() || candidate.isTrump();
        } else {
            return !p.getHand().hasNonUpperOfSuit(lead.getSuit()) || (candidate.getSuit() == lead.getSuit() && !candidate.isTrump());
        }
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Match getMatch() {
        return match;
    }

    /**
     * True when exactly one card has been played in this round.
     */
    public boolean isFirstCard() {
        return getTrickHistory().getTrick().size() == 1;
    }
}
