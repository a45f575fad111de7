/*
 * Stores two-player teams with a score. saveTeam makes sure both players have ids, then finds the
 * team row by the ordered pair of player ids or inserts one, and sets team.version. When the row
 * already exists, it also loads the stored score into the team. saveScore writes the team's
 * current score back.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.game.Team;

import java.util.Map;

public final class TeamsTable extends BaseTable {

    @Override
    protected String getTableName() {
        return "Teams";
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("Player1ID",PlayersTable.tableName);
        keys.put("Player2ID",PlayersTable.tableName);
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "Player1ID INTEGER NOT NULL ",
                "Player2ID INTEGER NOT NULL ",
                "Score INTEGER "};
    }

    private long insertTeam(SQLiteDatabase db,long player1Id, long player2Id){

        ContentValues values = new ContentValues();
        values.put("Player1ID",player1Id);
        values.put("Player2ID",player2Id);

        return insertRow(db, values);
    }

    /**
     * Player1ID and Player2ID are matched in order, so the same two players in swapped order find
     * or create a different row.
     */
    public long saveTeam(SQLiteDatabase db, Team team){
        long id;

        PlayersTable playersTable = new PlayersTable();
        long player1Id =  playersTable.ensurePlayerId(db, team.getFirstPlayer());
        long player2Id = playersTable.ensurePlayerId(db, team.getSecondPlayer());

        String[] keys = new String[]{Long.toString(player1Id), Long.toString(player2Id)};
        Cursor c = db.query(
                "Teams", new String[]{"_id","Score"}, "Player1ID = ? AND Player2ID = ?",
                keys, null, null, null);
        if(c.getCount()==0){
            // A newly inserted team has no Score value until saveScore runs.
            id = insertTeam(db,player1Id, player2Id);
        }else{
            c.moveToFirst();
            id = c.getLong(0);
            // Finding an existing row also restores its stored score onto the team, overwriting
            // the in-memory value.
            team.setScore((int)readLong(c, "Score"));
        }

        team.version = id;
        c.close();
        return id;
    }

    public void saveScore(SQLiteDatabase db, Team team) {

        ContentValues values = new ContentValues();
        values.put("Score", team.getScore());

        // saveTeam is what assigns team.version, so it runs before this update for a new team.
        updateRow(db, values, team);
    }
}
