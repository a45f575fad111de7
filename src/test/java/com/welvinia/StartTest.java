/*
 * Checks the opening screen: a 0:0 score and one card across all seats before dealing, then eight
 * cards per seat, with the first player's name label matching the model.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welvinia.free.R;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void newGameDealsEightCardsToEachSeatOnScreen() {
        assertEquals("0:0", ((TextView) activity.findViewById(R.id.score_value)).getText().toString());
        assertEquals(1, stripe(1).getChildCount() + stripe(2).getChildCount() + stripe(3).getChildCount()
                + stripe(4).getChildCount());
        dealAllButCheck();
        for (int seat = 1; seat <= 4; seat++)
            assertEquals(8, stripe(seat).getChildCount());
        assertEquals(game().getPlayers().get(0).getDisplayName(),
                ((TextView) activity.findViewById(R.id.tv_player1_name)).getText().toString());
    }
}
