/*
 * Checks database upgrades by writing an old-format database before the app opens it. startApp()
 * creates each table from its current SQL minus the columns later versions add, seeds it and
 * stamps version(). Only then does it start the app, so the helper must upgrade on open.
 * Subclasses override version() to start from an older step; here it is 4. The test plays one card
 * and then inspects the upgraded file directly.
 */
package com.welvinia;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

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
import com.welvinia.database.tables.AlignmentTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class UpgradeTest extends AppTest {
    int version() {
        return 4;
    }

    /** Writes a database of version() before the app opens it, leaving out what later steps add. */
    @Override
    public void startApp() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("KozelGame.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (BaseTable table : new BaseTable[]{new CardSuitTable(), new CardValueTable(), new CardTable(),
                new GameStatusTable(), new GameTable(), new PlayerTypesTable(), new PlayersTable(), new TeamsTable(),
                new TurnsTable(), new TrumpnessTable(), new AlignmentTable(), new RoundsTable(), new MovesTable()}) {
            // Columns are removed by plain text replacement, which only matches while the create
            // SQL keeps this exact spacing; MoveOrder is dropped for every version.
            String sql = table.getCreateTableSql().replace(", MoveOrder INTEGER NOT NULL ", "");
            if (version() < 3)
                sql = sql.replace(", IsEggs INTEGER ", "");
            if (version() < 2)
                sql = sql.replace(", WinnerTeamID INTEGER ", "").replace(",  FOREIGN KEY('WinnerTeamID') REFERENCES 'Teams'", "");
            db.execSQL(sql);
            db.execSQL(table.getPublicIdTriggerSql());
            table.seed(db);
        }
        if (version() < 3)
            db.delete("GameStatus", "Name = ?", new String[]{"finished_forcibly"});
        // The stored version tells the app which upgrade steps to run.
        db.setVersion(version());
        db.close();
        super.startApp();
    }

    @Test
    public void anOlderDatabaseIsUpgradedAndStoresAPlayedCard() {
        dealAllButCheck();
        SoundAndAdsTest.arrange(this);
        idle(3000);
        stripe(4).getChildAt(0).performClick();
        waitForWrites();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("KozelGame.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Every starting version must end at version 5.
        assertEquals(5, db.getVersion());
        Cursor c = db.rawQuery("SELECT MoveOrder FROM Movements", null);
        // One played card stores exactly one Movements row, with MoveOrder 0.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        // A cross-join count of 1 means exactly one finished_forcibly status, one game without a
        // winner and one turn without IsEggs.
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM GameStatus, Games, Turns WHERE "
                + "GameStatus.Name = 'finished_forcibly' AND Games.WinnerTeamID IS NULL AND Turns.IsEggs IS NULL", null));
        db.close();
    }
}
