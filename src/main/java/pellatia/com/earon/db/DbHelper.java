/*
 * Opens the app's SQLite database earon.db and creates or upgrades its three tables, each
 * described by a TableInterface object in entryList. onCreate runs every create statement on a
 * fresh install. onUpgrade runs only the steps that lie between oldVersion and newVersion: going
 * from 4 to 7 runs all three blocks in order, while going from 6 to 7 runs only the last.
 */
package pellatia.com.earon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import pellatia.com.earon.rec.Sessione;

public class DbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "earon.db";

    /**
     * Order matters, because onUpgrade picks tables by index: 1 is Modello and 2 is DeviceName.
     */
    final TableInterface[] entryList;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        entryList = new TableInterface[]{
            new Sessione(context),
            new Modello(),
            new DeviceName()};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < entryList.length; i++) {
            db.execSQL(entryList[i].getCreateString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version-5 step creates the Modelli table.
        if (oldVersion <= 4 && newVersion >= 5) {
            db.execSQL(entryList[1].getCreateString());
        }
        // Each probe selects one column, and SQLite raises SQLiteException when that column is
        // missing; only then is it added. This lets the step run on a Sessioni table that already
        // has some of the columns.
        if (oldVersion <= 5 && newVersion >= 6) {
            //controllo se esiste la colonna
            try {
                Cursor c = db.rawQuery("SELECT Importato from Sessioni;", null);
                c.close();
            } catch (SQLiteException e) {
                db.execSQL("ALTER TABLE Sessioni ADD COLUMN  Importato  INTEGER DEFAULT 0;");
            }
            //controllo se esiste la colonna
            try {
                Cursor c = db.rawQuery("SELECT D_sessione_fine from Sessioni;", null);
                c.close();
            } catch (SQLiteException e) {
                db.execSQL("ALTER TABLE Sessioni ADD COLUMN  D_sessione_fine  TEXT");
            }
            //controllo se esiste la colonna
            try {
                Cursor c = db.rawQuery("SELECT Descrizione from Sessioni;", null);
                c.close();
            } catch (SQLiteException e) {
                db.execSQL("ALTER TABLE Sessioni ADD COLUMN  Descrizione  TEXT");
            }
            //controllo se esiste la colonna
            try {
                Cursor c = db.rawQuery("SELECT Device_name from Sessioni;", null);
                c.close();
            } catch (SQLiteException e) {
                db.execSQL("ALTER TABLE Sessioni ADD COLUMN  Device_name  TEXT");
            }
        }
        // The version-7 step creates the DeviceName table.
        if (oldVersion <= 6 && newVersion >= 7) {
            db.execSQL(entryList[2].getCreateString());
        }
    }
}
