/*
 * Drives the options menu: new game, statistics, last trick, score, about, settings and the
 * paid-app item. Each item is opened through the same popup the menu button shows. Most tests
 * first call arrangePlain, which sets hands with no lone trump or meld and lets the bottom player
 * lead. Database checks open their own GameDatabaseHelper and wait for the game's background
 * writes first.
 */
package com.welvinia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.cards.Card;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.database.GameDatabaseHelper;
import com.welvinia.database.tables.GameTable;
import com.welvinia.database.tables.MovesTable;
import com.welvinia.free.R;
import com.welvinia.game.Game;
import com.welvinia.game.Player;
import com.welvinia.game.TrickHistory;
import com.welvinia.util.CardLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

public class MenuTest extends AppTest {
    /** Taps the first playable card of the player and lets the trick run out. */
    private void playTrick() {
        assertTrue(tap(null));
        idle(6000);
    }

    private boolean menu(int id) {
        // The bottom player's stripe serves only as the anchor view for the popup.
        activity.onClickMenu(stripe(4));
        // performIdentifierAction returns false when the item does not handle the call, as happens
        // with the last-trick item before any trick is done.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    private SQLiteDatabase db() {
        return new GameDatabaseHelper(activity).getReadableDatabase();
    }

    private String status(long gameId) {
        // The game id passed in is the game's version, which is the key of its row in Games.
        Cursor c = db().rawQuery("select gs.Name from Games g join GameStatus gs on gs._id = g.GameStatusID"
                + " where g._id = ?", new String[]{Long.toString(gameId)});
        assertTrue(c.moveToFirst());
        return c.getString(0);
    }

    private String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newGameMidGameAsksYesStoresAndRestartsNoGoesOn() {
        arrangePlain();
        waitForWrites();
        Game old = game();
        assertTrue(menu(R.id.menuItemNewGame));
        assertNotNull(dialog());
        // No keeps the same game, and play still works afterwards: one trick later the player
        // holds 7 cards.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(dialog());
        assertSame(old, game());
        playTrick();
        assertEquals(7, stripe(4).getChildCount());

        // A new game is asked for in the middle of a trick, after the player has already tapped a
        // card.
        assertTrue(tap(null));
        menu(R.id.menuItemNewGame);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForWrites();
        assertEquals("finished_new_game", status(old.version));
        assertNotSame(old, game());
        // The new game shows one card in total, and after dealAllButCheck each of the four stripes
        // holds 8.
        assertEquals(1, stripe(1).getChildCount() + stripe(2).getChildCount() + stripe(3).getChildCount()
                + stripe(4).getChildCount());
        dealAllButCheck();
        for (int seat = 1; seat <= 4; seat++)
            assertEquals(8, stripe(seat).getChildCount());
    }

    @Test
    public void newGameAfterGameEndStartsAtOnceAndStatisticsCountFinishedGames() {
        arrangePlain();
        waitForWrites();
        Game first = game();
        // Team two is given a score of 12 and the game is marked finished directly in the
        // database, so New Game starts at once without asking.
        first.getTeamTwo().setScore(12);
        new GameTable().finishNormally(new GameDatabaseHelper(activity).getWritableDatabase(), first);
        menu(R.id.menuItemNewGame);
        assertNull(dialog());
        assertNotSame(first, game());
        arrangePlain();
        waitForWrites();
        Card six = new Card(Suit.CLUB, Rank.Six), queen = new Card(Suit.CLUB, Rank.Queen);
        // The two hand-written moves put the bottom player's six of clubs and seat 1's queen of
        // clubs into one round. Statistics then count one queen caught by the player.
        six.setOwner(game().getFourthPlayer());
        queen.setOwner(game().getFirstPlayer());
        SQLiteDatabase db = new GameDatabaseHelper(activity).getWritableDatabase();
        new MovesTable().insertMove(db, six, game().getCurrentMatch().getCurrentRound(), 0);
        new MovesTable().insertMove(db, queen, game().getCurrentMatch().getCurrentRound(), 1);
        menu(R.id.menuItemNewGame);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForWrites();

        menu(R.id.menuItemStatistics);
        AlertDialog stats = dialog();
        // Two finished games, one won and one lost, give 1 of 2, which is 50 percent.
        assertEquals("2", text(stats, R.id.games_finished));
        assertEquals("1", text(stats, R.id.games_won));
        assertEquals("1", text(stats, R.id.games_lose));
        assertEquals("50%", text(stats, R.id.efficiency));
        assertEquals("1", text(stats, R.id.you_caught_clubs_queen));
        assertEquals("0", text(stats, R.id.you_have_been_caught));
    }

