/*
 * Holds one saved template, a name plus a list of integer intervals, and reads and writes it in
 * the Modelli table. The list is stored as a single TEXT column, converted by
 * Sessione.intervalliToString and back by Sessione.staticStringToIntervalli, so the stored format
 * is whatever those two agree on. Each database method opens its own DbHelper and closes it in
 * finally. Update, delete and the single-row read take the row key as an argument rather than from
 * this object's id, which only fillFromCursor or setId fills.
 */
package pellatia.com.earon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pellatia.com.earon.rec.Sessione;

public class Modello implements TableInterface {
    // Table name
    public static final String TABLE_NAME = "Modelli";

    // Table columns
    public static final String COLUMN_ID_MODELLO = "_id";

    public static final String COLUMN_NOME = "Nome";

    public static final String COLUMN_INTERVALLI = "Intervalli";


    // Types
    public static final String TYPE_ID_MODELLO = " INTEGER";

    public static final String TYPE_INTERVALLI = " TEXT";

    public static final String TYPE_NOME = " TEXT";


    private Long id;//id del template
    private ArrayList<Integer> intervalli;
    private String nomeTemplate;//nome del template

    public Modello(){}

    public Modello(ArrayList<Integer> intervalli, String nome) {
        this.intervalli = intervalli;
        this.nomeTemplate = nome;
    }

    public String getNomeTemplate() {
        return this.nomeTemplate;
    }

    public void setNomeTemplate(String nome) {
        this.nomeTemplate = nome;
    }

    public ArrayList<Integer> getIntervalli() {
        return this.intervalli;
    }

    public void setIntervalli(ArrayList<Integer> intervalli) {
        this.intervalli = intervalli;
    }

    /**
     * No _id is put, so an insert lets SQLite pick the key.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOME, this.nomeTemplate);
        values.put(COLUMN_INTERVALLI, Sessione.intervalliToString(this.intervalli));
        return values;
    }

    /**
     * Expects the cursor to be on a row; a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public void fillFromCursor(Cursor c) {
        this.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_ID_MODELLO));
        this.nomeTemplate = c.getString(c.getColumnIndexOrThrow(COLUMN_NOME));
        this.intervalli = Sessione.staticStringToIntervalli(c.getString(c.getColumnIndexOrThrow(COLUMN_INTERVALLI)));
    }

    public void inserisciModello(Context context) {
        DbHelper dh = new DbHelper(context);
        try {
            SQLiteDatabase db = dh.getWritableDatabase();
            // Throws SQLException if the insert fails; the new key is only logged, so this
            // object's id stays as it was.
            long idInserted = db.insertOrThrow(TABLE_NAME, null,
                    this.createContentValues());
            Log.i("INSERITO", Long.toString(idInserted));

        } finally {
            dh.close();
        }
    }

    /**
     * idModello selects the Modelli row by _id, and this.id is not used.
     */
    public void salvaModello(Context context, Long idModello) {
        DbHelper dh = new DbHelper(context);
        try {
            SQLiteDatabase db = dh.getWritableDatabase();
            // Long.toString gives plain digits, for example "_id = 3"; a key with no row updates
            // nothing.
            String whereClause = Modello.COLUMN_ID_MODELLO + " = " + Long.toString(idModello);
            db.update(TABLE_NAME, this.createContentValues(), whereClause, null);
        } finally {
            dh.close();
        }
    }

    /**
     * Static, since only the key is needed and no Modello instance is involved.
     */
    public static void deleteModello(Context context, Long idModello) {
        DbHelper dh = new DbHelper(context);
        try {
            SQLiteDatabase db = dh.getWritableDatabase();
            String whereClause = Modello.COLUMN_ID_MODELLO + " = " + Long.toString(idModello);
            db.delete(TABLE_NAME, whereClause, null);
        } finally {
            dh.close();
        }
    }

    public static ArrayList<Modello> getModelli(Context context) {
        DbHelper dh = new DbHelper(context);
        Cursor c = null;
        try {
            SQLiteDatabase db = dh.getReadableDatabase();
            // Ordered by Nome; an empty table gives an empty list.
            c = db.query(TABLE_NAME, null, null, null, null, null,
                    COLUMN_NOME);
            ArrayList<Modello> ret = new ArrayList<>();

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    Modello appTemp = new Modello();
                    // A row whose fill throws NumberFormatException is left out, and the remaining
                    // rows are still read.
                    try {
                        appTemp.fillFromCursor(c);
                        ret.add(appTemp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
            return ret;
        } finally {
            if (c != null)
                c.close();
            dh.close();
        }

    }

    /**
     * Returns null, not an empty Modello, when no row has that key, so callers must check for it.
     */
    public static Modello getModello(AppCompatActivity context, Long idModello) {
        DbHelper dh = new DbHelper(context);
        Cursor c = null;
        try {
            SQLiteDatabase db = dh.getReadableDatabase();

            // _id is the primary key, so at most one row matches.
            String whereClause = Modello.COLUMN_ID_MODELLO + " = " + Long.toString(idModello);
            c = db.query(TABLE_NAME, null, whereClause, null, null, null,
                    null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                Modello s = new Modello();
                s.fillFromCursor(c);
                return s;
            } else
                return null;
        } finally {
            if (c != null)
                c.close();
            dh.close();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getCreateString() {
        // Builds "CREATE TABLE Modelli (_id INTEGER PRIMARY KEY, Nome TEXT,Intervalli TEXT)".
        return "CREATE TABLE" + " " + TABLE_NAME + " ("
                + COLUMN_ID_MODELLO + TYPE_ID_MODELLO + " PRIMARY KEY, "
                + COLUMN_NOME + TYPE_NOME + ","

                + COLUMN_INTERVALLI + TYPE_INTERVALLI

                + ")";
    }

    @Override
    public String getDropString() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }


}
