/*
 * Represents a card whose strength is encoded in hashCode as suit order plus rank points plus a
 * trump bonus. compareTo orders cards by that number, while equals looks only at suit and rank.
 * Every jack, every queen and the club six are always trumps; any other card becomes one when
 * Deck.markTrumpSuit sets its extra-trump flag.
 */
package com.welvinia.cards;

import com.welvinia.util.CardLayout;
import com.welvinia.game.Player;
import com.welvinia.game.TrickHistory;
import com.welvinia.game.VersionedObject;

public class Card extends VersionedObject implements Comparable {

    public static final Card SIX_CLUBS = new Card(Suit.CLUB, Rank.Six);
    public static final Card QUEEN_CLUBS = new Card(Suit.CLUB, Rank.Queen);
    public static final Card ACE_DIAMONDS = new Card(Suit.DIAMOND, Rank.Ace);
    public static final Card JACK_CLUBS = new Card(Suit.CLUB, Rank.Jack);
    private Suit suit;

    private Rank rank;

    private Player owner;

    private boolean extraTrump;

    private TrickHistory assignee;

    public Card(Suit aSuit, Rank aRank){
        suit = aSuit;
        rank = aRank;
    }

    private int orderValue(){
        // Trump bonus: 0 for non-trumps, 60 for extra trumps, 120 for jacks, 180 for queens and
        // 1000 for the club six.
        return isTrump() ? isUpperTrump() ? isClubSix() ? 1000 : getRank().getPoints() * 60 : 60 : 0;
    }

    public static Card fromResId(int resId){
        for(Suit suit: Suit.playableSuits()){
            for(Rank rank: Rank.values()){
                if(CardLayout.getCardResId(suit, rank, true) == resId){
                    return new Card(suit, rank);
                }
            }
        }
        return null;
    }

    public Suit getSuit() {
        return suit;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public void setAssignee(TrickHistory assignee) {
        this.assignee = assignee;
    }

    public void setExtraTrump(boolean extraTrump) {
        this.extraTrump = extraTrump;
    }

    public Rank getRank() {
        return rank;
    }

    public Player getOwner() {
        return owner;
    }

    @Override
    public int compareTo(Object another) {
        // A higher hash means a stronger card, so sorting with this orders cards from weakest to
        // strongest.
        return hashCode() > another.hashCode() ? 1 : hashCode() == another.hashCode() ? 0 : -1;
    }

    public boolean isTrump(){
        return isUpperTrump() || extraTrump;
    }

    public boolean isUpperTrump(){
        return getRank() == Rank.Jack || getRank() == Rank.Queen || isClubSix();
    }

    @Override
    public boolean equals(Object o){
        if(o.getClass() != Card.class){
            return super.equals(o);
        }
        Card other = (Card) o;
        return getRank() == other.getRank() && getSuit() == other.getSuit();
    }

    public boolean isClubSix() {
        return getSuit() == Suit.CLUB && getRank() == Rank.Six;
    }

    public TrickHistory getAssignee() {
        return assignee;
    }

    @Override
    public int hashCode(){
        // Example: the queen of clubs is 46 + 3 + 180 = 229. The strongest possible non-trump, the
        // club ace, is 57, just below the weakest trump, a diamond six flagged as extra trump at 1
        // - 3 + 60 = 58.
        return getSuit().getOrder() + getRank().getPoints() + orderValue();
    }
}