    @Test
    public void lastTrickOnlyAfterFirstTrickShowsNamesCardsLeadAndWinner() {
        arrangePlain();
        // Before any trick is done, the item is not handled and no dialog opens.
        assertFalse(menu(R.id.menuItemShowLastTrick));
        assertNull(dialog());
        playTrick();
        assertTrue(menu(R.id.menuItemShowLastTrick));
        AlertDialog dialog = dialog();
        TrickHistory trick = game().getCurrentMatch().getLastTrickHistory();
        String[] arrows = {"left", "up", "right", "down"};
        for (int seat = 1; seat <= 4; seat++) {
            Player player = game().getPlayers().get(seat - 1);
            assertEquals(player.getDisplayName(), text(dialog, CardLayout.getViewId("lastTrickDlgPlayer" + seat + "NameTextView")));
            ImageView card = dialog.findViewById(CardLayout.getViewId("lastTrickDlgPlayer" + seat + "CardImageView"));
            Card played = null;
            for (Card c : trick.getCardsPlayed())
                if (c.getOwner() == player) played = c;
            // The expected image is the drawable named card_<suit label>_<rank symbol> for the
            // card that seat played.
            assertEquals(CardLayout.getDrawableId("card_" + played.getSuit().getLabel() + "_" + played.getRank().getSymbol()),
                    shadowOf(card.getDrawable()).getCreatedFromResId());
            // Only the bottom seat shows the first-move marker, because arrangePlain makes the
            // player lead.
            assertEquals(seat == 4, dialog.findViewById(
                    CardLayout.getViewId("lastTrickDlgPlayer" + seat + "FirstMoveTextView")).getVisibility() == View.VISIBLE);
        }
        // The winner's seat index selects the arrow: 0 left, 1 up, 2 right, 3 down. For example, a
        // winner at index 2 shows ic_arrow_right.
        int winner = game().getPlayers().indexOfPlayer(trick.getWinningCard().getOwner());
        assertEquals(CardLayout.getDrawableId("ic_arrow_" + arrows[winner]),
                shadowOf(((ImageView) dialog.findViewById(R.id.lastTrickDlgWinnerImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "land")
    public void lastTrickCardsKeepTheirShapeInLandscape() {
        arrangePlain();
        playTrick();
        menu(R.id.menuItemShowLastTrick);
        View card = dialog().findViewById(R.id.lastTrickDlgPlayer1CardImageView);
        // In landscape, the card's height must equal CardLayout.toPixels of its width value.
        assertEquals(CardLayout.toPixels(card.getLayoutParams().width), card.getLayoutParams().height);
    }

    @Test
    public void scoreShowsCurrentMatchAndContinueOnlyCloses() {
        arrangePlain();
        Object match = game().getCurrentMatch();
        menu(R.id.menuItemScore);
        AlertDialog dialog = dialog();
        // Before any trick is done, team one's score reads 0.
        assertEquals("0", text(dialog, R.id.team1_score));
        assertEquals(game().getTeamTwo().getName(), text(dialog, R.id.team2_name));
        // Continue only closes the dialog: the same match goes on, and one trick later the player
        // holds 7 cards.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());
        assertSame(match, game().getCurrentMatch());
        playTrick();
        assertEquals(7, stripe(4).getChildCount());
    }

    @Test
    public void aboutSettingsAndPaidAppLink() {
        menu(R.id.menuItemAbout);
        AlertDialog about = dialog();
        assertEquals(activity.getString(R.string.about_dialog_title), shadowOf(about).getTitle().toString());
        // android.R.id.message is the text view in which AlertDialog shows the message that
        // AboutDialog sets.
        assertEquals(activity.getString(R.string.about_dialog_text), text(about, android.R.id.message));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());

        menu(R.id.menuItemSettings);
        // Settings opens SettingsActivity, and the paid-app item launches a view intent with a
        // store link as its data.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menuItemPaidApp);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.welvinia.fun", link.getDataString());
    }
}
