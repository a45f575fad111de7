package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.config.GameConfig;
import com.welvinia.listeners.GameOverListener;
import com.welvinia.listeners.GameStartListener;
import com.welvinia.listeners.MatchFinishedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds both teams, the seat list and every match in order. A match reports its end through
 * onMatchFinished, which either ends the game or starts the next match.
 */
public class Game extends VersionedObject
        implements MatchFinishedListener {
    public static Card sixOfClubs = Card.SIX_CLUBS, queenOfClubs = Card.QUEEN_CLUBS;
    /**
     * listeners
     */
    private List<GameStartListener> gameStartListeners = new ArrayList<>();
    private List<GameOverListener> gameOverListeners = new ArrayList<>();
    private GameConfig config;
    private Matches matches = new Matches();
    private Team teamOne = new Team();
    private Team teamTwo = new Team();
    private Players players;

    private void notifyGameStart() {
        for (GameStartListener listener : gameStartListeners) {
            listener.onGameStarted();
        }
    }

    private void notifyGameOver() {
        for (GameOverListener listener : gameOverListeners) {
            listener.onGameOver();
        }
    }

    /**
     * Scores are zeroed before listeners run, so they see a 0 to 0 state.
     */
    public void restart() {
        resetScores();
        notifyGameStart();
    }

    /**
     * The ring and this game subscribe before the match joins the list, so they receive its
     * bid notice and its end notice.
     */
    public void addMatch(Match newMatch) {
        newMatch.addBidListener(matches);
        newMatch.addMatchFinishedListener(this);
        matches.add(newMatch);
    }

    public void addGameOverListener(GameOverListener listener) {
        gameOverListeners.add(listener);
    }

    public void addGameStartListener(GameStartListener listener) {
        gameStartListeners.add(listener);
    }

    /**
     * Each of the four seats gets its bot from the config. Then the seats get display names and
     * the teams get names. getPlayers builds the seats on first use, so this needs no earlier
     * setup.
     */
    public void setConfig(GameConfig config) {
        this.config = config;
        getFirstPlayer().setBot(config.getFirstBot());
        getSecondPlayer().setBot(config.getSecondBot());
        getThirdPlayer().setBot(config.getThirdBot());
        getFourthPlayer().setBot(config.getFourthBot());
        getFirstPlayer().setDisplayName(config.getFirstPlayerName());
        getSecondPlayer().setDisplayName(config.getSecondPlayerName());
        getThirdPlayer().setDisplayName(config.getThirdPlayerName());
        getFourthPlayer().setDisplayName(config.getFourthPlayerName());
        getTeamOne().setName(config.getTeamOneName());
        getTeamTwo().setName(config.getTeamTwoName());
    }

    /**
     * Resets the score to zero for both teams
     */
    public void resetScores() {
        getTeamOne().setScore(0);
        getTeamTwo().setScore(0);
    }

    /**
     * Once a team has 12 or more the game ends and trick listeners fire. Otherwise the next match
     * starts.
     */
    @Override
    public void onMatchFinished(Match match) {
        if (isOver()) {
            notifyGameOver();
            return;
        }
        advance(match);
    }

    public int getTeamOneScore() {
        return teamOne.getScore();
    }

    /**
     * Hands are cleared before the new match exists. The lead moves one seat on and wraps from
     * index 3 to 0, and the new match takes the new lead's strategy.
     */
    public void advance(Match finishedMatch) {
        getPlayers().clearHands();
        Player newLead = getPlayers().nextPlayer(finishedMatch.getLeadPlayer());
        Match newMatch = createMatch();
        newMatch.setLeadPlayer(newLead);
        newMatch.setStrategy(newLead.getStrategy());
    }

    public int getTeamTwoScore() {
        return teamTwo.getScore();
    }

    /**
     * Null before any match is created. Otherwise this is the most recently added match.
     */
    public Match getCurrentMatch() {
        return matches.size() > 0 ? matches.get(matches.size() - 1) : null;
    }

    public Players getPlayers() {
        // Built once and cached, with the teams alternating seats: team one's first player, team
        // two's first, team one's second, team two's second.
        if (players == null) players = Players.create(teamOne, teamTwo);
        return players;
    }

    public Player getFirstPlayer() {
        return getPlayers().get(0);
    }

    public Player getSecondPlayer() {
        return getPlayers().get(1);
    }

    public Player getThirdPlayer() {
        return getPlayers().get(2);
    }

    public Player getFourthPlayer() {
        return getPlayers().get(3);
    }

    public Match createMatch() {
        Match newMatch = new Match(teamOne, teamTwo);
        addMatch(newMatch);
        return newMatch;
    }

    public Team getTeamOne() {
        return teamOne;
    }

    public Team getTeamTwo() {
        return teamTwo;
    }

    /**
     * A score can pass 12, because whole bid values of up to 6 are added.
     */
    public boolean isOver() {
        return getTeamOneScore() >= 12 || getTeamTwoScore() >= 12;
    }

    public boolean hasMatches() {
        return matches.size() > 0;
    }

    public boolean isFirstMatch() {
        return matches.size() == 1;
    }

    public Match peekMatch() {
        return matches.size() == 1 ? matches.get(0) : matches.get(matches.size() - 1);
    }

    /**
     * Team two counts as leading only at 12 or more. In every other case team one is returned,
     * even when it is behind.
     */
    public Team getLeadingTeam() {
        return getTeamTwo().getScore() >= 12 ? getTeamTwo() : getTeamOne();
    }

    public void clearMatches() {
        matches.clear();
    }
}
