/*
 * The seat list in table order, with the teams alternating: team one's first player, team two's
 * first, team one's second, team two's second. nextPlayer therefore moves between teams, and every
 * lookup compares seats by identity.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class Players extends ArrayList<Player> {

    public static Players create(Team teamOne, Team teamTwo) {
        // Each call builds a new list around the same Player objects, so the lists built by Game
        // and Match refer to the same seats.
        Players players = new Players();
        Collections.addAll(players, teamOne.getFirstPlayer(), teamTwo.getFirstPlayer()
                , teamOne.getSecondPlayer(), teamTwo.getSecondPlayer());

        players.get(0).name = "player1";
        players.get(1).name = "player2";
        players.get(2).name = "player3";
        players.get(3).name = "player4";
        return players;
    }

    public Player findHolder(Card card) {
        // Returns the first seat whose hand holds the card, or null when no hand holds it.
        Iterator<Player> it = iterator();
        while (it.hasNext()) {
            Player nextPlayer = it.next();
            if (nextPlayer.getHand().containsCard(card)) {
                return nextPlayer;
            }
        }
        return null;
    }

    public Player nextPlayer(Player previousPlayer) {
        // Wraps from seat 3 back to seat 0, so seat 1 leads to seat 2 and seat 3 leads to seat 0.
        // Returns null for a player who is not seated.
        for (int i = 0; i < size(); i++) {
            if (get(i) == previousPlayer) {
                if (i == 3) {
                    return get(0);
                }
                return get(i + 1);
            }
        }
        return null;
    }

    public void clearHands() {
        Iterator<Player> it = iterator();
        while (it.hasNext()) {
            it.next().getHand().clear();
        }
    }

    public int indexOfPlayer(Player player) {
        // Compares by identity and returns -1 when the player is not seated.
        for (int i = 0; i < size(); i++) {
            if (get(i) == player) {
                return i;
            }
        }
        return -1;
    }

    public void activateAll() {
        Iterator<Player> it = iterator();
        while (it.hasNext()) {
            it.next().setActive(true);
        }
    }
}
