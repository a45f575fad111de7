/*
 * One trick tied to the round it belongs to. It records each card with the seat that played it,
 * counts the card points for the round's match and works out the winning card. The winner comes
 * from the owner stamped on the winning card.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Suit;

public class TrickHistory {
    private Trick trick;
    private Round round;

    public TrickHistory(Round round) {
        this.round = round;
        trick = new Trick();
    }

    public int indexOfCard(Card card){
        return getCardsPlayed().indexOf(card);
    }

    public int pointsFor(Match match) {
        // Tricks from another match count 0, which lets a team's histories span many matches.
        if (round.getMatch() == match) {
            return trick.getCards().totalPoints();
        }
        return 0;
    }

    public Trick getTrick() {
        return trick;
    }

    public void addPlayedCard(Card card, Player player) {
        // Each recorded card points back to this history.
        card.setAssignee(this);
        trick.add(new PlayedCard(card, player));
    }

    public boolean containsPlayer(Player player) {
        for (PlayedCard playedCard : trick) {
            if (playedCard.getPlayer() == player) {
                return true;
            }
        }
        return false;
    }

    public Card getCardOf(Player player) {
        return trick.getCardOf(player);
    }

    public Deck getCardsPlayed() {
        return trick.getCards();
    }


    /**
     * The owner of the winning card, read from the owner stamped on the card.
     */
    public Player getWinner() {
        return getWinningCard().getOwner();
    }

    /**
     * If any trump was played, all cards are sorted and the last (strongest) wins. Otherwise only
     * non-trumps of the lead suit compete, so an off-suit card cannot win. Example: after a heart
     * lead with no trump, only hearts are compared. getCards returns a copy, so sorting does not
     * reorder the trick. An empty trick throws.
     */
    public Card getWinningCard() {
        Card topCard;
        Deck deck = getTrick().getCards();
        if (deck.hasTrump()) {
            deck.sortByStrength();
            topCard = deck.get(deck.size() - 1);
        } else {
            Deck winingDeck = deck.nonTrumpsOf(deck.get(0).getSuit());
            winingDeck.sortByStrength();
            topCard = winingDeck.get(winingDeck.size() - 1);
        }
        return topCard;
    }

    public boolean isLeadTrump() {
        // Reads the lead card through a copied deck, while isLeadCardTrump reads the trick
        // directly; on an empty trick both throw.
        return trick.getCards().get(0).isTrump();
    }

    public boolean isLeadCardTrump() {
        return trick.get(0).getCard().isTrump();
    }

    public Suit getLeadSuit() {
        return trick.get(0).getCard().getSuit();
    }

    public boolean hasCards() {
        return trick.size() > 0;
    }
}
