/*
 * Keeps one row per turn (a match within a game), holding its trump rule, lead player, trump suit,
 * status and eggs flag. insertTurn creates the row as "started" and sets match.version. The save
 * and update methods then patch single columns of that row. loadTurns rebuilds matches for a game:
 * it sets each match's state, restores or discards dealt cards, and loads rounds through
 * RoundsTable. It throws when the first turn fails the alignment check.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Suit;
import com.welvinia.game.Game;
import com.welvinia.game.Match;
import com.welvinia.game.trump.TrumpRule;

import java.util.Map;

public final class TurnsTable extends BaseTable {

    public static String tableName = "Turns";

    @Override
    protected String getTableName() {
        return tableName;
    }

    public long insertTurn(SQLiteDatabase db, Game game, Match match){

        ContentValues values = new ContentValues();

        // The trump rule's id is resolved before insertion, because TrumpnessID refers to a
        // Trumpness row.
        long trumpnessId = new TrumpnessTable().findIdByRule(db, match.getStrategy());

        if(match.getLeadPlayer()!=null){
            long trumpetPlayerID = new PlayersTable().ensurePlayerId(db , match.getLeadPlayer());
            values.put("TrumpetPlayerID", trumpetPlayerID);
        }

        values.put("GameID", game.version);
        values.put("TrumpnessID", trumpnessId);
        values.put("Status",  "started");

        long matchId = insertRow(db, values);
        // The new row id becomes match.version, and the later single-column updates use that
        // match.
        match.version = matchId;
        return matchId;
    }

    public void finishTurn(SQLiteDatabase db, Match match) {
        updateStatus(db, match, "finished");
    }

    public void updateStatus(SQLiteDatabase db, Match match, String state) {
        ContentValues values = new ContentValues();
        values.put("Status",state);

        updateRow(db, values, match);
    }

    /**
     * Turns are selected by the game's id, since GameID is this table's name column.
     */
    public void loadTurns(SQLiteDatabase db, Game game) throws Exception {

        Cursor turnCursor = queryByName(db, Long.toString(game.version), null);

        boolean turnExists = turnCursor.moveToFirst();

        TrumpnessTable trumpnessTable = new TrumpnessTable();
        PlayersTable playersTable = new PlayersTable();
        AlignmentTable alignmentTable = new AlignmentTable();
        RoundsTable roundsTable = new RoundsTable();
        CardSuitTable cardSuitTable = new CardSuitTable();

        // With no turn rows the id checked below is 0; only the first turn is checked before the
        // loop, and a failure closes the cursor and throws.
        long turnId = turnExists ? readLong(turnCursor, "_id") : 0;

        if(!alignmentTable.hasMovementsForTurn(db, turnId)) {
            turnCursor.close();
            throw new Exception("Alignment is not correct");
        }

        while (turnExists){
            long turnId2 = readLong(turnCursor, "_id");
            // A turn without alignment movements is skipped entirely, and no match is created for
            // it.
            if(alignmentTable.hasMovementsForTurn(db, turnId2)){

                Match match = game.createMatch();
                match.version = readLong(turnCursor, "_id");

                match.setState(readString(turnCursor, "Status"));

                match.setEggs(readBoolean(turnCursor,"IsEggs"));

                long trumpSuitId = readLong(turnCursor, "TrumpSuitID");
                // A TrumpSuitID of 0 is taken to mean no trump suit has been chosen.
                if(trumpSuitId !=0){
                    match.setTrumpSuit(cardSuitTable.loadSuit(db, trumpSuitId));
                }

                TrumpRule trumpRule = trumpnessTable.loadTrumpness(db, readLong(turnCursor, "TrumpnessID"));
                match.setStrategy(trumpRule);

                long trumpetPlayerId = readLong(turnCursor, "TrumpetPlayerID");
                if(trumpetPlayerId!= 0)
                   match.setLeadPlayer(
                        playersTable.findPlayerInList(db, match.getPlayers(), trumpetPlayerId));

                // Dealt cards are restored only for matches being played or in a final state;
                // otherwise the turn's alignment rows are deleted and all hands are cleared.
                if(match.isGaming() || match.isFinalState()) {
                    alignmentTable.loadPlayerCards(db, match);
                }else {
                    alignmentTable.deleteByTurn(db, match);
                    match.getPlayers().clearHands();
                }

                // Rounds load after the hands, so MovesTable.loadMoves can remove already-played
                // cards from the restored hands.
                roundsTable.loadRounds(db, match);
            }
            turnExists  = turnCursor.moveToNext();
        }
        turnCursor.close();
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("GameID","Games");
        keys.put("TrumpnessID", TrumpnessTable.tableName);
        keys.put("TrumpetPlayerID", PlayersTable.tableName);
        keys.put("TrumpSuitID", "CardSuit");
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    public void saveEggs(SQLiteDatabase db, Match match) {
        // IsEggs is written only when true, so this method never resets a stored flag to 0.
        if(match.isEggs()) {
            ContentValues values = new ContentValues();
            values.put("IsEggs", 1);
            updateRow(db, values, match);
        }
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "GameID INTEGER NOT NULL ",
                "TrumpnessID INTEGER ",
                "TrumpetPlayerID INTEGER ",
                "TrumpSuitID INTEGER ",
                "Status TEXT ",
                "IsEggs INTEGER "};
    }

    @Override
    protected String getNameColumn() {
        return "GameID";
    }


    public void saveTrumpSuit(SQLiteDatabase db, Match match) {

        Suit suit = match.getTrumpSuit();
        if(suit!=null){
            ContentValues values = new ContentValues();

            // The suit's CardSuit id is stored, and loadTurns turns it back through
            // CardSuitTable.loadSuit.
            long id = new CardSuitTable().findIdBySuit(db, suit);
            values.put("TrumpSuitID", id);
            updateRow(db, values, match);
        }
    }

    public void saveTrumpetPlayer(SQLiteDatabase db, Match match) {
        if(match.getLeadPlayer()!=null){
            // ensurePlayerId guarantees the lead player has a row, saving it first if necessary.
            long playerId = new PlayersTable().ensurePlayerId(db, match.getLeadPlayer());
            ContentValues values = new ContentValues();
            values.put("TrumpetPlayerID", playerId);
            updateRow(db, values, match);
        }
    }
}
