/*
 * Stores one row per game, holding its status, both teams and, once the game is finished, a
 * winning team. It also answers statistics queries over games, rounds and movements. insertGame
 * saves both teams before the game row and keeps the new row id in game.version, which the later
 * status updates use to find the row. The count methods join Games with Teams, Players,
 * GameStatus, Rounds and Movements. In the game counts, only games finished normally or by a new
 * game are counted.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Card;
import com.welvinia.game.Game;

import java.util.Map;

public final class GameTable extends BaseTable {
    @Override
    protected String getTableName() {
        return "Games";
    }

    @Override
    protected String getNameColumn() {
        // Name lookups on this table match GameStatusID, so resolveGameId gets the earliest game
        // with the given status.
        return "GameStatusID";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        return new ContentValues[0];
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("GameStatusID", "GameStatus");
        keys.put("Team1ID", "Teams");
        keys.put("Team2ID", "Teams");
        keys.put("WinnerTeamID", "Teams");
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                "GameStatusID INTEGER NOT NULL ",
                "Team1ID INTEGER NOT NULL ",
                "Team2ID INTEGER NOT NULL ",
                "WinnerTeamID INTEGER "
        };
    }

    /**
     * Teams are saved first so that their ids can go into the game row. The game starts with no
     * winner.
     */
    public void insertGame(SQLiteDatabase db, long gameStatusId, Game game) {
        ContentValues values = new ContentValues();
        TeamsTable teamsTable = new TeamsTable();
        long teamOneId = teamsTable.saveTeam(db, game.getTeamOne());
        long teamTwoId = teamsTable.saveTeam(db, game.getTeamTwo());

        values.put("GameStatusID", gameStatusId);
        values.put("Team1ID", teamOneId);
        values.put("Team2ID", teamTwoId);
        long id = insertRow(db, values);
        // This is -1 when the insert fails, as returned by SQLiteDatabase.insert.
        game.version = id;
    }

    public void finishForcibly(SQLiteDatabase db, Game game) {

        long gameStatusId = new GameStatusTable().getFinishedForciblyId(db);

        ContentValues values = new ContentValues();
        values.put("GameStatusID", gameStatusId);
        // In a forced finish, team one is stored as the winner regardless of score.
        values.put("WinnerTeamID", game.getTeamOne().version);

        updateRow(db, values, game);
    }

    public void finishNewGame(SQLiteDatabase db, Game game) {
        long gameStatusId = new GameStatusTable().getFinishedNewGameId(db);

        ContentValues values = new ContentValues();
        values.put("GameStatusID", gameStatusId);
        // Team one is stored as the winner here too.
        values.put("WinnerTeamID", game.getTeamOne().version);

        updateRow(db, values, game);
    }

    public void finishNormally(SQLiteDatabase db, Game game) {

        long gameStatusId = new GameStatusTable().getFinishedNormallyId(db);

        ContentValues values = new ContentValues();
        values.put("GameStatusID", gameStatusId);
        // The team leading at the time of the call is stored as the winner.
        values.put("WinnerTeamID", game.getLeadingTeam().version);

        updateRow(db, values, game);
    }

    /**
     * Changes only the status; the winner column keeps its current value.
     */
    public void markStarted(SQLiteDatabase db, Game game) {
        long gameStatusId = new GameStatusTable().getStartedId(db);

        ContentValues values = new ContentValues();
        values.put("GameStatusID", gameStatusId);

        updateRow(db, values, game);
    }

    /**
     * Counts games whose winning team includes the player in either slot and whose status is
     * finished_normal or finished_new_game; forcibly finished games are left out. playerId is
     * placed into the SQL text as it is, so it must be a numeric id string.
     */
    public long countWonGamesByPlayer(SQLiteDatabase db, String playerId) {
        String query = "select count(*) as _count from Games g \n" +
                "inner join Teams t on t._id = g.WinnerTeamID\n" +
                "inner join " + PlayersTable.tableName + " p on p._id in (t.Player1ID, t.Player2ID)" +
                    " AND p._id = " + playerId + "\n" +
                "inner join GameStatus gs on g.GameStatusID = gs._id\n" +
                "where gs.Name in (?, ?)";
        Cursor cursor = db.rawQuery(query, new String[]{
                "finished_normal",
                "finished_new_game",
        });
        cursor.moveToFirst();
        long count = readLong(cursor, "_count");
        cursor.close();
        return count;
    }

    /**
     * Cards without an id are first resolved to their seeded rows. Counts the rounds in which the
     * player played ownCard and oppCard was also played.
     */
    public long countTricksWonWithFirstCard(
            SQLiteDatabase db,
            String playerId,
            Card ownCard,
            Card oppCard
    ) {
        CardTable cardTable = new CardTable();
        if (ownCard.version == 0) cardTable.saveCard(db, ownCard);
        String ownCardId = Long.toString(ownCard.version);
        if (oppCard.version == 0) cardTable.saveCard(db, oppCard);
        String oppCardId = Long.toString(oppCard.version);
        String query = "select count(*) as _count from " + RoundsTable.tableName + "" +
                " r \n" +
                "inner join Movements m on m.RoundID = r._id and m.PlayerID = " + playerId + " and m.CardID = " + ownCardId + "\n" +
                "where \n" +
                "exists(select 1 from Movements m1 where m1.RoundID = r._id and m1.CardID = " + ownCardId + ")\n" +
                "and exists (select 1 from Movements m2 where m2.RoundID = r._id and m2.CardID = " + oppCardId + ")";

        Cursor cursor = db.rawQuery(
                query,
                new String[0]
        );
        cursor.moveToFirst();
        long count = readLong(cursor, "_count");
        cursor.close();
        return count;
    }

    /**
     * Works like countTricksWonWithFirstCard, except that the player is matched on oppCard. It
     * counts the rounds where the player played oppCard and ownCard was also played.
     */
    public long countTricksWonWithSecondCard(
            SQLiteDatabase db,
            String playerId,
            Card ownCard,
            Card oppCard
    ) {
        CardTable cardTable = new CardTable();
        if (ownCard.version == 0) cardTable.saveCard(db, ownCard);
        String ownCardId = Long.toString(ownCard.version);
        if (oppCard.version == 0) cardTable.saveCard(db, oppCard);
        String oppCardId = Long.toString(oppCard.version);
        String query = "select count(*) as _count from " + RoundsTable.tableName + "" +
                " r \n" +
                "inner join Movements m on m.RoundID = r._id and m.PlayerID = " + playerId + " and m.CardID = " + oppCardId + "\n" +
                "where \n" +
                "exists(select 1 from Movements m1 where m1.RoundID = r._id and m1.CardID = " + ownCardId + ")\n" +
                "and exists (select 1 from Movements m2 where m2.RoundID = r._id and m2.CardID = " + oppCardId + ")";

        Cursor cursor = db.rawQuery(
                query,
                new String[0]
        );
        cursor.moveToFirst();
        long count = readLong(cursor, "_count");
        cursor.close();
        return count;
    }

    /**
     * finished_forcibly games aren't counted.
     */
    public long countFinishedGames(SQLiteDatabase db) {
        String query = "select count(*) as _count from Games g \n" +
                "inner join GameStatus gs on g.GameStatusID = gs._id\n" +
                "where gs.Name in (?, ?)";
        Cursor cursor = db.rawQuery(query, new String[]{
                "finished_normal",
                "finished_new_game",
        });
        cursor.moveToFirst();
        long count = readLong(cursor, "_count");
        cursor.close();
        return count;
    }

    /**
     * statusId is compared with GameStatusID through getNameColumn. If no row matches, version
     * becomes 0.
     */
    public void resolveGameId(SQLiteDatabase db, Game game, String statusId) {
        long id = findIdByName(db, statusId);
        game.version = id;
    }

    /**
     * Saves both teams without touching the game row.
     */
    public void saveTeams(SQLiteDatabase db, Game game) {
        TeamsTable teamsTable = new TeamsTable();
        teamsTable.saveTeam(db, game.getTeamOne());
        teamsTable.saveTeam(db, game.getTeamTwo());
    }
}
