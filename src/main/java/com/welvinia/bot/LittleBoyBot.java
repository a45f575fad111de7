/*
 * Picks a random card from the legal cards that getPlayableCards collects, and returns a new
 * SimpleTrumpRule each time a rule is requested; Bot.create also falls back to this bot for
 * unmatched type names.
 */
package com.welvinia.bot;

import com.welvinia.cards.Card;
import com.welvinia.game.Game;
import com.welvinia.game.Player;
import com.welvinia.game.trump.SimpleTrumpRule;
import com.welvinia.game.trump.TrumpRule;

public class LittleBoyBot extends Bot {
    public static final String NAME = "little_boy";

    public LittleBoyBot(Game engine, Player player) {
        super(engine, player);
    }

    @Override
    public Card chooseCard() {
        return getPlayableCards().drawRandom();
    }

    @Override
    public TrumpRule createRule() {
        return new SimpleTrumpRule();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
