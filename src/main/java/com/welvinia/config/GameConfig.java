/*
 * Mutable holder for a game's setup: a Bot for each of four seats, a name for each of four players
 * and names for two teams. Every field starts null and is filled only through its setter. Nothing
 * here checks values or links a bot to a player name, so callers must handle values that were
 * never set.
 */
package com.welvinia.config;

import com.welvinia.bot.Bot;

public class GameConfig {
    /**
     * Seat bots, indexed by seat order; a getter returns null until the matching bot has been
     * assigned.
     */
    private Bot firstBot;
    private Bot secondBot;
    private Bot thirdBot;
    private Bot fourthBot;

    /**
     * Player names are kept apart from the bots. Nothing ties a seat's name to its bot beyond the
     * shared ordinal in the field names.
     */
    private String firstPlayerName;
    private String secondPlayerName;
    private String thirdPlayerName;
    private String fourthPlayerName;
    /**
     * Team names are stored on their own; this class does not say which players belong to which
     * team.
     */
    private String teamOneName;
    private String teamTwoName;

    public Bot getFirstBot() {
        return firstBot;
    }

    public void setFirstBot(Bot firstBot) {
        this.firstBot = firstBot;
    }

    public void setFirstPlayerName(String firstPlayerName) {
        this.firstPlayerName = firstPlayerName;
    }

    public Bot getSecondBot() {
        return secondBot;
    }

    public void setSecondBot(Bot secondBot) {
        this.secondBot = secondBot;
    }

    public void setSecondPlayerName(String secondPlayerName) {
        this.secondPlayerName = secondPlayerName;
    }

    public Bot getThirdBot() {
        return thirdBot;
    }

    public void setThirdBot(Bot thirdBot) {
        this.thirdBot = thirdBot;
    }

    public void setThirdPlayerName(String thirdPlayerName) {
        this.thirdPlayerName = thirdPlayerName;
    }

    public Bot getFourthBot() {
        return fourthBot;
    }

    public void setFourthPlayerName(String fourthPlayerName) {
        this.fourthPlayerName = fourthPlayerName;
    }

    public String getFirstPlayerName() {
        return firstPlayerName;
    }

    public void setTeamOneName(String teamOneName) {
        this.teamOneName = teamOneName;
    }

    public String getSecondPlayerName() {
        return secondPlayerName;
    }

    public void setTeamTwoName(String teamTwoName) {
        this.teamTwoName = teamTwoName;
    }

    public String getThirdPlayerName() {
        return thirdPlayerName;
    }

    public String getFourthPlayerName() {
        return fourthPlayerName;
    }

    public String getTeamOneName() {
        return teamOneName;
    }

    public String getTeamTwoName() {
        return teamTwoName;
    }
}
