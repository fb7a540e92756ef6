/*
 * Holds one row of the DeviceName table, pairing a name with a description, and does its own
 * database reads and writes. Each database method opens a new DbHelper and closes it in finally,
 * so no connection is kept between calls. salvaDeviceName chooses update or insert by whether id
 * is set. id is set only by fillFromCursor or setId, so an object stays without an id after
 * inserisciDeviceName, which only logs the returned key.
 */
package pellatia.com.earon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DeviceName implements TableInterface {
    // Table name
    public static final String TABLE_NAME = "DeviceName";

    // Table columns
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NOME = "Nome";

    public static final String COLUMN_DESCRIZIONE = "Descrizione";


    // Types
    public static final String TYPE_ID = " INTEGER";

    public static final String TYPE_DESCRIZIONE = " TEXT";

    public static final String TYPE_NOME = " TEXT";

    private Long id;
    private String descrizione;
    private String nome;

    public DeviceName(){


    }

    public DeviceName(String nome, String descrizione) {
        this.setDescrizione(descrizione);
        this.setNome(nome);
    }

    public String getDescrizione() {
        return this.descrizione;
    }

    /**
     * _id is left out, so on insert SQLite assigns the INTEGER PRIMARY KEY.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOME, this.nome);
        values.put(COLUMN_DESCRIZIONE, this.descrizione);
        return values;
    }

    /**
     * Expects the cursor to be on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * when any of the three columns is missing.
     */
    public void fillFromCursor(Cursor c) {
        this.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_ID));
        this.nome = c.getString(c.getColumnIndexOrThrow(COLUMN_NOME));
        this.descrizione = c.getString(c.getColumnIndexOrThrow(COLUMN_DESCRIZIONE));
    }

    public void salvaDeviceName(Context context){
        if(this.id != null) {
            this.aggiornaDeviceName(context);
        }else{
            this.inserisciDeviceName(context);
        }
    }

    public void inserisciDeviceName(Context context) {
        DbHelper dh = new DbHelper(context);
        try {
            SQLiteDatabase db = dh.getWritableDatabase();
            // insertOrThrow throws SQLException on failure instead of returning -1; finally still
            // closes the helper.
            long idInserted = db.insertOrThrow(TABLE_NAME, null,
                    this.createContentValues());
            Log.i("INSERITO", Long.toString(idInserted));

        } finally {
            dh.close();
        }
    }

    public void aggiornaDeviceName(Context context) {
        if(this.id != null) {
            DbHelper dh = new DbHelper(context);
            try {
                SQLiteDatabase db = dh.getWritableDatabase();
                // id is a Long, so the clause holds only digits, for example "_id = 12"; a key
                // with no row updates nothing.
                String whereClause = COLUMN_ID + " = " + this.id;
                db.update(TABLE_NAME, this.createContentValues(), whereClause, null);
            } finally {
                dh.close();
            }
        }
    }

    public void deleteDeviceName( Context context) {
        // Without an id, nothing is deleted.
        if(this.id != null) {
            DbHelper dh = new DbHelper(context);
            try {
                SQLiteDatabase db = dh.getWritableDatabase();
                String whereClause = COLUMN_ID + " = " + this.id;
                db.delete(TABLE_NAME,  whereClause, null);
            } finally {
                dh.close();
            }
        }
    }

    public static ArrayList<DeviceName> getDeviceNames(Context context) {
        DbHelper dh = new DbHelper(context);
        Cursor c = null;
        try {
            SQLiteDatabase db = dh.getReadableDatabase();

            // Reads all columns of every row, ordered by Nome.
            c = db.query(TABLE_NAME, null, null, null, null, null,
                    COLUMN_NOME);
            ArrayList<DeviceName> ret = new ArrayList<>();

            // An empty table gives an empty list, not null.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    DeviceName appTemp = new DeviceName();
                    // A row that throws NumberFormatException is skipped; any other exception ends
                    // the loop and propagates after the cursor and helper are closed.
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

    public static DeviceName getRowByName(Context context, String name){
        DbHelper dh = new DbHelper(context);
        Cursor c = null;
        try {
            SQLiteDatabase db = dh.getReadableDatabase();

            // The name is passed as a bound argument. When several rows share the name, the first
            // row the query returns is used.
            String whereClause = COLUMN_NOME + " = ?";
            c = db.query(TABLE_NAME, null, whereClause, new String[]{name}, null, null, COLUMN_NOME);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                DeviceName dr = new DeviceName();
                    dr.fillFromCursor(c);
                    return dr;
            }
            // No match, or any exception, yields an empty DeviceName with a null id, so
            // salvaDeviceName on it inserts a new row.
            return new DeviceName();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            dh.close();
        }
        return new DeviceName();
    }

    public long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }


    @Override
    public String getCreateString() {
        // Builds "CREATE TABLE DeviceName (_id INTEGER PRIMARY KEY, Nome TEXT,Descrizione TEXT)".
        return "CREATE TABLE" + " " + TABLE_NAME + " ("
                + COLUMN_ID + TYPE_ID + " PRIMARY KEY, "
                + COLUMN_NOME + TYPE_NOME + ","

                + COLUMN_DESCRIZIONE + TYPE_DESCRIZIONE
                + ")";
    }

    @Override
    public String getDropString() {
        // IF EXISTS makes the statement do nothing when the table is absent.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }


}
