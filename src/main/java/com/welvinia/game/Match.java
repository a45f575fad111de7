/*
 * Runs one deal from dealing through eight rounds of play to scoring. The state string moves
 * through "started", "dealing", "retrumpnessing" or "trumpnessing", "gaming" and "finished", and
 * progress reads it to choose the next step, so each call does one step. The match listens to its
 * TrumpRule for the trump suit and for a redeal, and to each Round it creates for finished tricks
 * and a caught queen. It passes its own events to its listeners: deals, a meld, the bid, play
 * start, the end of the exchange phase and the end of the match. setStrategy and setLeadPlayer
 * must run before progress, because progress, restartMatch and startTrumpnessing call into the
 * strategy.
 */
package com.welvinia.game;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.game.trump.FirstTrumpRule;
import com.welvinia.game.trump.TrumpRule;
import com.welvinia.game.trump.listener.RetrumpnessListener;
import com.welvinia.game.trump.listener.TrumpSuitListener;
import com.welvinia.listeners.AnnouncementListener;
import com.welvinia.listeners.BidListener;
import com.welvinia.listeners.CompletionListener;
import com.welvinia.listeners.DealListener;
import com.welvinia.listeners.LastTrumpListener;
import com.welvinia.listeners.MatchFinishedListener;
import com.welvinia.listeners.PlayStartListener;
import com.welvinia.listeners.QueenCaughtListener;
import com.welvinia.listeners.RoundListener;
import com.welvinia.util.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Match extends VersionedObject implements TrumpSuitListener
        , RetrumpnessListener, RoundListener, QueenCaughtListener {
    private Team teamOne;
    private Team teamTwo;
    private Rounds rounds;
    private Deck deck;
    /**
     * Cursor of the exchange walk in continueRound. It starts at seat 0 and becomes null after the
     * last seat instead of wrapping, and progress treats null as the end of that walk.
     */
    private Player currentPlayer;
    private Player leadPlayer;
    private Team winningTeam;
    private List<MatchFinishedListener> matchFinishedListeners = new ArrayList<>();
    private List<DealListener> dealListeners = new ArrayList<>();
    private List<PlayStartListener> playStartListeners = new ArrayList<>();
    private List<BidListener> bidListeners = new ArrayList<>();
    private List<AnnouncementListener> announcementListeners = new ArrayList<>();
    private List<LastTrumpListener> lastTrumpListeners = new ArrayList<>();
    private List<CompletionListener> phaseListeners = new ArrayList<>();
    private Players players;
    private TrumpRule strategy;
    /**
     * Compared with equals by isGaming, isRetrumpnessing and isFinalState; onRoundFinished
     * compares it with the "finished" literal that onQueenCaught and onRoundFinished assign.
     */
    private String state = "started";
    /**
     * Dealing cursor: dealCard moves it to the next seat before each undirected card.
     */
    private Player activePlayer;
    private int count = 0;
    /**
     * A deck still at this size means no card has been dealt yet.
     */
    private int deckSize = 32;
    public int playerCount = 4;
    private boolean eggs = false;
    private boolean finished = false;
    private Suit trumpSuit;
    /**
     * Set by determineBidValue and added to the winning team's score.
     */
    int bidValue;
    /**
     * Static, so every match uses the same upper bound on trumps in isValidDeal.
     */
    public static int maxTotal = 1;

    /**
     * The deck is created before getPlayers runs, and currentPlayer starts at seat 0 so the
     * exchange walk begins there.
     */
    public Match(Team teamOne, Team teamTwo) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
        this.deck = Deck.createFullDeck();
        this.rounds = new Rounds();
        getPlayers().activateAll();
        this.currentPlayer = getFirstPlayer();
    }

    /**
     * Walks the seats by recursion, at most four deep. A seat that is ready and holds a valid hand
     * broadcasts its filterTrumps(false) cards. A skipped seat leads straight to the next one, and
     * once the cursor is null the phase listeners get onCompleted.
     */
    private void continueRound() {
        if (hasNoCurrentPlayer()) {
            notifyPhaseEnd();
        } else if (currentPlayer.isReady() && isValidDeal(currentPlayer.getHand())) {
            notifyLastTrump(currentPlayer, currentPlayer.getHand().filterTrumps(false));
            // When both partners are bots, the exchange resolves here and the walk continues.
            // Otherwise the cursor moves one seat and the walk stops until progress calls it
            // again.
            if (currentPlayer.hasBot() && currentPlayer.getPartner().hasBot()) {
                currentPlayer.resolveTurn();
                advanceAndContinue();
                return;
            }
            advanceTurn();
        } else {
            advanceAndContinue();
        }
    }

    private void advanceAndContinue() {
        advanceTurn();
        continueRound();
    }

    private void advanceTurn() {
        // After seat playerCount - 1 the cursor becomes null rather than wrapping to seat 0, which
        // is what ends the walk.
        currentPlayer = currentPlayer == getLastPlayer() ? null : getPlayers().nextPlayer(currentPlayer);
    }

    private Player getLastPlayer() {
        return getPlayers().get(playerCount - 1);
    }

    /**
     * startNewRound calls this before adding the new round, so getCurrentRound still returns the
     * round just finished and its winner leads. The size check avoids getCurrentRound creating a
     * round when none exists.
     */
    private Player getRoundStarter() {
        return rounds.size() == 0 ? getLeadPlayer() : getCurrentRound().getTrickHistory().getWinner();
    }

    private void notifyBid() {
        for (BidListener listener : bidListeners) {
            listener.onBid(this);
        }
    }

    private void notifyPhaseEnd() {
        for (CompletionListener listener : phaseListeners) {
            listener.onCompleted();
        }
    }

    private void notifyPlayStart() {
        for (PlayStartListener listener : playStartListeners) {
            listener.onPlayStart();
        }
    }

    private void resetPlayers() {
        for (Player player : getPlayers()) {
            player.setLeading(false);
        }
    }

    private boolean hasAllRounds() {
        // Eight rounds, one for each card in an eight-card hand.
        return rounds.size() == 8;
    }

    private boolean hasNoCurrentPlayer() {
        return currentPlayer == null;
    }

    private void notifyDeal(Card card, Player assignee) {
        for (DealListener listener : dealListeners) {
            listener.onDeal(card, assignee);
        }
    }

    private void notifyLastTrump(Player player, Deck deck) {
        // Stored before the listeners run, so a listener that calls returnCards finds it set.
        lastTrumps = deck;
        for (LastTrumpListener listener : lastTrumpListeners) {
            listener.onLastTrump(player, deck);
        }
    }

    private void notifyAnnouncement(Player meldOwner, Announcement meld) {
        for (AnnouncementListener listener : announcementListeners) {
            listener.onAnnouncement(meldOwner, meld);
        }
    }

    private void notifyMatchFinished(Match match) {
        for (MatchFinishedListener listener : matchFinishedListeners) {
            listener.onMatchFinished(match);
        }
    }

    /**
     * Returns after the first seat with a meld, so the map holds at most one entry, and seat order
     * decides which meld is announced.
     */
    private void collectAnnouncements(TreeMap<Player, Announcement> meldMap) {
        Announcement meld;
        for (Player player : getPlayers()) {
            meld = player.getHand().detectMeld();
            if (meld != Announcement.None) {
                meldMap.put(player, meld);
                return;
            }
        }
    }

    public static boolean isValidDeal(Deck deck) {
        // Example with maxTotal at 1: an eight-card hand with one trump passes, while the same
        // hand with zero or two trumps fails.
        return deck.size() == 8 && deck.countTrumps() > 0 && deck.countTrumps() <= maxTotal;
    }

    /**
     * A caught queen is worth 4. Otherwise the value comes from team one's card points. 0 or 120
     * gives 6. Below 31 or at least 90 gives 4, so 30 gives 4 and 31 gives 2. Other values give 2,
     * except exactly 60, which gives 0 and marks the match as eggs.
     */
    private void determineBidValue(boolean queenCaught) {
        if (queenCaught) {
            bidValue = 4;
        } else {
            if (teamOne.pointsFor(this) == 0 || teamOne.pointsFor(this) == 120) {
                bidValue = 6;
            } else if (teamOne.pointsFor(this) < 31 || teamOne.pointsFor(this) >= 90) {
                bidValue = 4;
            } else if (teamOne.pointsFor(this) < 60 || teamOne.pointsFor(this) > 60) {
                bidValue = 2;
            }
            if (teamOne.pointsFor(this) == 60) {
                bidValue = 0;
                eggs = true;
            }
        }
        // Bid listeners run before addScore, so a listener that reads the team scores sees the
        // totals from before this match.
        notifyBid();
        // After a caught queen this is the catcher's team set in onQueenCaught; otherwise it is
        // the team with more card points in this match.
        getWinningTeam().addScore(bidValue);
    }

    public boolean isEggs() {
        return eggs;
    }


    @Override
    public void onRetrumpness() {
        state = "retrumpnessing";
        restartMatch();
    }

    /**
     * Keeps the trump suit by marking it on the new deck, and hands that deck to the strategy. The
     * rounds and the exchange cursor are left as they are.
     */
    public void restartMatch() {
        state = "started";
        deck = Deck.createFullDeck();
        deck.markTrumpSuit(trumpSuit);
        getPlayers().clearHands();
        getPlayers().activateAll();
        strategy.start(deck);
    }

    @Override
    public void onTrumpSuit(Suit trumpSuit) {
        // Stored so that restartMatch can mark the same suit on a later deck.
        this.trumpSuit = trumpSuit;
        getDeck().markTrumpSuit(trumpSuit);
    }

    /**
     * Registers this match with the rule and hands it the deck and the seat list. A FirstTrumpRule
     * gets its lead card's suit as trump at once.
     */
    public void setStrategy(TrumpRule strategy) {
        this.strategy = strategy;
        this.strategy.addTrumpSuitListener(this);
        this.strategy.addRetrumpnessListener(this);
        if (this.strategy instanceof FirstTrumpRule) {
            this.strategy.onSuitPlayed(((FirstTrumpRule) this.strategy).getLeadCard().getSuit());
        }
        // The rule receives the undealt deck and the seat list of this match.
        this.strategy.setTrick(getDeck());
        this.strategy.setTable(getPlayers());
    }

    /**
     * Only the lead is marked leading. That flag lets its team lead a trump in Round.isLegal.
     */
    public void setLeadPlayer(Player leadPlayer) {
        this.leadPlayer = leadPlayer;
        resetPlayers();
        this.leadPlayer.setLeading(true);
        activePlayer = leadPlayer;
    }

    /**
     * Deals one card per call and reaches the end of dealing when the deck is empty. A suit and
     * rank pick that card, otherwise a random one is drawn. A named player receives it directly,
     * otherwise the cursor chooses the seat.
     */
    public void dealCard(Player player, Suit suit, Rank rank) {
        if (deck.size() == deckSize) {
            // The cursor is reset to seat 0, so the first undirected card goes to seat 1, the seat
            // after it.
            activePlayer = getFirstPlayer();
        }
        // With the deck empty, this call looks for melds instead of dealing.
        if (deck.size() <= 0) {
            TreeMap<Player, Announcement> meldMap = new TreeMap<>();
            collectAnnouncements(meldMap);
            // A meld stops play: state becomes retrumpnessing, which progress answers with
            // restartMatch, and listeners learn the first seat's meld.
            if (meldMap.size() > 0) {
                state = "retrumpnessing";
                notifyAnnouncement(meldMap.firstKey(), meldMap.get(meldMap.firstKey()));
                return;
            }
            state = "gaming";
            notifyPlayStart();
            // The exchange walk starts only while its cursor is still at seat 0.
            if (currentPlayer == getFirstPlayer()) {
                continueRound();
                return;
            }
            return;
        }
        state = "dealing";
        Log2.log("Was: " + activePlayer.getDisplayName());
        Card card = null;
        if (suit != null && rank != null) {
            card = deck.takeCard(suit, rank);
        } else {
            card = deck.drawRandom();
        }
        if (player == null) {
            // Seats already holding 8 cards are skipped. Thirty-two cards across four hands of 8
            // fill every hand exactly as the deck empties.
            do {
                activePlayer = getPlayers().nextPlayer(activePlayer);
            } while (activePlayer.getHand().size() == 8);
            activePlayer.addCard(card);
            notifyDeal(card, activePlayer);
            Log2.log("Is: " + activePlayer.getDisplayName());
        } else {
            player.addCard(card);
            notifyDeal(card, player);
            Log2.log("Is: " + player.getDisplayName());
        }
    }

    @Override
    public void onQueenCaught(Player catcher, Player caught) {
        // The winning team is set before determineBidValue, so the cached getWinningTeam returns
        // the catcher's team and the match scores 4.
        finished = true;
        state = "finished";
        winningTeam = catcher.getTeam();
        determineBidValue(true);
        getPlayers().clearHands();
        // A listening Game either ends or creates the next match from here.
        notifyMatchFinished(this);
    }

    @Override
    public void onRoundFinished(Round round) {
        // The state check skips scoring when the match is already "finished", as after
        // onQueenCaught, so a match is not scored twice.
        if (hasAllRounds()) {
            if (state != "finished") {
                state = "finished";
                determineBidValue(false);
                notifyMatchFinished(this);
                return;
            }
            return;
        }
        // The winner of the trick just finished leads the new round.
        startNewRound();
    }

    public void addPlayStartListener(PlayStartListener listener) {
        playStartListeners.add(listener);
    }

    public void addPhaseListener(CompletionListener listener) {
        phaseListeners.add(listener);
    }

    public void addLastTrumpListener(LastTrumpListener listener) {
        lastTrumpListeners.add(listener);
    }

    public void addDealListener(DealListener listener) {
        dealListeners.add(listener);
    }

    public void addBidListener(BidListener listener) {
        bidListeners.add(listener);
    }

    public void addMatchFinishedListener(MatchFinishedListener listener) {
        matchFinishedListeners.add(listener);
    }

    public void addAnnouncementListener(AnnouncementListener listener) {
        announcementListeners.add(listener);
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEggs(boolean eggs) {
        this.eggs = eggs;
    }

    public boolean isFinished() {
        return finished;
    }

    public Players getPlayers() {
        if (players == null) {
            players = Players.create(teamOne, teamTwo);
        }
        return players;
    }

    /**
     * Last deck passed to notifyLastTrump; returnCards reads its first card's owner.
     */
    private Deck lastTrumps;

    /**
     * Requires notifyLastTrump to have run. The cards go to the owner of the first card in that
     * deck.
     */
    public void returnCards(Deck cards) {
        Player assignee = lastTrumps.get(0).getOwner();
        // The assignee's trumps go to its partner, the given cards move from the partner's hand to
        // the assignee, and the partner becomes inactive.
        assignee.playCards(cards);
    }

    public void setTrumpSuit(Suit trumpSuit) {
        this.trumpSuit = trumpSuit;
    }

    public void resolvePlayer(Deck trick) {
        // Reads the owner stamped on the first card and falls back to the seat whose hand holds
        // that card.
        Player owner = trick.get(0).getOwner();
        if (owner == null) {
            owner = getPlayers().findHolder(trick.get(0));
        }
        owner.resolveTurn();
    }

    public boolean isFinalState() {
        return state.equals("finished");
    }

    public Suit getTrumpSuit() {
        return trumpSuit;
    }

    public Player getLeadPlayer() {
        return leadPlayer;
    }

    public int getTeamOnePoints() {
        // Only tricks of this match count, because TrickHistory.pointsFor returns 0 for another
        // match's tricks while the team keeps histories from every match.
        return teamOne.getTrickHistories().pointsFor(this);
    }

    public int getTeamTwoPoints() {
        return teamTwo.getTrickHistories().pointsFor(this);
    }

    /**
     * Requires a FirstTrumpRule strategy. The holder of its lead card leads the current round and
     * is marked leading.
     */
    public void startRoundFromStrategy() {
        leadPlayer = getPlayers().findHolder(((FirstTrumpRule) strategy).getLeadCard());
        leadPlayer.setLeading(true);
        getCurrentRound().setCurrentPlayer(leadPlayer);
        continueRound();
    }

    public Deck getDeck() {
        return deck;
    }

    public void dealNextDeckCard() {
        // No seat, suit or rank given, so a random card goes to the next seat with room.
        dealCard(null, null, null);
    }

    public Player getFirstPlayer() {
        return getPlayers().get(0);
    }

    public TrumpRule getStrategy() {
        return strategy;
    }

    /**
     * Replaces the rule with a fresh FirstTrumpRule and takes trump from its lead card's suit.
     * This method subscribes only to trump-suit notices, not to redeal notices.
     */
    public void resetStrategy() {
        strategy = new FirstTrumpRule();
        strategy.addTrumpSuitListener(this);
        strategy.onSuitPlayed(((FirstTrumpRule) strategy).getLeadCard().getSuit());
    }

    /**
     * Each round reports its end and a caught queen back to this match.
     */
    public void startNewRound() {
        Round round = new Round(this, getRoundStarter());
        round.addRoundListener(this);
        round.addQueenCaughtListener(this);
        rounds.add(round);
    }

    public Round getCurrentRound() {
        // The first round is created on first use.
        if (rounds.size() == 0) {
            startNewRound();
        }
        return rounds.get(rounds.size() - 1);
    }

    public Team getTeamTwo() {
        return teamTwo;
    }

    public void startTrumpnessing() {
        state = "trumpnessing";
        // The rule runs trump selection starting from the lead player.
        strategy.execute(getLeadPlayer());
    }

    /**
     * Cached after the first call, and onQueenCaught may set it directly. An equal score goes to
     * team two because the comparison is strict.
     */
    public Team getWinningTeam() {
        if (winningTeam == null) {
            winningTeam = teamOne.pointsFor(this) > teamTwo.pointsFor(this) ? teamOne : teamTwo;
        }
        return winningTeam;
    }

    public boolean isTeamTwoWinning() {
        return getWinningTeam() == teamTwo;
    }

    public int getBidValue() {
        return bidValue;
    }

    /**
     * One step per call. Outside play, a pending redeal restarts the deal, then deals a card while
     * at most one round exists or runs trump selection otherwise. An active rule means dealing
     * continues, and an inactive one starts trump selection. During play, once the exchange walk
     * has ended, a bot whose turn it is plays one card; otherwise the walk resumes.
     */
    public void progress() {
        if (!isGaming()) {
            if (isRetrumpnessing()) {
                restartMatch();
                if (isFirstRound()) {
                    dealNextDeckCard();
                } else {
                    startTrumpnessing();
                }
            } else if (strategy.isActive()) {
                dealNextDeckCard();
            } else {
                startTrumpnessing();
            }
        } else if (hasNoCurrentPlayer()) {
            if (getCurrentRound().getCurrentPlayer().hasBot()) {
                getCurrentRound().playNextCard();
            }
        } else {
            continueRound();
        }
    }

    public boolean isGaming() {
        return state.equals("gaming");
    }

    public boolean isRetrumpnessing() {
        return state.equals("retrumpnessing");
    }

    /**
     * Histories of every round except the last, which is treated as current. getCurrentRound
     * creates a first round if none exists.
     */
    public TrickHistories getPreviousTrickHistories() {
        TrickHistories trickHistories = new TrickHistories();
        for (Round round : rounds) {
            if (round != getCurrentRound()) {
                trickHistories.add(round.getTrickHistory());
            }
        }
        return trickHistories;
    }

    public boolean isFirstRound() {
        // True for zero rounds as well as one.
        return rounds.size() <= 1;
    }

    public TrickHistory getLastTrickHistory() {
        // With fewer than two rounds the list is empty, and get(-1) throws
        // IndexOutOfBoundsException.
        return getPreviousTrickHistories().get(getPreviousTrickHistories().size() - 1);
    }
}
