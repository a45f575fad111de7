/*
 * Maps game players to rows keyed by name plus player-type id and keeps each row id in
 * player.version. savePlayer and ensurePlayerId both look up the player's type and then find or
 * insert the row. findPlayerInList goes the other way: it turns a stored id back into one of the
 * in-memory players by name.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.game.Player;
import com.welvinia.game.Players;

import java.util.Map;

public final class PlayersTable extends BaseTable {

    static String tableName = "Players";

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("PlayerTypeID", "PlayerTypes");
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{"Name TEXT NOT NULL ", "PlayerTypeID INTEGER NOT NULL "};
    }

    @Override
    protected String[] getKeyColumns() {
        // Key order is Name then PlayerTypeID, matching the value array that savePlayer passes to
        // resolveId.
        return new String[]{"Name","PlayerTypeID"};
    }

    private long insertPlayer( SQLiteDatabase db, String name, long playerTypeId){
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("PlayerTypeID", playerTypeId);
        return insertRow(db, values);
    }

    public void savePlayer(SQLiteDatabase db, Player player) {

        PlayerTypesTable playerTypesTable = new PlayerTypesTable();
        // A bot player's type is found by the bot's name; any other player uses the "human" type.
        long playerTypeId = player.hasBot()
                ? playerTypesTable.findIdByName(db, player.getBot().getName())
                : playerTypesTable.findIdByName(db, "human");
        resolveId(db,new String[]{player.name,Long.toString(playerTypeId)}, player);

        // A version still 0 after resolveId means no matching row was found, so a new row is
        // inserted and its id becomes the version.
        if(player.version==0){
            player.version = insertPlayer(db, player.name, playerTypeId);
        }
    }

    public long ensurePlayerId(SQLiteDatabase db, Player player) {

        PlayerTypesTable playerTypesTable = new PlayerTypesTable();
        long playerTypeId = player.hasBot()
                ? playerTypesTable.findIdByName(db, player.getBot().getName())
                : playerTypesTable.findIdByName(db, "human");

        String[] keys = new String[]{player.name, Long.toString(playerTypeId)};
        // Queries the table directly instead of through resolveId; the first matching row's id is
        // used, and a row is inserted when nothing matches.
        Cursor c = db.query(tableName, new String[]{"_id"}, "Name = ? AND PlayerTypeID = ?", keys, null, null, null);

        long id;
        if(c.getCount()==0){
            id = insertPlayer(db, player.name, playerTypeId);
        }else{
            c.moveToFirst();
            id = c.getLong(0);
        }
        c.close();

        // player.version is overwritten with the found or inserted id on every call, not only when
        // it was 0.
        player.version = id;
        return player.version;
    }

    public Player findPlayerInList(SQLiteDatabase db, Players players, long id) {

        // Only the name is read back, and the match below compares names alone, so the player type
        // plays no part.
        Cursor c = queryById(db, id);
        String name = readString(c,"Name");
        c.close();

        Player foundPlayer = null;
        // The first player with an equal name is returned; if no name matches, the result is null.
        for(Player p: players ){
            if(p.name.equals(name)){
                foundPlayer = p;
                break;
            }
        }
        return foundPlayer;
    }
}
