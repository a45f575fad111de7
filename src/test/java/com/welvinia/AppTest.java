package com.welvinia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.welvinia.cards.Card;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.free.R;
import com.welvinia.game.Game;
import com.welvinia.game.Player;
import com.welvinia.ui.GameScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts MainActivity under Robolectric as the README's start does, with helpers to drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The default dealing delay (R.integer.ui_delay_dealing). */
    protected static final int DEAL = 300;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper for simulated time, in small steps so that chains of delayed posts run. */
    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idle();
        for (long step = 0; step < millis; step += 50)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
    }

    protected GameScreen screen() {
        return (GameScreen) activity.onRetainNonConfigurationInstance();
    }

    protected Game game() {
        return (Game) field(screen(), "game");
    }

    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The hand layout of seat 1..4 (left, top, right, bottom). */
    protected LinearLayout stripe(int seat) {
        int[] ids = {R.id.player1_stripe, R.id.player2_stripe, R.id.player3_stripe, R.id.player4_stripe};
        return activity.findViewById(ids[seat - 1]);
    }

    /** Lets dealing run up to the last card, so hands can be arranged before the deal is checked. */
    protected void dealAllButCheck() {
        for (int card = 2; card <= 32; card++)
            idle(DEAL);
    }

    /** Moves a card, found by value, from whichever seat holds it to the given seat. */
    protected void give(Card value, Player to) {
        for (Player player : game().getPlayers()) {
            Card card = player.getHand().findCard(value);
            if (card != null) {
                player.getHand().remove(card);
                to.addCard(card);
                return;
            }
        }
        throw new AssertionError("nobody holds " + value.getSuit() + " " + value.getRank());
    }

    /** A card by code: the suit's letter (D, H, S, C), then the start of the rank's symbol ("Da", "C1", "Sq"). */
    protected static Card card(String code) {
        return new Card(Suit.playableSuits()["DHSC".indexOf(code.charAt(0))], Rank.fromSymbol(code.substring(1)));
    }

    /** Gives seats 1 to 4 the cards of their codes, such as "Da Dk D1 D9 D8 D6 Dj Hj". */
    protected void arrange(String... hands) {
        for (int seat = 0; seat < 4; seat++)
            for (String code : hands[seat].split(" "))
                give(card(code), game().getPlayers().get(seat));
    }

    /** Deals so that nobody holds one trump or a meld and the player (ace of diamonds) leads. */
    protected void arrangePlain() {
        dealAllButCheck();
        arrange("H6 H8 H9 Hk H1 Ha Cj Sj", "S6 S8 S9 Sk S1 Sa Hj Dj", "C6 C8 C9 Ck C1 Ca Cq Sq",
                "D6 D8 D9 Dk D1 Da Hq Dq");
        idle(3000);
    }

    /** The player's clickable card view of the code, or his first clickable one for null; null if none. */
    protected View clickable(String code) {
        for (int i = 0; i < stripe(4).getChildCount(); i++) {
            View view = stripe(4).getChildAt(i);
            if (view.hasOnClickListeners() && (code == null || ((Card) view.getTag()).equals(card(code))))
                return view;
        }
        return null;
    }

    /** Taps clickable(code); false if there is none. */
    protected boolean tap(String code) {
        View view = clickable(code);
        if (view != null)
            view.performClick();
        return view != null;
    }

    /** The open dialog, after the main looper has shown it. */
    protected AlertDialog dialog() {
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    /** Waits for the game's background database writes. */
    protected static void waitForWrites() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
