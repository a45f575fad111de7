/*
 * A team of two new seats that each point back to it. The team keeps a score across matches and
 * the trick histories it has won in every match. pointsFor counts only the tricks of the match it
 * is given.
 */
package com.welvinia.game;

public class Team extends VersionedObject {
    private String name;
    private int score;
    private Player firstPlayer;
    private Player secondPlayer;
    private TrickHistories trickHistories;

    public Team() {
        score = 0;
        firstPlayer = new Player("Player1");
        firstPlayer.setTeam(this);
        secondPlayer = new Player("Player2");
        secondPlayer.setTeam(this);
        trickHistories = new TrickHistories();
    }

    public int pointsFor(Match match) {
       // Tricks from other matches add 0, so the result covers only the given match.
       return getTrickHistories().pointsFor(match);
    }

    public Player getFirstPlayer() {
        return firstPlayer;
    }

    public void addScore(int score) {
        // Adds to the running total and does not replace it; setScore(0) resets it.
        this.score += score;
    }

    public void addTrickHistory(TrickHistory trickHistory) {
        trickHistories.add(trickHistory);
    }

    public void setName(String name){
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Player getSecondPlayer() {
        return secondPlayer;
    }

    public TrickHistories getTrickHistories() {
        return trickHistories;
    }

    public boolean anyPlayerLeading() {
        // Round.isLegal reads this to allow this team to lead a trump.
        return firstPlayer.isLeading() || secondPlayer.isLeading();
    }

    public String getName() {
        return name;
    }
}
