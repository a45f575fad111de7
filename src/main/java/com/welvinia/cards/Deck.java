/*
 * Treats a list of cards as a hand or pile and offers the filters, searches and sorts used to
 * choose cards. Strength checks rely on Card.compareTo, and trump tests read the flags that
 * markTrumpSuit sets on each card, so results depend on markTrumpSuit having been called for the
 * current trump suit. Some methods reorder or shrink the deck itself, such as sortByRank,
 * pickRankToPlay, keepTopRankOnly and keepBeating. Filters such as filterTrumps and beatingCards
 * instead build new decks holding the same card instances.
 */
package com.welvinia.cards;

import com.welvinia.game.Announcement;
import com.welvinia.game.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Holds list of cards and has methods to manipulate with cards in the list
 * */
public class Deck extends ArrayList<Card> {
    /**
     * Reference cards that detectMeld compares against by suit and rank only.
     */
    public static Card DIAMOND_SIX = new Card(Suit.DIAMOND, Rank.Six);
    public static Card DIAMOND_EIGHT = new Card(Suit.DIAMOND, Rank.Eight);
    public static Card DIAMOND_NINE = new Card(Suit.DIAMOND, Rank.Nine);
    public static Card DIAMOND_KING = new Card(Suit.DIAMOND, Rank.King);
    public static Card DIAMOND_TEN = new Card(Suit.DIAMOND, Rank.Ten);
    public static Card DIAMOND_ACE = new Card(Suit.DIAMOND, Rank.Ace);
    public static Card DIAMOND_JACK = new Card(Suit.DIAMOND, Rank.Jack);
    public static Card DIAMOND_QUEEN = new Card(Suit.DIAMOND, Rank.Queen);
    public static Card HEART_SIX = new Card(Suit.HEART, Rank.Six);
    public static Card HEART_EIGHT = new Card(Suit.HEART, Rank.Eight);
    public static Card HEART_NINE = new Card(Suit.HEART, Rank.Nine);
    public static Card HEART_KING = new Card(Suit.HEART, Rank.King);
    public static Card HEART_TEN = new Card(Suit.HEART, Rank.Ten);
    public static Card HEART_ACE = new Card(Suit.HEART, Rank.Ace);
    public static Card HEART_JACK = new Card(Suit.HEART, Rank.Jack);
    public static Card HEART_QUEEN = new Card(Suit.HEART, Rank.Queen);
    public static Card SPADE_SIX = new Card(Suit.SPADE, Rank.Six);
    public static Card SPADE_EIGHT = new Card(Suit.SPADE, Rank.Eight);
    public static Card SPADE_NINE = new Card(Suit.SPADE, Rank.Nine);
    public static Card SPADE_KING = new Card(Suit.SPADE, Rank.King);
    public static Card SPADE_TEN = new Card(Suit.SPADE, Rank.Ten);
    public static Card SPADE_ACE = new Card(Suit.SPADE, Rank.Ace);
    public static Card SPADE_JACK = new Card(Suit.SPADE, Rank.Jack);
    public static Card SPADE_QUEEN = new Card(Suit.SPADE, Rank.Queen);
    public static Card CLUB_SIX = new Card(Suit.CLUB, Rank.Six);
    public static Card CLUB_EIGHT = new Card(Suit.CLUB, Rank.Eight);
    public static Card CLUB_NINE = new Card(Suit.CLUB, Rank.Nine);
    public static Card CLUB_KING = new Card(Suit.CLUB, Rank.King);
    public static Card CLUB_TEN = new Card(Suit.CLUB, Rank.Ten);
    public static Card CLUB_ACE = new Card(Suit.CLUB, Rank.Ace);
    public static Card CLUB_JACK = new Card(Suit.CLUB, Rank.Jack);
    public static Card CLUB_QUEEN = new Card(Suit.CLUB, Rank.Queen);

    /**
     * Four playable suits times eight ranks gives 32 cards, ordered diamonds, hearts, spades,
     * clubs and, within each suit, in Rank declaration order.
     */
    public static Deck createFullDeck(){
        final Deck deck = new Deck();
        for(Suit suit: Suit.playableSuits()){
            for(Rank rank: Rank.values()){
                deck.add(new Card(suit, rank));
            }
        }
        return deck;
    }

    public Card takeCard(Card card){
        return takeCard(card.getSuit(), card.getRank());
    }

    public Card takeCard(Suit suit, Rank rank){
        // Keeps the last match, but removal goes through Card.equals, so the first card with that
        // suit and rank leaves the deck; with no match it returns null and the deck is unchanged.
        Card card = null;
        for(Card candidate : this){
            if(candidate.getSuit() == suit && candidate.getRank() == rank){
                card = candidate;
            }
        }
        remove(card);
        return card;
    }

    public void markTrumpSuit(final Suit suit){
        for(Card card: this){
            // Suit.NONE clears every extra-trump flag; jacks, queens and the club six stay trumps
            // whatever is passed.
            card.setExtraTrump(suit != Suit.NONE && card.getSuit() == suit);
        }
    }

