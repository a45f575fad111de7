/*
 * Connects a four-seat card game model to Android views, sounds, dialogs and a SQLite store. One
 * instance registers itself as a listener on the Game, on the current Match and its strategy, and
 * on the current Round. Each callback updates the seat and trick views, then starts a short-lived
 * thread that writes the change through a table class. Delayed runnables on a Handler drive
 * dealing, trump steps and bot moves one tick at a time. The paused, tickDropped and dialogShown
 * flags gate those ticks. The view setters must run before setupViews, because layoutTable and
 * refreshStatus read the views they store.
 */
package com.welvinia.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.welvinia.AboutDialog;
import com.welvinia.GameStatsDialog;
import com.welvinia.LastTrickDialog;
import com.welvinia.MainActivity;
import com.welvinia.NewGameDialog;
import com.welvinia.RetrumpnessDialog;
import com.welvinia.SelectedCardsDialog;
import com.welvinia.TakeTrumpDialog;
import com.welvinia.TurnFinishedDialog;
import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.config.GameConfig;
import com.welvinia.database.GameDatabaseHelper;
import com.welvinia.database.tables.AlignmentTable;
import com.welvinia.database.tables.GameStatusTable;
import com.welvinia.database.tables.GameTable;
import com.welvinia.database.tables.MovesTable;
import com.welvinia.database.tables.RoundsTable;
import com.welvinia.database.tables.TeamsTable;
import com.welvinia.database.tables.TurnsTable;
import com.welvinia.free.R;
import com.welvinia.game.Announcement;
import com.welvinia.game.Game;
import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.Round;
import com.welvinia.game.TrickHistory;
import com.welvinia.bot.Bot;
import com.welvinia.game.trump.TrumpRule;
import com.welvinia.game.trump.listener.FinishListener;
import com.welvinia.game.trump.listener.RetrumpnessListener;
import com.welvinia.game.trump.listener.TrumpRuleListener;
import com.welvinia.listeners.AnnouncementListener;
import com.welvinia.listeners.CardListener;
import com.welvinia.listeners.CompletionListener;
import com.welvinia.listeners.DealListener;
import com.welvinia.listeners.GameOverListener;
import com.welvinia.listeners.GameStartListener;
import com.welvinia.listeners.LastTrumpListener;
import com.welvinia.listeners.MatchFinishedListener;
import com.welvinia.listeners.NextPlayerListener;
import com.welvinia.listeners.PlayStartListener;
import com.welvinia.listeners.QueenCaughtListener;
import com.welvinia.listeners.RoundListener;
import com.welvinia.util.CardLayout;
import com.welvinia.util.Log2;

import java.util.ArrayList;

/**
 * Implements every model listener interface itself, so all game events land in this one object.
 * Match-level subscriptions go through subscribeToTurnEvents and round-level ones through
 * registerRoundListeners. Both are repeated whenever a new match or round becomes current, because
 * the listeners are attached to those objects and not to the game.
 */
