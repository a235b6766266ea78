/*
 * Opens the database through DBHelper and checks the stored defaults with raw SQL. One case is a
 * fresh install. The other is a version-1 "awsbackup" file holding a single accinfo row, which
 * DBHelper must upgrade.
 */
package net.obmevia.aws.sqlite.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Flattens a query result: cells are joined with "," and every row ends with ";". Rows (0,0)
     * and (1,1) give "0,0;1,1;", no rows give "", and a null cell prints as "null".
     */
    private static String row(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the cursor even when reading a cell throws.
            c.close();
        }
    }

    @Test
    public void freshInstallHidesBackupAndCollectionAndIsFirstUse() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A fresh install has exactly one localsetting row with both flags 0.
        assertEquals("0,0;", row(db, "select showmybackup, showmycollection from localsetting"));
        assertEquals("1;", row(db, "select isfirsttouse from oobe_flag"));
        assertEquals("", row(db, "select * from uploadqueue"));
    }

    @Test
    public void upgradeFromVersionOneKeepsAccountAndShowsBothSpaces() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file name must be the one DBHelper opens. Version 1 makes DBHelper take its upgrade
        // path instead of creating the tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("awsbackup"), null);
        old.execSQL("create table accinfo (id text, pwd text, sgw text)");
        old.execSQL("insert into accinfo values ('ann', 'p', 'sg')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
        // The account id survives the upgrade, while the encryptPwd column is null for the
        // upgraded row.
        assertEquals("ann,null;", row(db, "select id, encryptPwd from accinfo"));
        // Unlike a fresh install, an upgraded database shows both spaces.
        assertEquals("1,1;", row(db, "select showmybackup, showmycollection from localsetting"));
        assertEquals("1;", row(db, "select isfirsttouse from oobe_flag"));
        assertEquals("", row(db, "select * from download_queue"));
    }
}
