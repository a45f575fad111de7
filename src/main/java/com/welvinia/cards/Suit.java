/*
 * Pairs each suit with a strength offset and a label; playableSuits leaves out NONE.
 */
package com.welvinia.cards;

public enum Suit {
    /**
     * Offsets 15 apart exceed the 14-point spread of rank points from -3 to 11, so plain cards of
     * a higher suit always compare stronger.
     */
    NONE(1, "none"), DIAMOND(1, "diamonds"), HEART(16, "hearts"), SPADE(31, "spades"), CLUB(46, "clubs");

    private final int order;
    private final String label;

    Suit(int order, String label){
        this.order = order;
        this.label = label;
    }

    public static Suit fromLabel(String label){
        for(Suit suit: values()){
            if(label.equalsIgnoreCase(suit.label)){
                return suit;
            }
        }
        return null;
    }

    public static Suit[] playableSuits(){
        return new Suit[]{DIAMOND, HEART, SPADE, CLUB};
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }
}
