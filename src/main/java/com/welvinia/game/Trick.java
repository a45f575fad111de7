/*
 * The cards of one trick in playing order, each with the seat that played it.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;

import java.util.ArrayList;

public class Trick extends ArrayList<PlayedCard> {

    /**
     * Returns null when the player has not played in this trick.
     */
    public Card getCardOf(Player player) {
        for (PlayedCard playedCard : this) {
            if (playedCard.getPlayer() == player) {
                return playedCard.getCard();
            }
        }
        return null;
    }

    /**
     * Builds a new Deck on each call, so sorting the result leaves the trick's order unchanged.
     */
    public Deck getCards(){
        Deck deck = new Deck();
        for(PlayedCard playedCard:this){
            deck.add(playedCard.getCard());
        }
        return deck;
    }
}
