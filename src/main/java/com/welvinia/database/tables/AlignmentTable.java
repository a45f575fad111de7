/*
 * Stores one row for each card a player holds in a turn, keyed by TurnID and PlayerID, and
 * rebuilds each player's hand from those rows. insertMovement makes sure the card and the player
 * carry database ids before writing. loadPlayerCards goes the other way: it turns stored card ids
 * back into Card objects and marks the ones in the match's trump suit. hasMovementsForTurn and
 * deleteByTurn act on all rows of one turn.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Card;
import com.welvinia.game.Match;
import com.welvinia.game.Player;

import java.util.Map;

public final class AlignmentTable extends BaseTable {
    static String tableName = "Alignment";

    @Override
    protected String getTableName() {
        return tableName;
    }

    public void insertMovement(SQLiteDatabase db, long turnID, Card card, Player player) {
        ContentValues values = new ContentValues();
        // A version of 0 means the card has no id yet. insertCard looks up the seeded Cards row
        // for the card's suit and rank and stores that id in card.version; it doesn't add a row.
        if (card.version == 0) {
            new CardTable().insertCard(db, card);
        }
        // An unsaved player is written first so that PlayerID refers to a stored row.
        if (player.version == 0) {
            new PlayersTable().savePlayer(db, player);
        }

        values.put("CardID", card.version);
        values.put("PlayerID", player.version);
        values.put("TurnID", turnID);
        insertRow(db, values);
    }

    public void loadPlayerCards(SQLiteDatabase db, Match match) throws Exception {
        CardTable ct = new CardTable();
        for (Player player : match.getPlayers()) {
            String pid = Long.toString(player.version);

            if (pid.equals("0")) {
                new PlayersTable().savePlayer(db, player);
                pid = Long.toString(player.version);
            }

            // The arguments follow getKeyColumns order, so match.version is matched against TurnID
            // and pid against PlayerID. No order column is given, so cards come back in whatever
            // order SQLite returns them.
            Cursor players = queryByColumns(db, new String[]{Long.toString(match.version), pid}, null);
            // The hand is cleared before reading so that a repeated load doesn't add the same
            // cards twice.
            player.getHand().clear();
            boolean hasMovement = players.moveToFirst();
            // A player with no stored rows empties every hand in the match and ends the whole load
            // with an exception.
            if (!hasMovement) {
                players.close();
                match.getPlayers().clearHands();
                throw new Exception("Player has no cards!");
            }
            while (hasMovement) {
                Card card = ct.loadCard(db, readLong(players, "CardID"));
                // Cards of the trump suit get the extra-trump flag, and every other card has it
                // set to false.
                card.setExtraTrump(match.getTrumpSuit().equals(card.getSuit()));
                player.addCard(card);
                hasMovement = players.moveToNext();
            }
            players.close();
        }
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "CardID INTEGER NOT NULL ",
                "PlayerID INTEGER NOT NULL ",
                "TurnID INTEGER NOT NULL "
        };
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{
                "TurnID",
                "PlayerID"
        };
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("CardID", "Cards");
        keys.put("PlayerID", PlayersTable.tableName);
        keys.put("TurnID", TurnsTable.tableName);
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    /**
     * Returns true only when the turn has exactly 32 rows; 31 or 33 rows both give false.
     */
    public boolean hasMovementsForTurn(SQLiteDatabase db, long turnId) {
        Cursor cursor = db.rawQuery(
                "select count(*) as _count from " + tableName + "\n" +
                        "where TurnID = ?",
                new String[]{
                        Long.toString(turnId)
                });
        cursor.moveToFirst();
        boolean complete = readLong(cursor, "_count") == 32;
        cursor.close();
        return complete;
    }

    /**
     * Deletes the rows whose TurnID equals game.version.
     */
    public void deleteByTurn(SQLiteDatabase db, Match game) {
        db.delete(
                getTableName(),
                "TurnID = ?",
                new String[]{
                        Long.toString(game.version)
                }
        );
    }
}
