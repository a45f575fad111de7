/*
 * Holds the names of game states and turns a state name into its row id. The lookup by name runs
 * again on every call, so ids aren't kept between calls.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class GameStatusTable extends BaseTable {

    @Override
    protected String getTableName() {
        return "GameStatus";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        // reinsertFinishedForciblyStatus reads index 4 directly, so adding or reordering entries
        // here changes which row it inserts.
        String[] seeds = new String[] {
                "first_dealing",
                "started",
                "finished_normal",
                "finished_new_game",
                "finished_forcibly",
        };
        ContentValues[] result = new ContentValues[seeds.length];
        int i = 0;
        for (String t : seeds) {
            result[i] = new ContentValues();
            result[i].put("Name", t);
            i++;
        }
        return result;
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                "Name TEXT NOT NULL "
        };
    }

    /**
     * Returns 0 for an unknown name.
     */
    public long findIdByStatusName(SQLiteDatabase db, String statusName) {
        return findIdByName(db, statusName);
    }

    public long getFinishedNormallyId(SQLiteDatabase db) {
        return findIdByStatusName(db, "finished_normal");
    }

    public long getFinishedNewGameId(SQLiteDatabase db) {
        return findIdByStatusName(db, "finished_new_game");
    }

    public long getStartedId(SQLiteDatabase db) {
        return findIdByStatusName(db, "started");
    }

    public long getFinishedForciblyId(SQLiteDatabase db) {
        return findIdByStatusName(db, "finished_forcibly");
    }

    public void reinsertFinishedForciblyStatus(SQLiteDatabase db) {
        // Adds only the finished_forcibly row, as a new row with its own _id.
        ContentValues row = getSeedRows(db)[4];
        insertRow(db, row);
    }
}
