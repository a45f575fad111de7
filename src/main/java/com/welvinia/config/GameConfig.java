package com.welvinia.config;

import com.welvinia.bot.Bot;

/**
 * Plain holder with no validation; any field not yet set reads back as null.
 */
public class GameConfig {
    /**
     * Four Bot slots, each returned unchanged by its getter.
     */
    private Bot firstCard;
    private Bot secondCard;
    private Bot thirdCard;
    private Bot fourthCard;

    /**
     * Display strings are stored as given; null or empty values are kept unchanged.
     */
    private String title;
    private String subtitle;
    private String label;
    private String hint;
    private String tip;
    private String note;

    public Bot getFirstCard() {
        return firstCard;
    }

    public void setFirstCard(Bot firstCard) {
        this.firstCard = firstCard;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bot getSecondCard() {
        return secondCard;
    }

    public void setSecondCard(Bot secondCard) {
        this.secondCard = secondCard;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Bot getThirdCard() {
        return thirdCard;
    }

    public void setThirdCard(Bot thirdCard) {
        this.thirdCard = thirdCard;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Bot getFourthCard() {
        return fourthCard;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTitle() {
        return title;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getTip() {
        return tip;
    }

    public String getNote() {
        return note;
    }
}
