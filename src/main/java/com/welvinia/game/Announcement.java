/*
 * Meld kinds returned by Deck.detectMeld; Match announces any value except None.
 */
package com.welvinia.game;

public enum Announcement {
    FourQueens,
    None,
    ShohaAndQueens
}
