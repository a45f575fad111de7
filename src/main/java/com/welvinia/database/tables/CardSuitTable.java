/*
 * Holds the four card suits by name and converts between a Suit and its row id. Suits are looked
 * up by their label, so the labels must match the seeded names exactly.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Suit;

public final class CardSuitTable extends BaseTable {
    @Override
    protected String getTableName() {
        return "CardSuit";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        ContentValues[] result = new ContentValues[] {
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
                new ContentValues(),
        };
        // On a fresh table these rows get ids 1 to 4 in this order.
        result[0].put("Name", "clubs");
        result[1].put("Name", "spades");
        result[2].put("Name", "diamonds");
        result[3].put("Name", "hearts");
        return result;
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                "Name TEXT NOT NULL"
        };
    }

    /**
     * Returns 0 when the label matches none of the seeded names.
     */
    public long findIdBySuit(SQLiteDatabase db, Suit suit) {
        return findIdByName(db, suit.getLabel());
    }

    /**
     * A row with this id must exist, because queryById doesn't check before the column is read.
     */
    public Suit loadSuit(SQLiteDatabase db, long id) {
        Cursor cursor = queryById(db, id);
        String suit = cursor.getString(cursor.getColumnIndex("Name"));
        cursor.close();
        return Suit.fromLabel(suit);
    }
}
