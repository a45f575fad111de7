package com.welvinia;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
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
    /** Writes a version 4 database (Movements without MoveOrder) before the app opens it. */
    @Override
    public void startApp() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("KozelGame.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (BaseTable table : new BaseTable[]{new CardSuitTable(), new CardValueTable(), new CardTable(),
                new GameStatusTable(), new GameTable(), new PlayerTypesTable(), new PlayersTable(), new TeamsTable(),
                new TurnsTable(), new TrumpnessTable(), new AlignmentTable(), new RoundsTable(), new MovesTable()}) {
            db.execSQL(table.getCreateTableSql().replace(", MoveOrder INTEGER NOT NULL ", ""));
            db.execSQL(table.getPublicIdTriggerSql());
            table.seed(db);
        }
        db.setVersion(4);
        db.close();
        super.startApp();
    }

    @Test
    public void aVersionFourDatabaseIsUpgradedAndStoresAPlayedCard() {
        dealAllButCheck();
        SoundAndAdsTest.arrange(this);
        idle(3000);
        stripe(4).getChildAt(0).performClick();
        waitForWrites();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("KozelGame.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, db.getVersion());
        Cursor c = db.rawQuery("SELECT MoveOrder FROM Movements", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        db.close();
    }
}
