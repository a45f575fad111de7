/*
 * Shared base for the table classes. It builds the CREATE TABLE text and the PublicID trigger,
 * inserts seed rows, and offers lookups by _id, by a name column and by the key columns. Each
 * table gets _id, PublicID, Retired and CreateTime ahead of the columns a subclass adds;
 * subclasses supply only their name, columns, keys, foreign keys and seed rows. Lookups that
 * resolve an object write the found _id into its version field, and updateRow then uses that field
 * as the row id.
 */
package com.welvinia.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.game.VersionedObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseTable {

    protected long readLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    protected String readString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    protected boolean readBoolean(Cursor cursor, String columnName) {
        // Any stored value other than 1 gives false.
        return cursor.getInt(cursor.getColumnIndex(columnName)) == 1;
    }

    protected long insertRow(SQLiteDatabase db, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return db.insert(getTableName(), null, values);
    }

    /**
     * o.version must hold the row's _id. A version of 0 matches no auto-assigned row, so nothing
     * is updated.
     */
    protected void updateRow(SQLiteDatabase db, ContentValues values, VersionedObject o) {
        db.update(
                getTableName(),
                values,
                "_id = ?",
                new String[]{Long.toString(o.version)}
        );
    }

    /**
     * Rows are ordered by getDefaultOrderColumn, which is CreateTime unless a subclass overrides
     * it, so with limit "1" the earliest-created match is returned.
     */
    protected Cursor queryByName(SQLiteDatabase db, String name, String limit) {
        String selection = getNameColumn() + " = ?";
        String[] selectionArgs = { name };
        return db.query(
                getTableName(),
                new String[]{"*"},
                selection,
                selectionArgs,
                null,
                null,
                getDefaultOrderColumn(),
                limit
        );
    }

    /**
     * args must give one value per key column, in getKeyColumns order.
     */
    protected Cursor queryByColumns(SQLiteDatabase db, String[] args, String limit) {
        String[] keys = getKeyColumns();
        int l = keys.length;
        String selection = "";
        // For keys {"TurnID", "PlayerID"}, the loop builds "TurnID = ? AND PlayerID = ? AND ", and
        // the substring then drops the trailing five characters " AND ". A table with no key
        // columns leaves an empty string, so the end index is negative and substring throws.
        for (int i = 0; i < l; i++) {
            selection += (keys[i] + " = ? AND ");
        }
        selection = selection.substring(0, selection.length() - 5);

        return db.query(
                getTableName(),
                new String[]{"*"},
                selection,
                args,
                null,
                null,
                null,
                limit
        );
    }

    protected Cursor queryById(SQLiteDatabase db, long id) {
        String selection = "_id = ?";
        String[] selectionArgs = { Long.toString(id) };
        Cursor cursor = db.query(
                getTableName(),
                new String[]{"*"},
                selection,
                selectionArgs,
                null,
                null,
                null,
                "1"
        );
        // The cursor is left on its first row so callers can read it directly; the caller must
        // close it.
        cursor.moveToFirst();
        return cursor;
    }

    public long findIdByName(SQLiteDatabase db, String name) {
        Cursor g = queryByName(db, name, "1");
        long id;
        // 0 means no match. AUTOINCREMENT ids start at 1, so 0 doesn't name an auto-assigned row.
        if (g.getCount() == 0) {
            id = 0;
        } else {
            g.moveToFirst();
            id = g.getLong(g.getColumnIndex("_id"));
        }
        g.close();
        return id;
    }

    protected long findIdByColumns(SQLiteDatabase db, String[] names) {
        Cursor g = queryByColumns(db, names, "1");
        // Assumes a matching row exists. With none, the cursor has no current row and reading the
        // column throws instead of returning 0.
        g.moveToFirst();
        long id = g.getLong(g.getColumnIndex("_id"));
        g.close();
        return id;
    }

    protected void resolveId(SQLiteDatabase db, String[] names, VersionedObject o) {
        long id = findIdByColumns(db, names);
        o.version = id;
    }

    protected String getNameColumn() {
        return "Name";
    }
    protected abstract String getTableName();
    protected abstract ContentValues[] getSeedRows(SQLiteDatabase db);
    protected abstract String[] getColumnDefinitions();
    protected String[] getKeyColumns() {return new String[0];}
    protected void addForeignKeys(Map<String, String> foreignKeys) {}
    protected String getDefaultOrderColumn() {
        return "CreateTime";
    }

    public void seed(SQLiteDatabase db) {
        ContentValues[] seedRows = getSeedRows(db);
        for (ContentValues row : seedRows) {
            db.insert(getTableName(), null, row);
        }
    }

    /**
     * For CardSuit this yields "CREATE TABLE CardSuit (_id ..., PublicID TEXT UNIQUE, Retired ...,
     * CreateTime ..., Name TEXT NOT NULL);".
     */
    public String getCreateTableSql() {
        String sql = "CREATE TABLE " + getTableName() + " (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "PublicID TEXT UNIQUE, " +
                "Retired INTEGER NOT NULL DEFAULT 0, " +
                "CreateTime TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP";
        String[] columns = getColumnDefinitions();
        for (String column : columns) {
            sql += ", " + column;
        }
        String[] foreignKeyClauses = buildForeignKeyClauses();
        for (String foreignKeyClause : foreignKeyClauses) {
            sql += ", " + foreignKeyClause;
        }
        sql += ");";
        return sql;
    }

    private String[] buildForeignKeyClauses() {
        Map<String, String> foreignKeys = new HashMap<String, String>();
        addForeignKeys(foreignKeys);
        // The clauses come out in HashMap iteration order, which is unspecified.
        String[] clauses = new String[foreignKeys.size()];
        Set<String> referencingColumns = foreignKeys.keySet();
        int i = 0;
        for (String column : referencingColumns) {
            String references = foreignKeys.get(column);
            clauses[i] = " FOREIGN KEY('" + column + "') REFERENCES '" + references + "'";
            i++;
        }
        return clauses;
    }

    /**
     * Only rows inserted with no PublicID are changed; for example, a row with _id 7 gets
     * "PublicID:7". The trigger name is the table name followed by "PublicIDSetter".
     */
    public String getPublicIdTriggerSql() {
        return "CREATE TRIGGER " + getTableName() + "PublicIDSetter AFTER INSERT ON " + getTableName() +
                " FOR EACH ROW WHEN NEW.PublicID IS NULL " +
                " BEGIN" +
                " UPDATE " + getTableName() +
                " SET PublicID = 'PublicID:' || cast(NEW._id as TEXT)" +
                " WHERE rowid = NEW.rowid;" +
                " END;";
    }

    /**
     * Ids come back in the order SQLite returns them, since no ORDER BY is given, and are narrowed
     * to int. An empty table gives an empty array.
     */
    public int[] getAllIds(SQLiteDatabase db) {
        Cursor cursor = db.query(
                getTableName(),
                new String[]{"_id"},
                null,
                null,
                null,
                null,
                null
        );
        cursor.moveToFirst();
        int count = cursor.getCount();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

}
