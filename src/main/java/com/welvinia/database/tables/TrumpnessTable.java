/*
 * Stores the trump rules a turn can use and turns rows back into TrumpRule objects. A seeded row
 * is either the simple rule or a first-card rule that has its own lead card. loadTrumpness builds
 * the rule for a row id. findIdByRule finds the id for a rule, and for first-card rules it also
 * matches the lead card's id.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Card;
import com.welvinia.game.trump.FirstTrumpRule;
import com.welvinia.game.trump.SimpleTrumpRule;
import com.welvinia.game.trump.TrumpRule;

public final class TrumpnessTable extends BaseTable{

    static String tableName = "Trumpness";

    public TrumpRule loadTrumpness(SQLiteDatabase db, long trumpnessId) {

        Cursor c = queryById(db, trumpnessId);

        String trumpnessName = c.getString(c.getColumnIndex("Name"));

        TrumpRule rule;
        // Only the simple name yields SimpleTrumpRule; any other name, including the first-card
        // name, yields a FirstTrumpRule whose lead card is loaded from FirstMoveCardID.
        switch (trumpnessName) {
            case "trumpness_name_simple":
                rule = new SimpleTrumpRule();
                break;

            default:
                rule = new FirstTrumpRule();
                ((FirstTrumpRule)rule).setLeadCard(
                        new CardTable().loadCard(db, c.getLong(c.getColumnIndex("FirstMoveCardID"))));
                break;
        }

        c.close();
        return rule;
    }

    /**
     * The two first-card rows share one name, so a first-card rule is found by its lead card too.
     */
    public long findIdByRule(SQLiteDatabase db, TrumpRule rule) {
        if (rule instanceof FirstTrumpRule) {
            // saveCard is used here to obtain the lead card's row id, which then serves as the
            // second key value.
            long cardId = new CardTable().saveCard(db, ((FirstTrumpRule) rule).getLeadCard());
            // Values are given in getKeyColumns order: Name, then FirstMoveCardID.
            return findIdByColumns(db, new String[]{rule.getNameKey(), Long.toString(cardId)});
        }
        return findIdByName(db, rule.getNameKey());
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {

        // Both lead cards are saved before the rows are built, because FirstMoveCardID holds their
        // Cards row ids.
        CardTable cardTable = new CardTable();

        long firstCardId = cardTable.saveCard(db, Card.ACE_DIAMONDS);
        long secondCardId = cardTable.saveCard(db, Card.JACK_CLUBS);

        // Three rows are seeded: two first-card rules that differ only in their lead card, and one
        // simple rule whose FirstMoveCardID is left empty.
        int numberOfRows = 3;
        ContentValues[] values = new ContentValues[numberOfRows];
        for(int i=0;i<values.length;++i){
            values[i] = new ContentValues();
        }

        values[0].put("Name", "trumpness_name_first");
        values[0].put("FirstMoveCardID", firstCardId);

        values[1].put("Name", "trumpness_name_first");
        values[1].put("FirstMoveCardID", secondCardId);

        values[2].put("Name", "trumpness_name_simple");

        return values;
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{"Name", "FirstMoveCardID"};
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{"Name TEXT NOT NULL ","FirstMoveCardID INTEGER "};
    }
}
