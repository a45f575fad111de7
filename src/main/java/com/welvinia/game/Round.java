package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.listeners.CardListener;
import com.welvinia.listeners.ResetListener;
import com.welvinia.listeners.RoundListener;
import com.welvinia.listeners.TransferListener;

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
    private List<ResetListener> trickEndListeners = new ArrayList<>();
    private List<TransferListener> meldListeners = new ArrayList<>();
    private boolean finished = false;

    public Round(Match match, Player startingPlayer) {
        this.match = match;
        this.currentPlayer = startingPlayer;
    }

    private void notifyMeld(Player girl, Player king) {
        for (TransferListener listener : meldListeners) {
            listener.onTransfer(girl, king);
        }
    }

    private void notifyRoundStart(Round round) {
        for (RoundListener listener : roundListeners) {
            listener.onRoundStart(round);
        }
    }

    private void notifyCardPlayed(Card card) {
        for (CardListener listener : cardListeners) {
            listener.onCardChanged(card);
        }
    }

    private void notifyTrickEnd() {
        for (ResetListener listener : trickEndListeners) {
            listener.onReset();
        }
    }

    // Trick-end listeners hear of each move to the next seat (GameScreen.onReset schedules that
    // seat's move); the end of the trick goes to the round listeners.
    private void advancePlayer() {
        currentPlayer = match.getPlayers().nextPlayer(currentPlayer);
        notifyTrickEnd();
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
        boolean meldExists = false;
        Card cardReference = this.currentPlayer.getHand().takeCard(card);
        getTrickHistory().addPlayedCard(cardReference, this.currentPlayer);
        Deck deck = getTrickHistory().getCardsPlayed();
        // both special cards played by opposing teams end the round at once
        if (deck.containsCard(Card.SIX_CLUBS) && deck.containsCard(Card.QUEEN_CLUBS)) {
            Card card1 = deck.findCard(Card.SIX_CLUBS);
            Card card2 = deck.findCard(Card.QUEEN_CLUBS);
            meldExists = card1.getOwner().getTeam() != card2.getOwner().getTeam();
        }
        // The round ends at four cards, because a size of 4 is greater than 3.
        this.finished = getTrickHistory().getTrick().size() > 3 || meldExists;
        // Listeners receive the argument card, which may be a different instance from the one
        // recorded.
        notifyCardPlayed(card);
        if (meldExists) {
            Card card1 = deck.findCard(Card.SIX_CLUBS);
            Card card2 = deck.findCard(Card.QUEEN_CLUBS);
            notifyMeld(card1.getOwner(), card2.getOwner());
        }
        // The trick winner's team takes the history, then the match decides whether another round
        // follows. advancePlayer is skipped because the round is over.
        if (this.finished) {
            getTrickHistory().getWinner().getTeam().addTrickHistory(getTrickHistory());
            notifyRoundStart(this);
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

    public void addTrickEndListener(ResetListener listener) {
        this.trickEndListeners.add(listener);
    }

    public void addMeldListener(TransferListener listener) {
        this.meldListeners.add(listener);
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
     * teammate is marked finished or the hand holds no non-trump. After a trump lead, a trump is
     * required if one is held. After a plain lead, a non-trump card of that suit is required if
     * the suit is held.
     */
    public boolean isLegal(Card candidate) {
        Player p = candidate.getOwner();
        Team t = p.getTeam();
        if (p != getCurrentPlayer()) return false;
        if (getTrickHistory().getTrick().size() == 0) {
            return t.anyPlayerFinished() || !p.getHand().hasNonTrump() || !candidate.isTrump();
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
    public boolean isLastTrick() {
        return getTrickHistory().getTrick().size() == 1;
    }
}
