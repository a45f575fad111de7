package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.config.GameConfig;
import com.welvinia.listeners.CancelListener;
import com.welvinia.listeners.FinishGameListener;
import com.welvinia.listeners.UndoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds both teams, the seat list and every match in order. A match reports its end through
 * onUndo, which either ends the game or starts the next match.
 */
public class Game extends VersionedObject
        implements UndoListener {
    public static Card queenOne = Card.SIX_CLUBS, queenTwo = Card.QUEEN_CLUBS;
    /**
     * listeners
     */
    private List<FinishGameListener> roundEndListeners = new ArrayList<>();
    private List<CancelListener> trickListeners = new ArrayList<>();
    private GameConfig config;
    private PlayerRing matches = new PlayerRing();
    private Team teamOne = new Team();
    private Team teamTwo = new Team();
    private Players players;

    private void notifyRoundEnd() {
        for (FinishGameListener listener : roundEndListeners) {
            listener.onGameFinished();
        }
    }

    private void notifyTrickEnd() {
        for (CancelListener listener : trickListeners) {
            listener.onCancel();
        }
    }

    /**
     * Scores are zeroed before listeners run, so they see a 0 to 0 state.
     */
    public void restart() {
        resetScores();
        notifyRoundEnd();
    }

    /**
     * The ring and this game subscribe before the match joins the list, so they receive its
     * match-start notice and its end notice.
     */
    public void addMatch(Match newMatch) {
        newMatch.addMatchStartListener(matches);
        newMatch.addGameListener(this);
        matches.add(newMatch);
    }

    public void addTrickListener(CancelListener listener) {
        trickListeners.add(listener);
    }

    public void addRoundEndListener(FinishGameListener listener) {
        roundEndListeners.add(listener);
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
    public void onUndo(Match match) {
        if (isOver()) {
            notifyTrickEnd();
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
