/*
 * Holds one row for each suit and value pair and maps Card objects to and from those rows. Seeding
 * creates the full set once. insertCard doesn't add rows: it looks up the existing row for a
 * card's suit and rank and writes its _id into card.version. loadCard does the reverse, going
 * through the suit and value tables.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.cards.Card;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;

import java.util.Map;

public final class CardTable extends BaseTable {

    @Override
    protected String getTableName() {
        return "Cards";
    }

    @Override
    protected ContentValues[] getSeedRows(SQLiteDatabase db) {
        // Runs after CardSuit and CardValue are seeded. With 4 suits and 9 values this gives 36
        // rows, grouped by suit.
        int[] suitIds = new CardSuitTable().getAllIds(db);
        int[] valueIds = new CardValueTable().getAllIds(db);
        int l = suitIds.length;
        int k = valueIds.length;
        ContentValues[] result = new ContentValues[l * k];
        int n = 0;
        for (int suitId : suitIds) {
            for (int valueId : valueIds) {
                result[n] = new ContentValues();
                result[n].put("CardSuitID", suitId);
                result[n].put("CardValueID", valueId);
                n++;
            }
        }
        return result;
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                "CardSuitID INTEGER NOT NULL ",
                "CardValueID INTEGER NOT NULL "
        };
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{
                "CardSuitID",
                "CardValueID"
        };
    }

    @Override
    protected void addForeignKeys(Map<String, String> keys) {
        keys.put("CardSuitID", "CardSuit");
        keys.put("CardValueID", "CardValue");
    }

    /**
     * Returns card.version as set by the lookup in insertCard.
     */
    public long saveCard(SQLiteDatabase db, Card card) {
        insertCard(db, card);
        return card.version;
    }

    public Card loadCard(SQLiteDatabase db, long cardId) {
        CardSuitTable ct = new CardSuitTable();
        CardValueTable cvt = new CardValueTable();

        // Takes three queries: the card row, then its suit row, then its value row.
        Cursor card = queryById(db, cardId);
        Suit suit = ct.loadSuit(db, card.getLong(card.getColumnIndex("CardSuitID")));
        Rank value = cvt.loadValue(db, card.getLong(card.getColumnIndex("CardValueID")));
        Card result = new Card(suit, value);
        result.version = cardId;
        card.close();
        return result;
    }

    public void insertCard(SQLiteDatabase db, Card card) {
        CardSuitTable ct = new CardSuitTable();
        CardValueTable vt = new CardValueTable();
        long sid = ct.findIdBySuit(db, card.getSuit());
        long vid = vt.findIdByValue(db, card.getRank());
        // The arguments are in CardSuitID, CardValueID order to match getKeyColumns. If no row
        // matches, findIdByColumns throws rather than returning 0.
        resolveId(db, new String[]{
                Long.toString(sid),
                Long.toString(vid),
        }, card);
    }
}
