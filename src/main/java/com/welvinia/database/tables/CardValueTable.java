/*
 * Holds the nine card values and converts between a Rank and its row id. Name lookups search the
 * Value column instead of Name, because getNameColumn is overridden.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Rank;

public final class CardValueTable extends BaseTable {

    @Override
    protected String getTableName() {
        return "CardValue";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        ContentValues[] result = new ContentValues[] {
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues()
        };
        // On a fresh table these rows get ids 1 to 9 in this order.
        result[0].put("Value", "6");
        result[1].put("Value", "7");
        result[2].put("Value", "8");
        result[3].put("Value", "9");
        result[4].put("Value", "10");
        result[5].put("Value", "ace");
        result[6].put("Value", "jack");
        result[7].put("Value", "queen");
        result[8].put("Value", "king");
        return result;
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                "Value TEXT NOT NULL"
        };
    }

    @Override
    protected String getNameColumn() {
        return "Value";
    }

    long findIdByValue(SQLiteDatabase db, Rank rank) {
        // The regex drops a digit that follows any two characters, so "100" becomes "10", while
        // one- and two-character symbols pass through unchanged. The result is 0 when no stored
        // value matches.
        return findIdByName(db, rank.getSymbol().replaceAll("(.{2})\\d", "$1"));
    }

    public Rank loadValue(SQLiteDatabase db, long id) {
        Cursor cursor = queryById(db, id);
        String value = cursor.getString(cursor.getColumnIndex("Value"));
        cursor.close();
        // Rank.fromSymbol receives the stored text, for example "10" or "ace".
        return Rank.fromSymbol(value);
    }
}
