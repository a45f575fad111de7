/*
 * Pairs a card with the seat that played it; a Trick keeps these in playing order.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;

public class PlayedCard {
    private Card card;
    private Player player;

    public PlayedCard(Card card, Player player) {
        this.card = card;
        this.player = player;
    }

    public Card getCard() {
        return card;
    }

    public Player getPlayer() {
        return player;
    }
}
