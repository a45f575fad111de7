/*
 * Gives each of the eight ranks a symbol and a point value, used for scoring, rank sorting and
 * card strength.
 */
package com.welvinia.cards;

public enum Rank {
    Six(-3, "6"), Eight(-1, "8"), Nine(0, "9"), King(4, "king2"),
    Ten(10, "10"), Ace(11, "ace"), Jack(2, "jack2"), Queen(3, "queen2");

    private final int points;
    private final String symbol;

    Rank(int points, String symbol){
        this.points = points;
        this.symbol = symbol;
    }

    public static Rank fromSymbol(String symbol){
        for(Rank rank: values()){
            // Prefix match in declaration order, so "king" finds King via "king2" and "1" finds
            // Ten; null otherwise.
            if(rank.symbol.startsWith(symbol)){
                return rank;
            }
        }
        return null;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getPoints() {
        return points;
    }
}