public class GameScreen
        implements TrumpRuleListener, FinishListener, RetrumpnessListener, PlayStartListener,
        CardListener, CompletionListener, LastTrumpListener, DealListener, GameOverListener,
        GameStartListener, RoundListener, NextPlayerListener, QueenCaughtListener,
        MatchFinishedListener, AnnouncementListener {

    /**
     * The activity is stored before initGame runs, because loadPreferences reads shared
     * preferences and string resources through it. The database helper keeps this first activity
     * even if setActivity later replaces the field.
     */
    public GameScreen(MainActivity activity) {
        this.activity = activity;
        dbHelper = new GameDatabaseHelper(this.activity);
        initGame();
    }

    /**
     * Listeners are attached to the Round object that is current at call time. Callers invoke this
     * again after each round change so that card, next-player and queen events of the new round
     * reach this screen.
     */
    private void registerRoundListeners() {
        Round round = game.getCurrentMatch().getCurrentRound();
        round.addRoundListener(this);
        round.addCardListener(this);
        round.addNextPlayerListener(this);
        round.addQueenCaughtListener(this);
    }

    /**
     * Runs dealCards on a new thread, so its inserts into the game, turn and round tables do not
     * run on the thread that called startNewGame.
     */
    private void dealInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dealCards();
            }
        }).start();
    }

    /**
     * handler is bound to the Looper of the thread that created this screen. The paused flag is
     * checked when the delay expires, not when it is posted. A tick
     * that fires while paused is dropped and is not retried; resumeGame continues the game through
     * progress().
     */
    private void scheduleNextMove() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    Round round = game.getCurrentMatch().getCurrentRound();
                    Log2.log("Next move player: " + round.getCurrentPlayer().getDisplayName());
                    // Only bot seats are advanced here; a human seat waits for a click that
                    // updateCardHighlights enabled.
                    if (round.getCurrentPlayer().hasBot()) {
                        round.playNextCard();
                    }
                } else {
                    tickDropped = true;
                }
            }
        }, movementDelay);
    }

    /**
     * The current match is read when the thread runs, not when this method is called.
     */
    private void saveLeadPlayerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TurnsTable().saveTrumpetPlayer(dbHelper.getWritableDatabase(), game.getCurrentMatch());
            }
        }).start();
    }

    /**
     * Marks the stored game as started; onGameStarted calls this after the in-memory state is
     * refreshed.
     */
    private void saveGameInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GameTable().markStarted(dbHelper.getWritableDatabase(), game);
            }
        }).start();
    }

    /**
     * Empties the four trick slots (the views returned by getTrumpViews). afterRoundFinished uses
     * this so the completed trick disappears after clearTableDelay.
     */
    private void clearTrumpImages() {
        leftCardView.setImageDrawable(null);
        topCardView.setImageDrawable(null);
        rightCardView.setImageDrawable(null);
        bottomCardView.setImageDrawable(null);
    }

    /**
     * Schedules one trump-selection step after trumpnessDelay. It follows the same pause rule as
     * scheduleNextMove: a tick that fires while paused only sets tickDropped. onRule schedules the
     * following step while the rule is inactive.
     */
    private void scheduleTrumpnessStep() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    game.getCurrentMatch().startTrumpnessing();
                } else {
                    tickDropped = true;
                }
            }
        }, trumpnessDelay);
    }

    /**
     * Deals one card after dealingDelay. onDeal calls this again for every dealt card, and
     * onFinished calls it once trump is chosen, so dealing runs as a chain of delayed ticks that
     * stops if a tick is dropped while paused.
     */
    private void scheduleNextDeal() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    game.getCurrentMatch().dealNextDeckCard();
                } else {
                    tickDropped = true;
                }
            }
        }, dealingDelay);
    }

    /**
     * Ties each seat layout and each trick slot to a Player through its view tag: left is the
     * first player, top the second, right the third, bottom the fourth. findSeatLayout,
     * findPlayerCardView and redrawCards compare these tags by identity, so this must run again
     * whenever the Game and its Player objects are replaced. It also builds seatLayouts, which
     * clearTable and redrawCards iterate.
     */
    private void layoutTable() {
        leftLayout.setTag(game.getFirstPlayer());
        leftLayout.getLayoutParams().width = CardLayout.getCardWidth(activity);

        topLayout.setTag(game.getSecondPlayer());
        topLayout.getLayoutParams().height = CardLayout.getCardHeight(activity);

        rightLayout.setTag(game.getThirdPlayer());
        rightLayout.getLayoutParams().width = CardLayout.getCardWidth(activity);

        bottomLayout.setTag(game.getFourthPlayer());
        bottomLayout.getLayoutParams().height = CardLayout.getCardHeight(activity);

        seatLayouts = new LinearLayout[]{leftLayout, topLayout, rightLayout, bottomLayout};

        leftCardView.setTag(game.getFirstPlayer());
        topCardView.setTag(game.getSecondPlayer());
        rightCardView.setTag(game.getThirdPlayer());
        bottomCardView.setTag(game.getFourthPlayer());

        // Needs trickIndicators to be set already; it re-tags the indicators with the current
        // game's players.
        updateTrickViews();

        RelativeLayout tableContainer = activity.findViewById(R.id.table_container);
        ViewGroup.LayoutParams containerParams = tableContainer.getLayoutParams();
        // Landscape width is three cards plus a tenth of a card, with integer division. For a 100
        // px card: 2*100 + 100 + 100/10 = 310 px. Portrait fits two cards plus 3 dp. The heights
        // are two cards minus 5 dp in landscape and plus 10 dp in portrait.
        if (CardLayout.isLandscape(activity)) {
            containerParams.height = (CardLayout.getCardHeight(activity) * 2) - CardLayout.dpToPixels(activity, 5.0F);
            containerParams.width = CardLayout.getCardWidth(activity) * 2 + CardLayout.getCardWidth(activity) + CardLayout.getCardWidth(activity) / 10;
        } else {
            containerParams.height = (CardLayout.getCardHeight(activity) * 2) + CardLayout.dpToPixels(activity, 10.0F);
            containerParams.width = CardLayout.getCardWidth(activity) * 2 + CardLayout.dpToPixels(activity, 3.0F);
        }
    }

    /**
     * Adds a view for every card in every seat's hand without removing existing ones, so callers
     * clear first (refreshTable does). It then recomputes which cards are clickable.
     */
    private void redrawCards() {
        for (LinearLayout layout : seatLayouts) {
            for (Card card : ((Player) layout.getTag()).getHand()) {
                addCardToLayout(card, layout);
            }
        }
        updateCardHighlights(true);
    }

    private void refreshTable() {
        clearTable();
        redrawCards();
    }

    /**
     * A new array on each call, in the same left, top, right, bottom order as setCardViews.
     */
    private ImageView[] getTrumpViews() {
        return new ImageView[]{leftCardView, topCardView, rightCardView, bottomCardView};
    }

    /**
     * Clears old matches, creates one match, resets its strategy and attaches the match listeners
     * before the first round starts and the first deck card is dealt. Scores are reset and the
     * status bar refreshed on this thread. The database rows are written afterwards on a
     * background thread.
     */
    private void startNewGame() {
        game.clearMatches();

        Match match = game.createMatch();
        match.resetStrategy();
        subscribeToTurnEvents();
        match.startNewRound();
        match.dealNextDeckCard();

        game.resetScores();
        refreshStatus();

        this.dealInBackground();
    }

    /**
     * Looks up the game whose status is the cached started status id. If one exists, teams and
     * turns are loaded into the game. Any exception propagates to setupViews, which then abandons
     * the stored game.
     */
    private void restoreGame() throws Exception {
        GameTable table = new GameTable();
        table.resolveGameId(dbHelper.getReadableDatabase(), game, Long.toString(getStartedStatusId()));

        // A version (row id) of 0 or less means no started game was found, and nothing more is loaded.
        if (game.version > 0) {
            table.saveTeams(dbHelper.getReadableDatabase(), game);
            restoreRound();
        }
    }

    /**
     * Loads the stored turns into the game. If the loaded match is already in its final state, the
     * game advances to the next match before listeners are attached, so they go to the match that
     * will actually be played. Round listeners are added only while the match is in play. The
     * table is redrawn from the loaded hands.
     */
    private void restoreRound() throws Exception {
        new TurnsTable().loadTurns(dbHelper.getReadableDatabase(), game);

        if (game.getCurrentMatch().isFinalState()) {
            game.advance(game.getCurrentMatch());
        }

        subscribeToTurnEvents();

        if (game.getCurrentMatch().isGaming()) {
            registerRoundListeners();
        }

        loadPreferences();
        refreshTable();
    }

    /**
     * Seat views are rebuilt only from hands. This puts each card already in the current trick
     * face up on its owner's trick slot, which is why setupViews calls it after redrawing.
     */
    private void showTrickCards() {
        for (Card card : game.getCurrentMatch().getCurrentRound().getTrickHistory().getCardsPlayed()) {
            CardLayout.setCardImage(findPlayerCardView(card.getOwner()), card, true);
        }
    }

    /**
     * Index i of playerNameViews shows game.getPlayers().get(i), so the views must be given in
     * player order, with no more views than players.
     */
    private void updatePlayerNames() {
        for (int i = 0; i < playerNameViews.length; i++) {
            ((TextView) playerNameViews[i]).setText(game.getPlayers().get(i).getDisplayName());
        }
    }

    /**
     * Maps the strategy's name key to a resource id through CardLayout.getStringId and returns
     * that string.
     */
    private String getTrumpText() {
        return getStringForKey(game.getCurrentMatch().getStrategy().getNameKey());
    }

    /**
     * With an empty trick, player is null, and only an indicator whose tag is null would stay
     * visible. Otherwise the indicator tagged with the trick's current winner is shown and every
     * other one is hidden.
     */
    private void updateTrickIndicators() {
        TrickHistory trickHistory = game.getCurrentMatch().getCurrentRound().getTrickHistory();
        Player player = trickHistory.hasCards() ? trickHistory.getWinner() : null;

        for (View indicator : trickIndicators) {
            indicator.setVisibility(indicator.getTag() == player ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Writes both teams' scores from one thread, team one first.
     */
    private void saveScoresInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TeamsTable teamsTable = new TeamsTable();

                teamsTable.saveScore(dbHelper.getWritableDatabase(), game.getTeamOne());
                teamsTable.saveScore(dbHelper.getWritableDatabase(), game.getTeamTwo());
            }
        }).start();
    }

    /**
     * Attaches this screen to the current match and to its strategy. It is called at game start,
     * after restoring, and after each finished match while the game is not over, because
     * getCurrentMatch then returns a different Match.
     */
    private void subscribeToTurnEvents() {
        game.getCurrentMatch().addMatchFinishedListener(this);
        game.getCurrentMatch().addDealListener(this);
        game.getCurrentMatch().addAnnouncementListener(this);
        game.getCurrentMatch().addPlayStartListener(this);
        game.getCurrentMatch().addLastTrumpListener(this);
        game.getCurrentMatch().addPhaseListener(this);
        game.getCurrentMatch().getStrategy().addRuleListener(this);
        game.getCurrentMatch().getStrategy().addFinishListener(this);
        game.getCurrentMatch().getStrategy().addRetrumpnessListener(this);
    }

    /**
     * Starts one thread per card held by each player, so the write order of these movements is not
     * fixed.
     */
    private void saveHands() {
        for (Player player : game.getPlayers()) {
            for (final Card card : player.getHand()) {
                saveCardInBackground(card, player, game.getCurrentMatch());
            }
        }
    }

    /**
     * Creates a fresh Game and loads the configuration into it. Only game-level listeners are
     * added here; match and round listeners are added later by startNewGame or restoreRound.
     */
    private void initGame() {
        game = new Game();
        loadPreferences();
        game.addGameStartListener(this);
        game.addGameOverListener(this);
    }

    /**
     * Marks the stored game as finished forcibly; setupViews uses this when restoring from the
     * database throws.
     */
    private void finishGameInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GameTable().finishForcibly(dbHelper.getWritableDatabase(), game);
            }
        }).start();
    }

    /**
     * Returns the seat whose tag is this exact Player object, or null if no seat carries it, for
     * example before layoutTable has run for the current game.
     */
    private LinearLayout findSeatLayout(Player player) {
        LinearLayout seat = null;
        for (LinearLayout layout : seatLayouts) {
            if (layout.getTag() == player) {
                seat = layout;
                break;
            }
        }
        return seat;
    }

    private String getString(int resourceId) {
        return activity.getResourceString(resourceId);
    }

    private String formatString(int resourceId, Object... args) {
        return activity.formatResource(resourceId, args);
    }

    /**
     * Shows the card face on its owner's trick slot, drops the hand view's click listener and
     * removes the view from its seat. The trick slot is then brought to the front of its parent.
     * The view also leaves cardViews, so highlight and lookup loops no longer visit it.
     */
    private void moveCardToTrick(ImageView view, Card card) {
        ImageView trickImageView = findPlayerCardView(card.getOwner());
        CardLayout.setCardImage(trickImageView, card, true);

        if (view.hasOnClickListeners()) {
            view.setOnClickListener(null);
        }

        ((ViewGroup) view.getParent()).removeView(view);
        ((ViewGroup) trickImageView.getParent()).bringChildToFront(trickImageView);
        cardViews.remove(view);
    }

    /**
     * The round is read now, on the calling thread, so the move is stored against the round that
     * was current when the card was played, even if the thread runs after the round changes.
     */
    private void saveMoveInBackground(Card card, int turnId) {
        Round round = game.getCurrentMatch().getCurrentRound();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MovesTable().insertMove(dbHelper.getWritableDatabase(), card, round, turnId);
            }
        }).start();
    }

    private void addCardToLayout(Card card, LinearLayout layout) {
        // The face is drawn only for players whose hasBot() is false. Cards of hasBot() players
        // are added face-down.
        addCardView(card, layout, !card.getOwner().hasBot());
    }

    /**
     * Every card after the first in a seat gets a negative leading margin, so the cards overlap: a
     * top margin in vertical seats, a left margin in horizontal ones. For example, a spacing of 60
     * for a 100 px card shifts each later card 60 px back, leaving 40 px of the previous card
     * visible. updateCardHighlights resets the margin of whichever card becomes a seat's first
     * child.
     */
    private void addCardView(Card card, LinearLayout layout, boolean front) {
        boolean vertical = layout.getOrientation() == LinearLayout.VERTICAL;

        final ImageView view = new ImageView(activity);
        CardLayout.setCardImage(view, card, front);

        int cardWidth = CardLayout.getCardWidth(activity);
        // Height is derived from the width through CardLayout.toPixels rather than read from
        // CardLayout.getCardHeight.
        int cardHeight = CardLayout.toPixels(cardWidth);
        int trickSpacing = CardLayout.getTrickSpacing(activity, cardHeight);
        int cardSpacing = CardLayout.getCardSpacing(activity, cardWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);

        if (layout.getChildCount() > 0) {
            if (vertical) {
                params.setMargins(0, -trickSpacing, 0, 0);
            } else {
                params.setMargins(-cardSpacing, 0, 0, 0);
            }
        }

        // The Card tag lets findCardView, onCardClicked and updateCardHighlights get the model
        // card back from the view.
        view.setTag(card);
        view.setLayoutParams(params);

        cardViews.add(view);
        layout.addView(view);
    }

    private void saveCardInBackground(Card card, Player player, Match match) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                persistMovement(card, player, match);
            }
        }).start();
    }

    /**
     * Inserts the match's turn row and then its current round row on one thread, so the round
     * insert always follows the turn insert.
     */
    private void saveMatchInBackground(Match match) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TurnsTable().insertTurn(dbHelper.getWritableDatabase(), game, match);
                new RoundsTable().addRound(dbHelper.getWritableDatabase(), match.getCurrentRound());
            }
        }).start();
    }

    /**
     * Waits clearTableDelay before the sound and the result dialog, so the last trick stays on the
     * table for that time.
     */
    private void finishTurnAfterDelay(final Match match, final String title) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playTurnSound(match);
                showTurnFinishedDialog(match, title, true);
            }
        }, clearTableDelay);
    }

    /**
     * Match points come from the match, and the card totals from the two teams' game scores.
     * Setting dialogShown keeps resumeGame from advancing the match until setDialogShown(false) is
     * called.
     */
    private void showTurnFinishedDialog(Match match, String title, boolean showActions) {
        TurnFinishedDialog dialog = new TurnFinishedDialog();
        dialog.setTitle(title);
        dialog.setTeam1Score(Integer.toString(match.getTeamOnePoints()));
        dialog.setTeam2Score(Integer.toString(match.getTeamTwoPoints()));
        dialog.setTeam1Cards(game.getTeamOne().getScore());
        dialog.setTeam2Cards(game.getTeamTwo().getScore());
        dialog.setTeam1Name(game.getTeamOne().getName());
        dialog.setTeam2Name(game.getTeamTwo().getName());
        dialog.setShowActions(showActions);
        dialog.setLastTurn(game.isOver());

        dialog.show(activity.getFragmentManager(), "turn_finished_dlg");

        dialogShown = true;
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private int getInteger(int resourceId) {
        return activity.getResources().getInteger(resourceId);
    }

    /**
     * Trick slot tagged with this exact Player, or null if none matches.
     */
    private ImageView findPlayerCardView(Player player) {
        ImageView cardView = null;
        for (ImageView imageView : getTrumpViews()) {
            if (imageView.getTag() == player) {
                cardView = imageView;
                break;
            }
        }
        return cardView;
    }

    private void showFormattedToast(int resourceId, Object... args) {
        showToast(String.format(getString(resourceId), args));
    }

    /**
     * A card without a hand view here, such as one never drawn on a seat, is ignored.
     */
    private void removeCardFromTable(Card card) {
        ImageView view = findCardView(card);
        if (view != null) {
            moveCardToTrick(view, card);
        }
    }

    private void persistMovement(Card card, Player player, Match match) {
        // A match with version (row id) 0 has no row yet, and its movements are not stored.
        if (match.version != 0) {
            new AlignmentTable().insertMovement(dbHelper.getWritableDatabase(), match.version, card, player);
        }
    }

    /**
     * After clearTableDelay the trick slots are emptied and highlights recomputed. If the finished
     * round's match goes on, listeners are attached to the new current round, and a bot that now
     * leads gets its move scheduled. If the match ended, onMatchFinished handles what follows.
     */
    private void afterRoundFinished(final Round round) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearTrumpImages();
                updateCardHighlights(true);

                if (!round.getMatch().isFinalState()) {
                    registerRoundListeners();

                    if (game.getCurrentMatch().getCurrentRound().getCurrentPlayer().hasBot()) {
                        GameScreen.this.scheduleNextMove();
                    }
                }
            }
        }, clearTableDelay);
    }

    /**
     * The current match is read when the thread runs; onPlayStart passes "gaming".
     */
    private void saveStatusInBackground(final String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TurnsTable().updateStatus(dbHelper.getWritableDatabase(), game.getCurrentMatch(), status);
            }
        }).start();
    }

    /**
     * Linear search of cardViews by identity of the Card tag; returns null when no view holds the
     * card.
     */
    private ImageView findCardView(Card card) {
        ImageView imageView = null;
        for (ImageView view : cardViews) {
            if (view.getTag() == card) {
                imageView = view;
                break;
            }
        }
        return imageView;
    }

    private String getStringForKey(String key) {
        return activity.getString(CardLayout.getStringId(key));
    }

    /**
     * Rotates through the fixed pool of players. The slot choice and index update happen under the
     * lock, because playSoundInBackground calls this from many threads at once, and two threads
     * must not take the same slot. Nothing plays when soundEnabled is false.
     */
    private void playSound(int resourceId) {
        if (soundEnabled) {
            MediaPlayer player;
            synchronized (this) {
                // A new MediaPlayer replaces whatever the slot held, which is released first.
                // Players that finish playing also release themselves in onCompletion.
                soundPlayers[nextPlayerIndex].release();
                soundPlayers[nextPlayerIndex] = MediaPlayer.create(activity, resourceId);
                player = soundPlayers[nextPlayerIndex];
                // Wraps around: with 10 slots, index 9 goes back to 0; any other index moves up by
                // 1.
                nextPlayerIndex = nextPlayerIndex == (soundPlayers.length - 1) ? 0 : nextPlayerIndex + 1;
            }

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });

            player.start();
        }
    }

    /**
     * The Bundle flag tells the dialog not to show its toast; the same dialog class opened by
     * showSelectedCardsDialog gets no arguments.
     */
    private void showSelectedTrumpsDialog(Deck cards) {
        SelectedCardsDialog dialog = new SelectedCardsDialog();
        Bundle args = new Bundle();
        args.putBoolean("arg_name_should_show_toast", false);
        dialog.setArguments(args);
        dialog.setDescription(getString(R.string.give_last_trump_dlg_description));
        dialog.setSelectedCards(cards);
        dialog.show(activity.getFragmentManager(), "selected_trumps_dlg");
        dialogShown = true;
    }

    /**
     * The round is fixed when the method is called, but its current player is read when the thread
     * runs.
     */
    private void saveRoundWithNextPlayer(final Round round) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RoundsTable().setNextMovePlayer(dbHelper.getWritableDatabase(), round, round.getCurrentPlayer());
            }
        }).start();
    }

    /**
     * On one thread: closes the turn row, stores the eggs result, then saves the winning team's
     * score.
     */
    private void saveTurnsAndTeamsInBackground(Match match) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TurnsTable turnsTable = new TurnsTable();
                turnsTable.finishTurn(dbHelper.getWritableDatabase(), match);
                turnsTable.saveEggs(dbHelper.getWritableDatabase(), match);
                new TeamsTable().saveScore(dbHelper.getWritableDatabase(), match.getWinningTeam());
            }
        }).start();
    }

    /**
     * Recomputes click state and grey filter for every hand card that has no assignee. Cards with
     * an assignee keep their listener and filter unchanged. Listeners are removed and re-added on
     * each call, so the result always matches the round's current legality. onCardPlayed passes
     * false so that no card is clickable while a play is being processed.
     */
    private void updateCardHighlights(boolean enabled) {
        for (final ImageView cardView : cardViews) {
            // When a seat's first card is moved to the trick, the next card becomes child 0 but
            // keeps its overlap margin from addCardView, so the margin is cleared here.
            if (leftLayout.getChildAt(0) == cardView ||
                    topLayout.getChildAt(0) == cardView ||
                    rightLayout.getChildAt(0) == cardView ||
                    bottomLayout.getChildAt(0) == cardView) {
                ((LinearLayout.LayoutParams) cardView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            Card card = (Card) cardView.getTag();
            if (card.getAssignee() == null) {
                if (cardView.hasOnClickListeners()) {
                    cardView.setOnClickListener(null);
                }

                cardView.clearColorFilter();

                // A card becomes clickable only if the round accepts it as legal, its owner's
                // hasBot() is false and enabled is true. Cards of hasBot() players are played
                // through playNextCard in scheduleNextMove instead. Every other card is greyed
                // with a LIGHTEN filter.
                if (game.getCurrentMatch().getCurrentRound().isLegal(card) && !card.getOwner().hasBot() && enabled) {
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onCardClicked(view);
                        }
                    });
                } else {
                    cardView.setColorFilter(Color.GRAY, PorterDuff.Mode.LIGHTEN);
                }
            }
        }
    }

    /**
     * Runs playSound on a new thread, so MediaPlayer.create and start run off the calling thread.
     */
    private void playSoundInBackground(final int resourceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSound(resourceId);
            }
        }).start();
    }

    /**
     * Opens the selected-cards dialog for the cards chosen through bindBottomCards and marks a
     * dialog as shown.
     */
    private void showSelectedCardsDialog(Deck cards) {
        SelectedCardsDialog dialog = new SelectedCardsDialog();
        dialog.setDescription(getString(R.string.ret_cards_dlg_description));
        dialog.setSelectedCards(cards);
        dialog.show(activity.getFragmentManager(), "selected_cards_dlg");
        dialogShown = true;
    }

    /**
     * Inserts only the round row, without a turn row.
     */
    private void saveRoundOnly(final Round round) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RoundsTable().addRound(dbHelper.getWritableDatabase(), round);
            }
        }).start();
    }

    /**
     * Stores the chosen trump suit of the given match.
     */
    private void saveTrumpSuitInBackground(Match match) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TurnsTable().saveTrumpSuit(dbHelper.getWritableDatabase(), match);
            }
        }).start();
    }

    /**
     * Picks a sound code by the first case that matches: game over (split on whether team two
     * leads), eggs, bid 2, then bid 4 (finished and split on the winning team, or not finished).
     * For example, bid 4, finished, with team two winning gives "catcher". Any other bid leaves
     * the code empty.
     */
    private void playTurnSound(Match match) {
        String fileCode = "";
        if (game.isOver()) {
            if (game.getLeadingTeam() == match.getTeamTwo()) {
                fileCode = "kozly";
            } else {
                fileCode = "revansh";
            }
        } else if (match.isEggs()) {
            fileCode = "eggs";
        } else if (match.getBidValue() == 2) {
            fileCode = "para";
        } else if (match.getBidValue() == 4) {
            if (match.isFinished()) {
                if (match.getWinningTeam() == match.getTeamTwo()) {
                    fileCode = "catcher";
                } else {
                    fileCode = "caught";
                }
            } else {
                fileCode = "cherpak";
            }
        }

        // An empty code means no case matched, and no sound is played.
        if (!fileCode.equals("")) {
            playSoundInBackground(CardLayout.getRawId(fileCode));
        }
    }

    /**
     * Eggs get their own title. Otherwise the words depend on whether team two is winning. For
     * example, bid 6 with team two winning formats won, 6, them and the six string. A bid other
     * than 12, 8, 6 or 4, such as 2, falls through to the para string.
     */
    private String getTurnFinishedTitle(Match match) {
        if (match.isEggs()) {
            return getString(R.string.balls);
        }

        String result;
        String loser;
        if (match.isTeamTwoWinning()) {
            result = getString(R.string.won);
            loser = getString(R.string.them);
        } else {
            result = getString(R.string.lose);
            loser = getString(R.string.you);
        }

        int bidValue = match.getBidValue();
        String bidName = bidValue == 12 ? getString(R.string.twelve)
                : bidValue == 8 ? getString(R.string.eight)
                : bidValue == 6 ? getString(R.string.six)
                : bidValue == 4 ? getString(R.string.cherpak) : getString(R.string.para);
        return formatString(R.string.turn_finished_dialog_title, result, bidValue, loser, bidName);
    }

    /**
     * All click listeners are removed first, so a second tap cannot play another card before the
     * round reacts. The card is played only if its owner has no card in the current trick yet.
     */
    private void onCardClicked(View view) {
        for (ImageView imageView : cardViews) {
            imageView.setOnClickListener(null);
        }

        Card card = (Card) view.getTag();
        Round round = game.getCurrentMatch().getCurrentRound();

        if (!round.getTrickHistory().containsPlayer(card.getOwner())) {
            round.playCard(card);
        }
    }

    /**
     * The id is looked up once and cached. Zero is the "not yet looked up" value, so a lookup that
     * returns 0 is repeated on the next call.
     */
    private long getStartedStatusId() {
        if (startedStatusId == 0) {
            startedStatusId = new GameStatusTable().findIdByStatusName(
                    dbHelper.getReadableDatabase(),
                    getString(R.string.db_game_status_code_started)
            );
        }

        return startedStatusId;
    }

    /**
     * Tags indicator i with player i and hides it. There must be no more indicators than players.
     */
    private void updateTrickViews() {
        for (int i = 0; i < trickIndicators.length; i++) {
            trickIndicators[i].setVisibility(View.INVISIBLE);
            trickIndicators[i].setTag(game.getPlayers().get(i));
        }
    }

    /**
     * Runs on the dealing thread and uses one writable database for every insert. The game row is
     * created with the first-dealing status, then the current match's turn row and round row.
     */
    private void dealCards() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long statusId = new GameStatusTable().findIdByStatusName(db, getString(R.string.db_game_status_code_first_dealing));

        // game table creation
        new GameTable().insertGame(db, statusId, game);
        // Inserting the game reads back the teams' stored scores; a new game starts at 0:0.
        game.resetScores();

        // turns table creation
        TurnsTable turnsTable = new TurnsTable();
        Match match = game.getCurrentMatch();
        turnsTable.insertTurn(db, game, match);
        new RoundsTable().addRound(db, match.getCurrentRound());
    }

    /**
     * Marks a dialog as shown, which holds resumeGame from advancing the match.
     */
    @Override
    public void onRetrumpness() {
        RetrumpnessDialog dialog = new RetrumpnessDialog();
        dialog.setDescription(getString(R.string.retrumpness_dialog_text));
        dialog.show(activity.getFragmentManager(), "retrumpness_dlg");
        dialogShown = true;
    }

    /**
     * Called when trump selection ends. The status bar is refreshed so the trump icon appears, and
     * the suit is stored. The strategy's finish message is shown with the suit filled in, and the
     * dealing chain restarts.
     */
    @Override
    public void onFinished() {
        refreshStatus();

        Match match = game.getCurrentMatch();
        saveTrumpSuitInBackground(match);
        showToast(String.format(getStringForKey(match.getStrategy().getFinishMessage()), match.getTrumpSuit().toString()));
        scheduleNextDeal();
    }

    /**
     * The view must be an ImageView, or the cast throws ClassCastException.
     */
    public void setTrumpView(View trumpView) {
        this.trumpView = (ImageView) trumpView;
    }

    /**
     * Replaces the activity used for resources, preferences, toasts and dialogs; dbHelper keeps
     * the activity it was created with.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Moves the card view to its trick slot, updates the winner indicator and disables every card
     * while the play is processed. The move is then stored, with the card's index in the trick as
     * its turn id. The first card of a trick gets a card-specific sound; later cards get the slide
     * sound.
     */
    @Override
    public void onCardPlayed(final Card card) {
        removeCardFromTable(card);
        updateTrickIndicators();
        updateCardHighlights(false);
        final Round round = game.getCurrentMatch().getCurrentRound();
        // The round is stored once, the first time a card is played while it still has no row id.
        if (round.version == 0) {
            saveRoundOnly(round);
        }

        saveMoveInBackground(card, round.getTrickHistory().indexOfCard(card));

        // play sound
        if (round.isFirstCard()) {
            int soundId = CardLayout.getCardSoundId(card);
            playSoundInBackground(soundId);
        } else {
            playSoundInBackground(R.raw.card_slide_3_2);
        }
    }

    /**
     * The placing sound is skipped when dealingDelay is below 50. The dealt card is added to its
     * owner's seat, face up only for non-bot owners, and the next deal tick is scheduled.
     */
    @Override
    public void onDeal(Card card, Player player) {
        if (dealingDelay >= 50) {
            playSoundInBackground(R.raw.card_place1);
        }

        addCardToLayout(card, findSeatLayout(player));
        scheduleNextDeal();
    }

    /**
     * Only the first card of the given cards is shown, always face up, even for a bot seat. While
     * the rule is inactive the next trump step is scheduled; otherwise nothing is scheduled here.
     */
    @Override
    public void onRule(TrumpRule rule, Deck cards, Player player) {
        LinearLayout layout = findSeatLayout(player);
        Card card = cards.get(0);

        if (dealingDelay >= 50) {
            playSoundInBackground(R.raw.card_place1);
        }

        addCardView(card, layout, true);
        if (!rule.isActive()) {
            scheduleTrumpnessStep();
        }
    }

    @Override
    public void onLastTrump(Player player, Deck cards) {
        // There are three exclusive cases on hasBot() of the player and the partner. When both
        // are true the table is only redrawn with a toast. When only the player's is true a
        // TakeTrumpDialog opens. When the player's is false the chosen cards are shown.
        if (player.hasBot() && player.getPartner().hasBot()) {
            Toast.makeText(activity, formatString(R.string.give_last_trump, player.getDisplayName()), Toast.LENGTH_LONG).show();
            // The seats are rebuilt from the hands, so the cards handed over show in their new
            // seats.
            this.clearTable();
            redrawCards();
        }

        if (player.hasBot() && !player.getPartner().hasBot()) {
            TakeTrumpDialog dialog = new TakeTrumpDialog();
            dialog.setDialogTitle(formatString(R.string.give_last_trump, player.getDisplayName()));
            dialog.show(activity.getFragmentManager(), "check_trumps_count_dlg");
            dialogShown = true;
        }

        if (!player.hasBot()) {
            showSelectedTrumpsDialog(cards);
        }
    }

    /**
     * The seat views are cleared without being redrawn here. The toast is formatted with no
     * arguments.
     */
    @Override
    public void onQueenCaught(Player catcher, Player caught) {
        clearTable();
        showFormattedToast(R.string.shoha_caught_queen_toast_message);
    }

    /**
     * The dialog text depends on the announcement kind and includes the announcing player's name.
     */
    @Override
    public void onAnnouncement(Player player, Announcement announcement) {
        RetrumpnessDialog dialog = new RetrumpnessDialog();
        dialog.setDescription(formatString(
                announcement == Announcement.ShohaAndQueens ? R.string.retrumpness_dialog_text_shoha_and_queens : R.string.retrumpness_dialog_text_four_queens,
                player.getDisplayName())
        );
        dialog.show(activity.getFragmentManager(), "retrumpness_dlg");
        dialogShown = true;
    }

    /**
     * The visible cleanup waits for clearTableDelay in afterRoundFinished. The round that is
     * current when this callback runs is stored at once if the match goes on.
     */
    @Override
    public void onRoundFinished(final Round round) {
        Log2.log("onRoundFinished - " + round.version);

        afterRoundFinished(round);

        if (!round.getMatch().isFinalState()) {
            saveRoundOnly(game.getCurrentMatch().getCurrentRound());
        }
    }

    /**
     * With restoreGame true: lays out the table and loads the stored game. If that throws, the
     * stored game is marked finished, a new game starts and the error is reported. A restored game
     * with matches is redrawn and then moved on with progress(); without matches a new game
     * starts. With restoreGame false, an existing in-memory game is only relaid and redrawn,
     * without a progress() call.
     */
    public void setupViews(boolean restoreGame) {
        if (restoreGame) {
            layoutTable();
            try {
                restoreGame();
                refreshTable();
            } catch (Exception e) {
                finishGameInBackground();
                loadPreferences();
                startNewGame();

                FirebaseCrash.logcat(Log.ERROR, LOG_TAG, "Restore game from DB caught");
                FirebaseCrash.report(e);
                return;
            }

            if (game.hasMatches()) {
                refreshStatus();
                showTrickCards();
                updateTrickIndicators();
                game.getCurrentMatch().progress();
            } else {
                loadPreferences();
                startNewGame();
            }
        } else {
            if (game.hasMatches()) {
                layoutTable();
                refreshStatus();
                refreshTable();
                showTrickCards();
                updateTrickIndicators();
            } else {
                loadPreferences();
                startNewGame();
            }
        }
    }

    /**
     * Expects the four trick slots in left, top, right, bottom order and sizes each through
     * CardLayout.
     */
    public void setCardViews(View[] cardViews) {
        leftCardView = (ImageView) cardViews[0];
        topCardView = (ImageView) cardViews[1];
        rightCardView = (ImageView) cardViews[2];
        bottomCardView = (ImageView) cardViews[3];

        for (ImageView cardView : getTrumpViews()) {
            CardLayout.sizeCardView(activity, cardView);
        }
    }

    /**
     * For the first match the round is started from the strategy, the lead and next player are
     * stored, and the game is restarted. For later matches the table is redrawn and the current
     * round's listeners attached. In both cases every hand is stored and the turn status set to
     * "gaming".
     */
    @Override
    public void onPlayStart() {
        if (game.isFirstMatch()) {
            game.getCurrentMatch().startRoundFromStrategy();
            saveLeadPlayerInBackground();
            saveRoundWithNextPlayer(game.getCurrentMatch().getCurrentRound());
            game.restart();
        } else {
            refreshTable();
            registerRoundListeners();
        }

        saveHands();

        saveStatusInBackground("gaming");
    }

    public void setNameText(View nameText) {
        this.nameText = (TextView) nameText;
    }

    /**
     * Passes the chosen cards to the match, then rebuilds the seat views.
     */
    public void playSelectedCards(Deck cards) {
        game.getCurrentMatch().resolvePlayer(cards);
        refreshTable();
    }

    /**
     * Stores the finished match and schedules its result dialog, with the title computed now from
     * the given match. If the game continues, this screen subscribes to the next current match and
     * its rows are inserted.
     */
    @Override
    public void onMatchFinished(Match match) {
        saveTurnsAndTeamsInBackground(match);
        finishTurnAfterDelay(match, getTurnFinishedTitle(match));

        if (!game.isOver()) {
            subscribeToTurnEvents();
            saveMatchInBackground(game.getCurrentMatch());
        }

        updateTrickIndicators();
    }

    /**
     * The only setter that clears dialogShown; resumeGame will not advance the match until it is
     * false.
     */
    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    /**
     * Tags the indicators at once; the game already exists from the constructor.
     */
    public void setTrickIndicators(View[] trickIndicators) {
        this.trickIndicators = trickIndicators;
        updateTrickViews();
    }

    /**
     * Schedules a bot move if a bot is to play, then rebuilds the seat views.
     */
    @Override
    public void onCompleted() {
        if (game.getCurrentMatch().getCurrentRound().getCurrentPlayer().hasBot())
            scheduleNextMove();
        refreshTable();
    }

    public void setScoreText(View scoreText) {
        this.scoreText = (TextView) scoreText;
    }

    public void setPlayerNameViews(View[] playerNameViews) {
        this.playerNameViews = playerNameViews;
    }

    /**
     * No action is needed here; the turn dialog already receives game.isOver() as its last-turn
     * flag.
     */
    @Override
    public void onGameOver() {
    }

    public void setStatusText(View statusText) {
        this.statusText = (TextView) statusText;
    }

    @Override
    public void onGameStarted() {
        // The toast names the first main card used in trump selection.
        showFormattedToast(R.string.game_started_first_trumpness, getString(R.string.trumpness_first_main_card_name));

        refreshStatus();
        saveScoresInBackground();
        refreshTable();

        registerRoundListeners();

        saveGameInBackground();
    }

    public void setLeftLayout(View view) {
        leftLayout = (LinearLayout) view;
    }

    @Override
    public void onNextPlayer() {
        // Highlights are recomputed first, so a human seat gets its legal cards enabled. The next
        // player is then stored, and a bot's move is scheduled.
        updateCardHighlights(true);
        final Round round = game.getCurrentMatch().getCurrentRound();
        Player player = round.getCurrentPlayer();
        saveRoundWithNextPlayer(round);
        if (player.hasBot()) {
            scheduleNextMove();
        }

        Log2.log("onShiftNextMovePlayer - finished");
    }

    /**
     * In landscape the top seat is raised by half a card height. For example, a 200 px card gives
     * a top margin of -100.
     */
    public void setTopLayout(View view) {
        topLayout = (LinearLayout) view;

        if (CardLayout.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            params.setMargins(
                    params.leftMargin,
                    -(CardLayout.getCardHeight(activity) / 2),
                    params.rightMargin,
                    params.bottomMargin);
        }
    }

    /**
     * The child count is read once and child 0 removed that many times, because each removal
     * shifts the remaining children down. Trick slots are not touched.
     */
    public void clearTable() {
        for (LinearLayout layout : seatLayouts) {
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                layout.removeView(layout.getChildAt(0));
            }
        }

        cardViews.clear();
    }

    public void setRightLayout(View view) {
        rightLayout = (LinearLayout) view;
    }

    /**
     * Shows the trump icon from the suit label, or nothing before trump is chosen. Also shows the
     * lead player's name, the game score as "team one:team two", the strategy name and the player
     * names.
     */
    public void refreshStatus() {
        Match match = game.getCurrentMatch();

        if (match.getTrumpSuit() != null) {
            // The trump image resource name is the suit label followed by "_transparent".
            int imageResourceId = CardLayout.getDrawableId(match.getTrumpSuit().getLabel() + "_transparent");
            trumpView.setImageResource(imageResourceId);
        } else {
            trumpView.setImageDrawable(null);
        }

        if (match.getLeadPlayer() != null) {
            nameText.setText(match.getLeadPlayer().getDisplayName());
        } else {
            nameText.setText("");
        }

        scoreText.setText(game.getTeamOneScore() + ":" + game.getTeamTwoScore());
        statusText.setText(getTrumpText());
        updatePlayerNames();
    }

    /**
     * In landscape the bottom seat is pulled down by a fraction of a card height. For example, a
     * 200 px card with a divider of 4 gives a bottom margin of -50.
     */
    public void setBottomLayout(View view) {
        bottomLayout = (LinearLayout) view;

        if (CardLayout.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.setMargins(
                    params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    -(CardLayout.getCardHeight(activity) / getInteger(R.integer.landscape_margin_divider)));
        }
    }

    /**
     * initGame must come before layoutTable, because layoutTable re-tags seats with the new game's
     * Player objects. Leaving the old tags in place would make the identity lookups fail.
     */
    public void restartGame() {
        // Steps still posted for the old game are dropped, so they do not act on the new one.
        handler.removeCallbacksAndMessages(null);
        clearTrumpImages();
        clearTable();
        initGame();
        layoutTable();
        startNewGame();
        refreshStatus();
    }

    /**
     * Writes the finished status on the calling thread. The message says won when team two has at
     * least 12 points; for example, 12 gives won and 11 gives lose.
     */
    public void showGameFinished() {
        new GameTable().finishNormally(dbHelper.getWritableDatabase(), game);

        NewGameDialog dialog = new NewGameDialog();
        dialog.setMessage(formatString(R.string.game_finished_message,
                game.getTeamTwo().getScore() >= 12 ? getString(R.string.won) : getString(R.string.lose)));

        dialog.show(activity.getFragmentManager(), "new_game_dlg");
        dialogShown = true;
    }

    /**
     * Clears the pause. Once matches exist, the match is moved on only when no dialog is marked
     * shown and a tick was dropped. Before any match exists, the strategy's description is shown
     * and a trump step scheduled. The status bar is refreshed in every case.
     */
    public void resumeGame() {
        paused = false;

        if (!game.isOver()) {
            if (game.hasMatches()) {
                // While a dialog is marked shown, resuming does not advance the match.
                // setDialogShown clears the mark. Only a dropped tick is made up for, so a
                // resume with its tick still pending does not start a second chain.
                if (!dialogShown && tickDropped) {
                    tickDropped = false;
                    game.getCurrentMatch().progress();
                }
            } else {
                showToast(getStringForKey(game.getCurrentMatch().getStrategy().getSmallDescription()));
                scheduleTrumpnessStep();
            }
        }
        refreshStatus();
    }

    public boolean isGameOver() {
        return game.isOver();
    }

    /**
     * Shows the peeked match's points without action buttons and marks a dialog as shown.
     */
    public void showCurrentScore() {
        showTurnFinishedDialog(game.peekMatch(), getString(R.string.current_score), false);
    }

    /**
     * Builds a GameConfig from preferences, with resource defaults. Bots are created for the first
     * three players; the fourth gets only a name. The four delays are stored as strings and parsed
     * with Integer.valueOf, which throws NumberFormatException on non-numeric text. Sound defaults
     * to on.
     */
    public void loadPreferences() {
        GameConfig config = new GameConfig();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        config.setFirstPlayerName(pref.getString(getString(R.string.player1_name_key), getString(R.string.player1_name)));
        config.setFirstBot(Bot.create(
                pref.getString(getString(R.string.preference_player1_type_key), getString(R.string.ai_code_little_boy)),
                game,
                game.getFirstPlayer()));
        config.setSecondPlayerName(pref.getString(getString(R.string.player2_name_key), getString(R.string.player2_name)));
        config.setSecondBot(Bot.create(
                pref.getString(getString(R.string.preference_player2_type_key), getString(R.string.ai_code_little_boy)),
                game,
                game.getSecondPlayer()));
        config.setThirdPlayerName(pref.getString(getString(R.string.player3_name_key), getString(R.string.player3_name)));
        config.setThirdBot(Bot.create(
                pref.getString(getString(R.string.preference_player3_type_key), getString(R.string.ai_code_little_boy)),
                game,
                game.getThirdPlayer()));
        config.setFourthPlayerName(pref.getString(getString(R.string.player4_name_key), getString(R.string.player4_name)));
        config.setTeamOneName(pref.getString(getString(R.string.team1_key), getString(R.string.team1_name)));
        config.setTeamTwoName(pref.getString(getString(R.string.team2_key), getString(R.string.team2_name)));

        // The delays are passed to Handler.postDelayed, so they are milliseconds.
        dealingDelay = Integer.valueOf(pref.getString(getString(R.string.ui_delay_dealing_key), getString(R.integer.ui_delay_dealing)));
        movementDelay = Integer.valueOf(pref.getString(getString(R.string.ui_delay_movement_key), getString(R.integer.ui_delay_movement)));
        clearTableDelay = Integer.valueOf(pref.getString(getString(R.string.ui_delay_clear_table_key), getString(R.integer.ui_delay_clear_table)));
        trumpnessDelay = Integer.valueOf(pref.getString(getString(R.string.ui_delay_trumpness_dealing_key), getString(R.integer.ui_delay_trumpness_dealing)));
        soundEnabled = pref.getBoolean(getString(R.string.pref_sound_enabled_key), true);

        game.setConfig(config);
    }

    /**
     * Runs the database write on the calling thread.
     */
    public void saveGameState() {
        new GameTable().finishNewGame(dbHelper.getWritableDatabase(), game);
    }

    /**
     * Statistics are keyed by the fourth player's row id. Losses are finished minus wins.
     * Efficiency is truncated: 3 wins of 7 gives 42.85, shown as 42%. With 0 games and 0 wins, 0/0
     * is NaN, which the cast to long turns into 0, so it shows 0%.
     */
    public void showStats() {
        GameStatsDialog dialog = new GameStatsDialog();
        GameTable table = new GameTable();

        long finished = table.countFinishedGames(dbHelper.getReadableDatabase());
        long winsByUser = table.countWonGamesByPlayer(dbHelper.getReadableDatabase(), Long.toString(game.getFourthPlayer().version));

        long caughtCount = table.countTricksWonWithFirstCard(dbHelper.getReadableDatabase(),
                Long.toString(game.getFourthPlayer().version),
                Game.sixOfClubs,
                Game.queenOfClubs);

        long beenCaughtCount = table.countTricksWonWithSecondCard(dbHelper.getReadableDatabase(),
                Long.toString(game.getFourthPlayer().version),
                Game.sixOfClubs,
                Game.queenOfClubs);

        dialog.gamesFinished = Long.toString(finished);
        dialog.gamesWon = Long.toString(winsByUser);
        dialog.gamesLost = Long.toString(finished - winsByUser);
        dialog.efficiency = Long.toString((long) (winsByUser * 100.0f / finished)) + '%';
        dialog.youCaughtClubsQueen = Long.toString(caughtCount);
        dialog.youHaveBeenCaught = Long.toString(beenCaughtCount);

        dialog.show(activity.getFragmentManager(), "stat_dlg");
    }

    /**
     * Does not set dialogShown, unlike most other dialogs here.
     */
    public void showLastTrick() {
        LastTrickDialog dialog = new LastTrickDialog();
        dialog.setTable(game.getCurrentMatch());
        dialog.show(activity.getFragmentManager(), "last_trick_dlg");
    }

    /**
     * True once the current match has moved past its first round.
     */
    public boolean isRoundActive() {
        return !game.getCurrentMatch().isFirstRound();
    }

    /**
     * Only sets the flag. Posted ticks still fire and are then dropped, setting tickDropped.
     */
    public void pauseGame() {
        paused = true;
    }

    /**
     * Clears the flag without making up for a dropped tick, unlike resumeGame.
     */
    public void unpauseGame() {
        paused = false;
    }

    public void showAbout() {
        AboutDialog dialog = new AboutDialog();
        dialog.show(activity.getFragmentManager(), "about_dlg");
        dialogShown = true;
    }

    /**
     * Makes every bottom-seat card clickable and removes its grey filter, replacing any earlier
     * listener. A tap opens the selection dialog with that single card.
     */
    public void bindBottomCards() {
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            final ImageView cardView = (ImageView) bottomLayout.getChildAt(i);
            cardView.clearColorFilter();
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Deck cards = new Deck();
                    cards.add((Card) view.getTag());
                    showSelectedCardsDialog(cards);
                }
            });
        }
    }

    /**
     * Moves the current match on; used to continue after a dialog.
     */
    public void advanceMatch() {
        game.getCurrentMatch().progress();
    }

    /**
     * Hands the chosen cards back to the match, then rebuilds the seat views.
     */
    public void returnSelectedCards(Deck cards) {
        game.getCurrentMatch().returnCards(cards);
        refreshTable();
    }

    /**
     * Tag for the crash report logged when restoring fails.
     */
    private static final String LOG_TAG = "WelviNia";
    /**
     * Replaced by initGame on restart; every stored Player tag refers to this game's players.
     */
    private Game game;
    private MainActivity activity;
    private ImageView trumpView;
    private TextView nameText;
    private ImageView leftCardView;
    private LinearLayout leftLayout;
    private ImageView topCardView;
    private LinearLayout topLayout;
    private ImageView rightCardView;
    private LinearLayout rightLayout;
    private ImageView bottomCardView;
    private LinearLayout bottomLayout;
    /**
     * Hand card views currently on the seats; trick slots are not in it. Kept in step with the
     * layouts by addCardView, moveCardToTrick and clearTable.
     */
    private ArrayList<ImageView> cardViews = new ArrayList<>();
    private GameDatabaseHelper dbHelper;
    /**
     * The four delays are milliseconds set by loadPreferences; zero until it runs.
     */
    private int movementDelay = 0;
    private int dealingDelay = 0;
    private int clearTableDelay = 0;
    private int trumpnessDelay = 0;
    /**
     * Cached started-status row id; zero means not yet looked up.
     */
    private long startedStatusId = 0;
    /**
     * A ring of ten players reused by playSound; each slot is released before it is replaced.
     */
    private MediaPlayer[] soundPlayers = new MediaPlayer[]{
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer(),
            new MediaPlayer()
    };
    /**
     * Next pool slot; only changed under the lock in playSound.
     */
    private int nextPlayerIndex = 0;
    private boolean soundEnabled;
    private boolean paused;
    /**
     * Set when a delayed step fires while paused; resumeGame clears it when it calls progress().
     */
    private boolean tickDropped;
    private final Handler handler = new Handler();
    private TextView scoreText;
    private View[] playerNameViews;
    private View[] trickIndicators;
    /**
     * Seats in left, top, right, bottom order; built by layoutTable.
     */
    private LinearLayout[] seatLayouts;
    private TextView statusText;
    /**
     * Set by every dialog that should hold play; cleared only through setDialogShown.
     */
    private boolean dialogShown;
}
