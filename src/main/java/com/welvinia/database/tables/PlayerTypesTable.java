/*
 * Defines the PlayerTypes lookup table, which has one Name column and is seeded with a human row
 * and one row per bot name; PlayersTable looks up these ids by name.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class PlayerTypesTable extends BaseTable {

    @Override
    protected String getTableName() {
        return "PlayerTypes";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        // Lookups match names exactly, so these strings must equal the bot getName values and the
        // literal "human" that PlayersTable searches for.
        String[] names = {"human", "little_boy",
                "teenage_girl", "student", "professor"};

        ContentValues[] values = new ContentValues[names.length];

        int counter=0;
        for(String s : names){
            values[counter] = new ContentValues();
            values[counter].put("Name", s);
            ++counter;
        }

        return values;
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{"Name TEXT NOT NULL "};
    }
}
