/*
 * Records the rounds of each turn, with the turn id and the player due to move next, and rebuilds
 * them when a match loads. addRound inserts a round once and sets round.version, which
 * MovesTable.insertMove waits on. setNextMovePlayer updates the stored next player. loadRounds
 * recreates each round in the match, replays its moves through MovesTable, works out who moves
 * next and credits finished rounds to the winning team.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.Round;
import com.welvinia.game.TrickHistory;
import com.welvinia.util.Log2;

import java.util.Date;
import java.util.Map;

public final class RoundsTable extends BaseTable {

    static String tableName = "Rounds";

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {

        keys.put("TurnID", TurnsTable.tableName);
        keys.put("NextMovePlayerID", PlayersTable.tableName);
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{"TurnID INTEGER NOT NULL ", "NextMovePlayerID INTEGER "};
    }

    @Override
    protected String getNameColumn() {
        return "TurnID";
    }

    public synchronized void addRound(SQLiteDatabase db, Round round) {

        // The dirty flag, checked inside this synchronized method, makes a second call for the
        // same round return without inserting a duplicate row.
        if(round.dirty) return;
        round.dirty = true;

        Log2.log("AddRound start at: " + new Date().toString());

        ContentValues values = new ContentValues();

        // NextMovePlayerID is nullable, so it is left out when the round has no current player.
        if(round.getCurrentPlayer()!=null) {
            long playerId = round.getCurrentPlayer().version;
            if(playerId == 0) {
                new PlayersTable().savePlayer(db, round.getCurrentPlayer());
                playerId = round.getCurrentPlayer().version;
            }
            // The id is put as text; the INTEGER column affinity stores numeric text as a number.
            values.put("NextMovePlayerID", Long.toString(playerId));
        }

        values.put("TurnID", round.getMatch().version);

        // Setting round.version here is what releases the polling loop in MovesTable.insertMove.
        round.version = insertRow(db, values);

        Log2.log("AddRound end at: " + new Date().toString());
    }

    public void setNextMovePlayer(SQLiteDatabase db, Round round, Player player){
        if(player!=null){
            ContentValues values = new ContentValues();
            long playerId = player.version;
            if(playerId == 0) {
                new PlayersTable().savePlayer(db, player);
                playerId = player.version;
            }
            values.put("NextMovePlayerID", Long.toString(playerId));

            updateRow(db, values, round);
        }

    }

    public void loadRounds(SQLiteDatabase db, Match match) {

        // Rounds are selected by the match id, since TurnID is this table's name column.
        Cursor roundCursor = queryByName(db, Long.toString(match.version), null);

        MovesTable movesTable = new MovesTable();
        PlayersTable playersTable = new PlayersTable();

        boolean exist = roundCursor.moveToFirst();
        while(exist){

            // startNewRound makes the new round current, so getCurrentRound returns the round for
            // this row.
            match.startNewRound();
            Round round = match.getCurrentRound();
            round.version = readLong(roundCursor, "_id");

            Player player = playersTable.findPlayerInList(db
                    , match.getPlayers()
                    , readLong(roundCursor, "NextMovePlayerID"));

            movesTable.loadMoves(db, round);

            TrickHistory history = round.getTrickHistory();
            // in an unfinished trick, skip players who have already played
            if(history.getTrick().size()!=4) {
                while (history.containsPlayer(player)){
                    player = match.getPlayers().nextPlayer(player);
                }
            }
            round.setCurrentPlayer(player);

            exist = roundCursor.moveToNext();
            // Every round except the last is credited to its winner's team; the last round is left
            // uncredited because it may still be in progress.
            if(exist) {
                history.getWinner().getTeam().addTrickHistory(history);
            }
        }
        roundCursor.close();
    }

}
