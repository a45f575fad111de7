/*
 * Stores and reloads the cards played in each round, one row per card holding its round, player,
 * card and play order. insertMove resolves the card and player ids, saving either one first when
 * its version is 0, and then waits for the round to have an id before inserting. loadMoves reads a
 * round's rows back, restores each card's owner and extra-trump flag, adds the card to the round's
 * trick history and removes it from that player's hand.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Card;
import com.welvinia.util.Log2;
import com.welvinia.game.Player;
import com.welvinia.game.Round;

import java.util.Map;

public final class MovesTable extends BaseTable{

    @Override
    protected String getTableName() {
        return "Movements";
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("CardID","Cards");
        keys.put("PlayerID",PlayersTable.tableName);
        keys.put("RoundID", RoundsTable.tableName);
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "RoundID INTEGER NOT NULL ",
                "PlayerID INTEGER NOT NULL ",
                "CardID INTEGER NOT NULL ",
                "MoveOrder INTEGER NOT NULL "};
    }

    @Override
    protected String getNameColumn() {
        return "RoundID";
    }

    @Override
    protected String getDefaultOrderColumn() {
        return "MoveOrder";
    }

    public void insertMove(SQLiteDatabase db, Card card, Round round, int moveOrder) {

        ContentValues values = new ContentValues();

        // A nonzero card version is used directly as its row id; otherwise the card is saved and
        // the id returned by saveCard is used.
        long cardId = card.version != 0 ? card.version : new CardTable().saveCard(db,card);

        Player player = card.getOwner();
        long playerId = player.version;
        // ensurePlayerId both assigns player.version and returns it, so later moves by the same
        // player skip this lookup.
        if(playerId == 0) playerId = new PlayersTable().ensurePlayerId(db,player);

        // wait until the round has been stored and got its id
        while(round.version == 0) {
            // Polls every 50 ms until another caller, such as RoundsTable.addRound, assigns
            // round.version; an interrupt is printed and the loop keeps waiting.
            Log2.log("round.dbId is zero. Sleep.");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        values.put("CardID", cardId);
        values.put("PlayerID", playerId);
        values.put("RoundID", round.version);
        values.put("MoveOrder", moveOrder);

        insertRow(db,values);
    }

    public void loadMoves(SQLiteDatabase db, Round round) {

        CardTable cardTable = new CardTable();
        PlayersTable playersTable = new PlayersTable();
        // The round id is passed as the name value, and this table's name column is RoundID.
        Cursor c = queryByName(db,Long.toString(round.version),null);

        for(boolean moveExists = c.moveToFirst(); moveExists; moveExists=c.moveToNext()){
            Card card = cardTable.loadCard(db, readLong(c, "CardID"));
            // The extra-trump flag is not stored, so it is recomputed by comparing the card's suit
            // with the match trump suit.
            card.setExtraTrump(card.getSuit() == round.getMatch().getTrumpSuit());

            Player player = playersTable.findPlayerInList(db, round.getMatch().getPlayers(), readLong(c, "PlayerID"));
            card.setOwner(player);
            round.getTrickHistory().addPlayedCard(card, player);
            // Removing each replayed card keeps the hand from still holding cards that are already
            // in the trick history.
            player.getHand().remove(card);
        }
        c.close();
    }
}
