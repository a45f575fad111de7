/*
 * Checks the sounds a short play triggers and how the ads follow the activity. The first test
 * records every media player created, plays the club six from seat 4 and compares the names of the
 * resources that got past preparation with an expected set. The second test follows the banner
 * through request, pause, resume and destroy with the activity. It also shows that leaving through
 * the interstitial path yields a new Game.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvinia.cards.Card;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.free.R;
import com.welvinia.game.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundAndAdsTest extends AppTest {
    @Test
    public void dealingPlayingAndACaughtQueenPlayTheirSounds() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        dealAllButCheck();
        arrange(this);
        idle(3000);
        for (int i = 0; i < stripe(4).getChildCount(); i++) {
            View view = stripe(4).getChildAt(i);
            if (Card.SIX_CLUBS.equals(view.getTag()))
                view.performClick();
        }
        idle(3000);
        waitForWrites();
        Set<String> started = new TreeSet<>();
        for (ShadowMediaPlayer shadow : players)
            if (shadow.getSourceResId() != 0 && shadow.getState() != ShadowMediaPlayer.State.PREPARED)
                started.add(activity.getResources().getResourceEntryName(shadow.getSourceResId()));
        // The non-short-circuit | runs both removals, so either trump sound passes and neither is
        // left to spoil the exact set check.
        assertTrue(started.remove("fm_trump_1") | started.remove("fm_trump_2"));
        assertEquals("[card_place1, card_slide_3_2, catcher]", started.toString());
    }

    @Test
    public void bannerFollowsTheLifecycleAndClosingTheInterstitialStartsTheNextGame() {
        AdView ad = activity.findViewById(R.id.adView);
        assertTrue(ad.request != null);
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        Game before = game();
        activity.showInterstitialOrContinue();
        assertNotSame(before, game());
        assertTrue(((InterstitialAd) field(activity, "interstitialAd")).isLoaded());
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    /** Seat 4 leads holding only trumps; team one's one trump is the queen of clubs; no meld. */
    static void arrange(AppTest test) {
        String[] hands = {"cQ c8 c9 cT cK cA h6 h8", "dQ dJ hQ hJ sQ sJ h9 hT", "hK hA s6 s8 s9 sT sK sA",
                "c6 cJ dA dK dT d9 d8 d6"};
        for (int seat = 0; seat < 4; seat++)
            for (String c : hands[seat].split(" "))
                test.give(new Card(Suit.playableSuits()["dhsc".indexOf(c.charAt(0))],
                        Rank.values()["689KTAJQ".indexOf(c.charAt(1))]), test.game().getPlayers().get(seat));
    }
}
