/*
 * Robolectric tests for the app's SQLite storage: templates saved, listed by name, overwritten and
 * deleted, and interval lists written as text. They also check DbHelper creating a version 7
 * database or upgrading one left at version 4, 5 or 6.
 */
package pellatia.com.earon.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import pellatia.com.earon.Telefono;
import pellatia.com.earon.rec.Sessione;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private static Modello modello(String nome, Integer... intervalli) {
        return new Modello(new ArrayList<>(Arrays.asList(intervalli)), nome);
    }

    @Test
    public void modelliSalvatiPerNome() {
        modello("Lungo", 60, 20).inserisciModello(Telefono.app());
        modello("Breve", 10).inserisciModello(Telefono.app());
        ArrayList<Modello> m = Modello.getModelli(Telefono.app());
        // Listed by name, so "Breve" comes first although it was inserted second.
        assertEquals("Breve", m.get(0).getNomeTemplate());
        assertEquals(Arrays.asList(60, 20), m.get(1).getIntervalli());

        // Saving under an existing id overwrites that row: "Lungo" becomes "Corto" with three
        // intervals, and deleting "Breve" leaves only that row.
        modello("Corto", 5, 5, 5).salvaModello(Telefono.app(), m.get(1).getId());
        Modello.deleteModello(Telefono.app(), m.get(0).getId());
        m = Modello.getModelli(Telefono.app());
        assertEquals(1, m.size());
        assertEquals("Corto", m.get(0).getNomeTemplate());
        assertEquals(Arrays.asList(5, 5, 5), m.get(0).getIntervalli());
    }

    @Test
    public void intervalliComeTesto() {
        ArrayList<Integer> i = new ArrayList<>(Arrays.asList(30, 10, 30));
        // Intervals are joined with underscores and parse back to the same list.
        assertEquals("30_10_30", Sessione.intervalliToString(i));
        assertEquals(i, Sessione.staticStringToIntervalli("30_10_30"));
    }

    private static int colonne(SQLiteDatabase db, String tabella) {
        // The column count comes from the statement, so it works on an empty table too.
        Cursor c = db.rawQuery("SELECT * FROM " + tabella, null);
        int n = c.getColumnCount();
        c.close();
        return n;
    }

    // Opens the database through DbHelper and checks the version 7 tables.
    private static SQLiteDatabase apriVersione7() {
        SQLiteDatabase db = new DbHelper(Telefono.app()).getWritableDatabase();
        assertEquals(7, db.getVersion());
        // 13 columns: the nine of the oldest Sessioni create statement below plus the four columns
        // added after it, 9 + 4 = 13.
        assertEquals(13, colonne(db, "Sessioni"));
        assertEquals(3, colonne(db, "Modelli"));
        // DeviceName appears in none of the old schemas below, so every upgrade path must create
        // it.
        assertEquals(3, colonne(db, "DeviceName"));
        return db;
    }

    @Test
    public void creaEAggiornaLaVersione7() {
        apriVersione7().close();

        String[] sessioni = {
                "CREATE TABLE Sessioni (_id INTEGER PRIMARY KEY, D_sessione TEXT, Modello TEXT, Intervalli TEXT,"
                        + " Profilo TEXT, Liminf REAL, Limsup REAL, Soglia REAL, Misurazioni TEXT)",
                "ALTER TABLE Sessioni ADD COLUMN Importato INTEGER DEFAULT 0",
                "ALTER TABLE Sessioni ADD COLUMN D_sessione_fine TEXT",
                "ALTER TABLE Sessioni ADD COLUMN Descrizione TEXT",
                "ALTER TABLE Sessioni ADD COLUMN Device_name TEXT"};
        for (int versione = 4; versione <= 6; versione++) {
            // Deleted first so each pass builds its old database from nothing.
            Telefono.app().deleteDatabase(DbHelper.DATABASE_NAME);
            SQLiteDatabase vecchio = SQLiteDatabase.openOrCreateDatabase(
                    Telefono.app().getDatabasePath(DbHelper.DATABASE_NAME), null);
            // Version 6 already has every Sessioni column, 5 and 6 the Modelli table.
            for (int j = 0; j < (versione == 6 ? 5 : 1); j++) {
                vecchio.execSQL(sessioni[j]);
            }
            if (versione >= 5) {
                vecchio.execSQL(new Modello().getCreateString());
            }
            // One row is written before the upgrade, so for versions 4 and 5 the added Importato
            // column must fill existing rows with its default 0.
            vecchio.execSQL("INSERT INTO Sessioni (Intervalli) VALUES (?)", new Object[]{"30"});
            // The stored version is what the helper compares with 7 to decide which upgrade steps
            // to run on opening.
            vecchio.setVersion(versione);
            vecchio.close();

            SQLiteDatabase db = apriVersione7();
            Cursor c = db.rawQuery("SELECT Importato FROM Sessioni", null);
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            c.close();
            db.close();
        }
    }
}
