/*
 * Opens the SQLite file "KozelGame.db" at schema version 5, creates all thirteen listed tables
 * when the file is first made, and steps older databases forward one version at a time. On
 * creation, each table object supplies its CREATE TABLE text, then its PublicID trigger, then its
 * seed rows, so a later table can read rows seeded by an earlier one. Upgrades walk from the
 * stored version to the current one and run one migration per step.
 */
package com.welvinia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvinia.database.tables.AlignmentTable;
import com.welvinia.database.tables.BaseTable;
import com.welvinia.database.tables.CardSuitTable;
import com.welvinia.database.tables.CardTable;
import com.welvinia.database.tables.CardValueTable;
import com.welvinia.database.tables.GameStatusTable;
import com.welvinia.database.tables.GameTable;
import com.welvinia.database.tables.MovesTable;
import com.welvinia.database.tables.PlayerTypesTable;
import com.welvinia.database.tables.PlayersTable;
import com.welvinia.database.tables.RoundsTable;
import com.welvinia.database.tables.TeamsTable;
import com.welvinia.database.tables.TrumpnessTable;
import com.welvinia.database.tables.TurnsTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameDatabaseHelper extends SQLiteOpenHelper {
    public GameDatabaseHelper(Context context) {
        super(context, "KozelGame.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters: CardTable builds its seed rows from the ids already stored in CardSuit
        // and CardValue, so those two must be created and seeded first. Moving them after
        // CardTable would leave Cards empty.
        List<BaseTable> tables = new ArrayList<BaseTable>(
                Arrays.asList(
                        new CardSuitTable(),
                        new CardValueTable(),
                        new CardTable(),
                        new GameStatusTable(),
                        new GameTable(),
                        new PlayerTypesTable(),
                        new PlayersTable(),
                        new TeamsTable(),
                        new TurnsTable(),
                        new TrumpnessTable(),
                        new AlignmentTable(),
                        new RoundsTable(),
                        new MovesTable()
                )
        );
        for (BaseTable table : tables) {
            String sql = table.getCreateTableSql();
            Log.i("On DB Create", sql);
            db.execSQL(sql);
            // The trigger is created before seeding so the seed rows also get a PublicID.
            db.execSQL(table.getPublicIdTriggerSql());
            table.seed(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int fromVersion = oldVersion;
        // Each version from oldVersion up to newVersion - 1 gets its own migration. For example,
        // going from 2 to 5 runs cases 2, 3 and 4 in that order, and a version with no case is
        // skipped.
        while (fromVersion < newVersion) {
            applyMigration(db, fromVersion);
            fromVersion++;
        }
    }

    // Upgrades the schema from the given version to the next one.
    private void applyMigration(SQLiteDatabase db, int version) {
        switch (version) {
            case 1:
                addWinnerTeamIdColumn(db);
                break;
            case 2:
                addIsEggsColumn(db);
                break;
            case 3:
                addFinishedForciblyStatus(db);
                break;
            case 4:
                addMoveOrderColumn(db);
                break;
            default:
                break;
        }
    }

    private void addMoveOrderColumn(SQLiteDatabase db) {
        // Rows that already exist get MoveOrder 0 from the default.
        db.execSQL("ALTER TABLE Movements ADD COLUMN MoveOrder INTEGER DEFAULT 0 ");
    }

    private void addFinishedForciblyStatus(SQLiteDatabase db) {
        // Reuses seed index 4 of GameStatusTable to add the finished_forcibly row to an existing
        // GameStatus table.
        new GameStatusTable().reinsertFinishedForciblyStatus(db);
    }

    private void addIsEggsColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TurnsTable.tableName + " ADD COLUMN IsEggs INTEGER ");

    }

    private void addWinnerTeamIdColumn(SQLiteDatabase db) {
        // Games that already exist get a NULL winner.
        db.execSQL("ALTER TABLE Games ADD COLUMN WinnerTeamID INTEGER DEFAULT NULL REFERENCES Teams");
    }
}