    public void setAllOwners(Player player){
        for(Card card: this){
            card.setOwner(player);
        }
    }

    public Deck filterByRank(Rank targetRank, boolean includeTrumps){
        Deck deck = new Deck();
        for(Card card: this){
            if(card.getRank() == targetRank){
                if(includeTrumps){
                    deck.add(card);
                } else if(! card.isTrump()){
                    deck.add(card);
                }
            }
        }
        return deck;
    }

    public void retainNonTrumpSuits(ArrayList<Suit> suits){
        int size = size();
        Deck filtered = new Deck();
        for(int i = 0; i < size; i++){
            if(suits.contains(get(i).getSuit()) && ! get(i).isTrump()){
                filtered.add(get(i));
            }
        }
        // When nothing survives the filter, the deck is left as it was instead of being emptied.
        if(filtered.size() > 0){
            clear();
            for(Card card: filtered){
                add(card);
            }
        }
    }

    public void sortByRank(boolean keep6clubs){
        // Drops the club six unless asked to keep it, but never from a one-card deck; this changes
        // the deck's contents, not just its order.
        if(! keep6clubs && size() > 1){
            remove(Card.SIX_CLUBS);
        }
        // Ascending by rank points and stable: Six, Eight, Nine, Jack, Queen, King, Ten, Ace, with
        // equal ranks keeping their previous order.
        Collections.sort(this, new Comparator() {

            private int compareRank(final Card a, final Card b){
                return a.getRank().getPoints() - b.getRank().getPoints();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRank((Card) lhs, (Card) rhs);
            }
        });
    }

    public Card drawRandom(){
        // An empty deck makes Random.nextInt throw IllegalArgumentException.
        return remove(new Random().nextInt(size()));
    }

    public Card findCard(Suit suit, Rank rank){
        for(Card card: this){
            if(card.getSuit() == suit){
                if(card.getRank() == rank){
                    return card;
                }
            }
        }
        return null;
    }

    public Card findCard(Card candidate){
        return findCard(candidate.getSuit(), candidate.getRank());
    }

    /**
     * Matches by suit and rank through Card.equals, ignoring owner and trump flag.
     */
    public boolean containsCard(Card target){
        for(Card card: this){
            if(card.equals(target)){
                return true;
            }
        }
        return false;
    }

    public Deck filterTrumps(boolean upperOnly) {
        Deck deck = new Deck();
        for(Card card: this){
            if(upperOnly){
                if(card.isUpperTrump()){
                    deck.add(card);
                }
            } else {
                if(card.isTrump()) {
                    deck.add(card);
                }
            }
        }
        return deck;
    }

    public boolean hasNonUpperOfSuit(Suit suit){
        for(Card card: this){
            // Extra trumps of the suit count here; only jacks, queens and the club six are
            // excluded.
            if(card.getSuit() == suit && ! card.isUpperTrump()){
                return true;
            }
        }
        return false;
    }

    public int totalPoints(){
        int total = 0;
        for(Card card: this){
            // The negative values of six and eight count as zero, so six, ten and queen total 0 +
            // 10 + 3 = 13.
            total += card.getRank().getPoints() > 0 ? card.getRank().getPoints() : 0;
        }
        return total;
    }

    public Deck nonTrumpsOf(Suit suit){
        Deck deck = new Deck();
        for(Card card: this){
            if(card.getSuit() == suit && ! card.isTrump()) {
                deck.add(card);
            }
        }
        return deck;
    }

    public Deck pickRankToPlay(boolean allowTrumps){
        // Sorts this deck in place and may drop the club six. It then scans from the highest rank
        // down for the first card above a six, skipping trumps unless they are allowed.
        sortByRank(false);
        Rank rank = Rank.Six;
        Card card;
        for(int i = size() - 1; i >= 0; i--){
            card = get(i);
            if(rank.getPoints() < card.getRank().getPoints()){
                if(allowTrumps){
                    rank = card.getRank();
                    break;
                } else {
                    if(! card.isTrump()){
                        rank = card.getRank();
                        break;
                    }
                }
            }
        }
        // Only positive ranks are kept, so a pick of eight or nine yields an empty deck. Example
        // without trumps: nine, king and a trump ace pick king, so the result holds the deck's
        // non-trump kings.
        return rank.getPoints() > 0 ? filterByRank(rank, allowTrumps) : new Deck();
    }

    public void keepOnlyCard(Card card){
        // The card is expected to be present; otherwise takeCard returns null and that null
        // becomes the only element.
        Card singleCard = takeCard(card);
        clear();
        add(singleCard);
    }

    public boolean hasTrump(){
        for(Card card: this){
            if(card.isTrump()){
                return true;
            }
        }
        return false;
    }

    public boolean keepBeating(Card card){
        int size = size();
        Deck filtered = new Deck();
        for(int i = 0; i < size; i++){
            Card other = get(i);
            // Keeps cards that are stronger and either follow suit or are trumps. Against a plain
            // ten of hearts (26), a plain heart ace (27) stays, while a plain spade king (35) goes
            // despite its higher value. With nothing to keep, the deck is unchanged and false is
            // returned.
            if(other.compareTo(card) > 0){
                if(other.getSuit() == card.getSuit() || other.isTrump()){
                    filtered.add(other);
                }
            }
        }
        if(filtered.size() > 0){
            clear();
            for(Card c: filtered){
                add(c);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as keepBeating, but the matches go into a new deck and this one is left untouched.
     */
    public Deck beatingCards(Card card){
        Deck filtered = new Deck();
        for(int i = 0; i < size(); i++){
            Card other = get(i);
            if(other.compareTo(card) > 0){
                if(other.getSuit().equals(card.getSuit()) || other.isTrump()){
                    filtered.add(other);
                }
            }
        }
        return filtered;
    }

    public void sortByStrength(){
        // Ascending by Card.compareTo, so the strongest card ends up last.
        Collections.sort(this, new Comparator() {

            private int compareStrength(final Card a, final Card b){
                return a.compareTo(b);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareStrength((Card) lhs, (Card) rhs);
            }
        });
    }

    /**
     * The weakest trump (first after sortByStrength), which StudentBot.addFallbackCard plays.
     */
    public Card weakestTrump(){
        Deck deck = new Deck();
        for(Card card: this){
            if(card.isTrump()){
                deck.add(card);
            }
        }
        deck.sortByStrength();
        return deck.size() > 0 ? deck.get(0) : null;
    }

    public Card highestUpperTrump(){
        Deck deck = new Deck();
        for(Card card: this){
            if(card.isUpperTrump()){
                deck.add(card);
            }
        }
        deck.sortByStrength();
        // Taken last after sorting by strength, so the club six outranks every queen and jack;
        // null when there are no upper trumps.
        return deck.size() > 0 ? deck.get(deck.size() - 1) : null;
    }


    public void keepTopRankOnly(){
        sortByRank(false);
        // Works in place, may drop the club six, and throws on an empty deck because get(-1) is
        // out of range.
        final Rank topRank = get(size() - 1).getRank();
        int size = size();
        Deck deck = new Deck();

        for(int i = 0; i < size; i++){
            if(get(i).getRank() == topRank){
                deck.add(get(i));
            }
        }
        clear();
        for(Card card: deck){
            add(card);
        }
    }

    /**
     * True for any card that is not a jack, queen or club six, non-trumps included.
     */
    public boolean hasNonUpperTrump(){
        for(Card card: this){
            if(! card.isUpperTrump()){
                return true;
            }
        }
        return false;
    }

    public boolean hasNonTrump(){
        for(Card card: this){
            if(! card.isTrump()){
                return true;
            }
        }
        return false;
    }

    public Card lowestTrump(){
        Deck deck = new Deck();
        for(Card card: this){
            if(card.isTrump()){
                deck.add(card);
            }
        }
        // Orders by rank points rather than strength, and the sort drops the club six when more
        // than one trump is present. Example with diamonds as trump: a diamond ace (72) and a
        // heart jack (138) give the jack here, while weakestTrump returns the ace.
        deck.sortByRank(false);
        return deck.size() > 0 ? deck.get(0) : null;
    }

    public ArrayList<Suit> singleSuits(){
        ArrayList<Suit> singles = new ArrayList<Suit>();
        for(Suit suit: new Suit[]{Suit.CLUB, Suit.DIAMOND, Suit.HEART, Suit.SPADE}){
            // A suit counts when exactly one non-trump card of it is held.
            if(nonTrumpsOf(suit).size() == 1){
                singles.add(suit);
            }
        }
        return singles;
    }

    public Announcement detectMeld(){
        // The club six with the queens of clubs, spades and hearts is checked first, so it wins
        // over four queens when both apply.
        if(containsCard(Deck.CLUB_SIX) && containsCard(Deck.CLUB_QUEEN) && containsCard(Deck.SPADE_QUEEN)
                && containsCard(Deck.HEART_QUEEN)){
            return Announcement.ShohaAndQueens;
        }
        if(containsCard(Deck.DIAMOND_QUEEN) && containsCard(Deck.CLUB_QUEEN) && containsCard(Deck.SPADE_QUEEN)
                && containsCard(Deck.HEART_QUEEN)){
            return Announcement.FourQueens;
        }
        return Announcement.None;
    }

    public int countTrumps(){
        int sum = 0;
        for(Card card: this){
            sum += card.isTrump() ? 1 : 0;
        }
        return sum;
    }

    public Deck removeTrumps(){
        Deck extracted = new Deck();
        for(Card card: this){
            if(card.isTrump()){
                extracted.add(card);
            }
        }
        // Removal happens after the scan, because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        for(Card card: extracted){
            remove(card);
        }
        return extracted;
    }
}
