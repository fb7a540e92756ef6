/*
 * Models one recorded session (start and end times, a template name, a mode, optional pressure
 * limits and threshold, a device name, a description, the Misura readings and a list of step
 * lengths in seconds) and stores it as one row of the Sessioni SQLite table. Writing goes through
 * createContentValues, which flattens steps and readings into underscore-joined strings and dates
 * into yyyyMMddHHmmss text; fillFromCursor reverses each conversion when reading. The static
 * getSessioni, getSessione and deleteSessione and the two instance save methods each open their
 * own DbHelper and close it in a finally block. The step list also drives timing: elapsed
 * milliseconds map to a step index, even and odd steps get different line colours, and consecutive
 * pairs of steps count as rounds.
 */
package pellatia.com.earon.rec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pellatia.com.earon.R;
import pellatia.com.earon.db.DbHelper;
import pellatia.com.earon.db.TableInterface;

public class Sessione implements TableInterface {
    /**
     * Fourteen digits from year down to second; because fields run from largest to smallest,
     * sorting the stored text sorts by time, which the ORDER BY in getSessioni relies on.
     */
    private static final String DB_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String TABLE_NAME = "Sessioni";
    public static final String COLUMN_ID_SESSIONE = "_id";
    public static final String TYPE_ID_SESSIONE = " INTEGER";
    public static final String COLUMN_DATA = "D_sessione";
    public static final String TYPE_DATA = " TEXT";
    public static final String COLUMN_MODELLO = "Modello";
    public static final String TYPE_MODELLO = " TEXT";
    public static final String COLUMN_INTERVALLI = "Intervalli";
    public static final String TYPE_INTERVALLI = " TEXT";
    public static final String COLUMN_PROFILO = "Profilo";
    public static final String TYPE_PROFILO = " TEXT";
    public static final String COLUMN_LIMINF = "Liminf";
    public static final String TYPE_LIMINF = " REAL";
    public static final String COLUMN_LIMSUP = "Limsup";
    public static final String TYPE_LIMSUP = " REAL";
    public static final String COLUMN_SOGLIA = "Soglia";
    public static final String TYPE_SOGLIA = " REAL";
    public static final String COLUMN_MISURAZIONI = "Misurazioni";
    public static final String TYPE_MISURAZIONI = " TEXT";
    public static final String COLUMN_DATA_FINE = "D_sessione_fine";
    public static final String TYPE_DATA_FINE = " TEXT";
    public static final String COLUMN_DEVICE_NAME = "Device_name";
    public static final String TYPE_DEVICE_NAME = " TEXT";
    public static final String COLUMN_DESCRIZIONE_SESSIONE = "Descrizione";
    public static final String TYPE_DESCRIZIONE_SESSIONE = " TEXT";
    public static final String COLUMN_IS_IMPORTED = "Importato";
    public static final String TYPE_IS_IMPORTED = " INTEGER";
    /**
     * Date forms of start and end, the ones written to and read from the database; startDate and
     * stopDate hold the same instants in seconds, and only the double setters update both forms.
     */
    transient Date dInizioSessione;
    /**
     * Row key, set only by fillFromCursor; salvaSessione does not update it, so
     * salvaDescrizioneSessione needs a session loaded from the table.
     */
    private transient long id;
    transient Date dFineSessione;
    transient Boolean isImported;
    double startDate;
    double stopDate;
    String templateName;
    String mode;
    /**
     * Each may be null; fillFromCursor keeps an SQL NULL as null and createContentValues writes
     * null back.
     */
    Float minPressure;
    Float maxPressure;
    Float compPressure;
    String descr;
    String peripheralName;
    /**
     * Readings in the order added; getData, addMisura and the two string conversions all hold the
     * instance lock while using it.
     */
    ArrayList<Misura> data = new ArrayList<>();
    /**
     * Step lengths in seconds; getLineColor colours even indexes one way and odd ones the other,
     * and two consecutive steps make one round.
     */
    ArrayList<Integer> steps = new ArrayList<>();
    transient Context context;

    public Sessione(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return dateToString(dInizioSessione);
    }

    public double getStartDate() {
        return startDate;
    }

    public void setStartDate(double startDate) {
        // The cast applies before the multiplication, so fractions of a second are dropped: 12.7
        // gives a Date at 12000 ms.
        this.dInizioSessione = new Date((long) startDate * 1000);
        this.startDate = startDate;
    }

    public void setStartDate(Date d) {
        // Only the seconds value changes; dInizioSessione, which is what gets saved, keeps its old
        // value. 1500 ms gives 1.5.
        startDate = d.getTime() / 1000.0;
    }

    public double getStopDate() {
        return stopDate;
    }

    public void setStopDate(double endDate) {
        this.dFineSessione = new Date((long) endDate * 1000);
        stopDate = endDate;
    }

    public void setStopDate(Date d) {
        stopDate = d.getTime() / 1000.0;
    }

    public Date getDInizioSessione() {
        return dInizioSessione;
    }

    public void setDInizioSessione(Date d) {
        dInizioSessione = d;
    }

    public Date getDFineSessione() {
        return dFineSessione;
    }

    public void setDFineSessione(Date d) {
        dFineSessione = d;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getPeripheralName() {
        return peripheralName;
    }

    public void setPeripheralName(String peripheralName) {
        this.peripheralName = peripheralName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String modello) {
        this.templateName = modello;
    }

    public Boolean getImported() {
        // Null reads as false, so createContentValues writes 0 for a session never marked.
        return isImported == null ? false : isImported;
    }

    public void setImported(Boolean aImported) {
        isImported = aImported;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<Integer> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<Integer> steps) {
        this.steps = steps;
    }

    public Float getCompPressure() {
        return compPressure;
    }

    public void setCompPressure(Float compPressure) {
        this.compPressure = compPressure;
    }

    public Float getMaxPressure() {
        return maxPressure;
    }

    public void setMaxPressure(Float maxPressure) {
        this.maxPressure = maxPressure;
    }

    public Float getMinPressure() {
        return minPressure;
    }

    public void setMinPressure(Float minPressure) {
        this.minPressure = minPressure;
    }

    public synchronized ArrayList<Misura> getData() {
        // Returns the live list itself, so later calls to addMisura are visible through the
        // returned reference.
        return data;
    }

    public synchronized void addMisura(Misura m) {
        data.add(m);
    }

    public int getLineColor(long millis) {
        // An even step index picks soffiocolor and an odd one pausecolor; context must be non-null
        // here.
        int m = getIntervalloCorrente(millis) % 2;
        return context.getResources().getColor(m == 0 ? R.color.soffiocolor : R.color.pausecolor);
    }

    // Index of the step containing the elapsed time; step lengths are in seconds.
    public int getIntervalloCorrente(long millis) {
        // With steps [30, 10, 30] and 35000 ms, secs is 35; the running sum reaches 40 at index 1,
        // so 1 is returned. Past the total time, or with no steps, offset stays 0.
        long secs = millis / 1000;
        int offset = 0;
        int sum = 0;
        for (int i = 0; i < steps.size(); i++) {
            sum += steps.get(i);
            if (secs < sum) {
                offset = i;
                break;
            }
        }
        return offset;
    }

    public long getTempoTotale() {
        // Steps [30, 10, 30] give 70000 ms.
        long tempo = 0;
        for (Integer step : steps)
            tempo += step * 1000;
        return tempo;
    }

    public int getNGiriTrascorsi(long millis) {
        // Rounds count from 1: step indexes 0 and 1 give round 1, index 2 gives round 2.
        return (getIntervalloCorrente(millis) / 2) + 1;
    }

    public int getNGiriTotali() {
        // Rounds up, so an unpaired last step is a round of its own: 3 steps give 2, 4 give 2,
        // none gives 0.
        return steps.size() % 2 == 0 ? steps.size() / 2 : (steps.size() / 2) + 1;
    }

    public ContentValues createContentValuesDescrizione() {
        // Holds only the description, so the update in salvaDescrizioneSessione leaves every other
        // column as it was.
        ContentValues values = new ContentValues();
        values.put(Sessione.COLUMN_DESCRIZIONE_SESSIONE, this.descr);
        return values;
    }

    public ContentValues createContentValues() {
        // _id is left out so SQLite assigns it; null dates become empty strings and the imported
        // flag becomes 1 or 0.
        ContentValues values = new ContentValues();
        values.put(Sessione.COLUMN_DATA, dateToString(this.dInizioSessione));
        values.put(Sessione.COLUMN_MODELLO, this.templateName);
        values.put(Sessione.COLUMN_INTERVALLI, intervalliToString());
        values.put(Sessione.COLUMN_PROFILO, this.mode);
        values.put(Sessione.COLUMN_LIMINF, this.minPressure);
        values.put(Sessione.COLUMN_LIMSUP, this.maxPressure);
        values.put(Sessione.COLUMN_SOGLIA, this.compPressure);
        values.put(Sessione.COLUMN_MISURAZIONI, misurazioniToString());
        values.put(Sessione.COLUMN_DATA_FINE, dateToString(this.dFineSessione));
        values.put(Sessione.COLUMN_DEVICE_NAME, this.peripheralName);
        values.put(Sessione.COLUMN_DESCRIZIONE_SESSIONE, this.descr);
        values.put(Sessione.COLUMN_IS_IMPORTED, getImported() ? 1 : 0);
        return values;
    }

    public void fillFromCursor(Cursor cursor) {
        // Expects a cursor already positioned on a row; getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is absent.
        this.id = cursor.getInt(cursor.getColumnIndexOrThrow(Sessione.COLUMN_ID_SESSIONE));
        this.dInizioSessione = stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_DATA)));
        this.templateName = cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_MODELLO));
        // A null column throws NullPointerException and a non-numeric one NumberFormatException;
        // getSessioni skips such rows. An empty one, as intervalliToString writes for no steps, gives
        // no steps.
        stringToIntervalli(cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_INTERVALLI)));
        this.mode = cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_PROFILO));
        // The isNull check keeps an SQL NULL limit as null instead of taking a number from
        // getFloat.
        this.minPressure = !cursor.isNull(cursor.getColumnIndexOrThrow(Sessione.COLUMN_LIMINF)) ? cursor.getFloat(cursor.getColumnIndexOrThrow(Sessione.COLUMN_LIMINF)) : null;
        this.maxPressure = !cursor.isNull(cursor.getColumnIndexOrThrow(Sessione.COLUMN_LIMSUP)) ? cursor.getFloat(cursor.getColumnIndexOrThrow(Sessione.COLUMN_LIMSUP)) : null;
        this.compPressure = !cursor.isNull(cursor.getColumnIndexOrThrow(Sessione.COLUMN_SOGLIA)) ? cursor.getFloat(cursor.getColumnIndexOrThrow(Sessione.COLUMN_SOGLIA)) : null;
        // Appends to the current data list rather than replacing it; getSessioni and getSessione
        // call this on fresh objects.
        stringToMisurazioni(cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_MISURAZIONI)));
        // An empty string, as dateToString writes for a null date, fails to parse and comes back
        // as null.
        this.dFineSessione = stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_DATA_FINE)));
        this.peripheralName = cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_DEVICE_NAME));
        this.descr = cursor.getString(cursor.getColumnIndexOrThrow(Sessione.COLUMN_DESCRIZIONE_SESSIONE));
        // Any stored value other than 1 reads as false.
        this.isImported = cursor.getInt(cursor.getColumnIndexOrThrow(Sessione.COLUMN_IS_IMPORTED)) == 1;
    }

    public void salvaSessione() {
        // A new helper per call, closed in finally even when the insert throws.
        DbHelper dbHelper = new DbHelper(context);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insertOrThrow raises SQLException instead of returning -1; the new row id is
            // discarded, not stored in this.id.
            db.insertOrThrow(TABLE_NAME, null, createContentValues());
        } finally {
            dbHelper.close();
        }
    }

    public void salvaDescrizioneSessione() {
        DbHelper dbHelper = new DbHelper(context);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Updates the row whose _id equals this.id, passed as a bound argument.
            db.update(TABLE_NAME, createContentValuesDescrizione(), COLUMN_ID_SESSIONE + "= ? ", new String[]{String.valueOf(id)});
        } finally {
            dbHelper.close();
        }
    }

    public static void deleteSessione(Context context, Long id) {
        DbHelper dbHelper = new DbHelper(context);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The id is concatenated into the WHERE clause; a null id throws NullPointerException
            // on unboxing before any delete runs.
            String idSession = COLUMN_ID_SESSIONE + " = " + Long.toString(id);
            db.delete(Sessione.TABLE_NAME, idSession, null);
        } finally {
            dbHelper.close();
        }
    }

    public static ArrayList<Sessione> getSessioni(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Null columns selects all. Importato ascending puts non-imported rows (0) first;
            // within each group the newest start date comes first, since the date text sorts by
            // time.
            cursor = db.query(Sessione.TABLE_NAME, null, null, null, null, null, COLUMN_IS_IMPORTED + ", " + COLUMN_DATA + " DESC");
            ArrayList<Sessione> sessioni = null;
            // With no rows the method returns null, not an empty list, so callers must check for
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                sessioni = new ArrayList<Sessione>();
                while (cursor.moveToNext()) {
                    Sessione sessione = new Sessione(context);
                    try {
                        sessione.fillFromCursor(cursor);
                        sessioni.add(sessione);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sessioni;
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    private String intervalliToString() {
        return intervalliToString(this.steps);
    }

    public static String intervalliToString(ArrayList<Integer> steps) {
        // [30, 10, 30] becomes "30_10_30"; an empty list becomes an empty string.
        String str = "";
        for (Integer step : steps) {
            str += (str.length() == 0 ? "" : "_") + Integer.toString(step);
        }
        return str;
    }

    private void stringToIntervalli(String str) {
        this.steps = staticStringToIntervalli(str);
    }

    public static ArrayList<Integer> staticStringToIntervalli(String str) {
        ArrayList<Integer> steps = new ArrayList<>();
        // Empty pieces are skipped, so "" gives an empty list and "30__10" gives [30, 10]; a
        // non-numeric piece throws NumberFormatException.
        String[] strArray = str.split("_");
        for (String intervallo : strArray) {
            if (!"".equals(intervallo))
                steps.add(Integer.parseInt(intervallo));
        }
        return steps;
    }

    private synchronized String misurazioniToString() {
        String str = "";
        for (Misura dato : this.data) {
            // Joins with the same separator that stringToMisurazioni splits on, so each
            // creaStringa piece reads back as one Misura.
            str += (str.length() == 0 ? "" : "_") + dato.creaStringa();
        }
        return str;
    }

    private synchronized void stringToMisurazioni(String str) {
        // Every piece, empty ones included, becomes a new Misura filled by parsaStringa and
        // appended to data.
        String[] strArray = str.split("_");
        for (String dato : strArray) {
            Misura d = new Misura();
            d.parsaStringa(dato);
            this.data.add(d);
        }
    }

    private String dateToString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter each call, using the default locale and time zone; stringToDate parses
        // with the same pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DB_DATE_FORMAT);
        return simpleDateFormat.format(date);
    }

    private Date stringToDate(String stringDate) {
        if (stringDate == null) {
            return null;
        }
        DateFormat df = new SimpleDateFormat(DB_DATE_FORMAT);
        Date date = null;
        try {
            date = df.parse(stringDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public static Sessione getSessione(AppCompatActivity context, Long id) {
        DbHelper dbHelper = new DbHelper(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // A null id throws NullPointerException on unboxing.
            String idSession = COLUMN_ID_SESSIONE + " = " + Long.toString(id);
            cursor = db.query(Sessione.TABLE_NAME, null, idSession, null, null, null, COLUMN_DATA);
            if (cursor != null && cursor.getCount() > 0) {
                // _id is the primary key, so at most one row matches and the ORDER BY has nothing
                // to choose between.
                cursor.moveToFirst();
                Sessione sessione = new Sessione(context);
                // Unlike getSessioni, a malformed row makes this throw rather than be skipped.
                sessione.fillFromCursor(cursor);
                return sessione;
            }

            // No matching row gives null.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    public long getId() {
        return id;
    }

    public void setContext(Context context) {
        // context is transient, and getLineColor, salvaSessione and salvaDescrizioneSessione need
        // it, so a Sessione whose context is null must get one here first.
        this.context = context;
    }

    @Override
    public String getCreateString() {
        // An INTEGER PRIMARY KEY column aliases the rowid, which is how inserts without _id get a
        // key; Importato defaults to 0 for rows inserted without it.
        return "CREATE TABLE " + Sessione.TABLE_NAME + " (" + Sessione.COLUMN_ID_SESSIONE + " " + Sessione.TYPE_ID_SESSIONE + " PRIMARY KEY, " +
                Sessione.COLUMN_DATA + " " + Sessione.TYPE_DATA + "," +
                Sessione.COLUMN_MODELLO + " " + Sessione.TYPE_MODELLO + "," +
                Sessione.COLUMN_INTERVALLI + " " + Sessione.TYPE_INTERVALLI + "," +
                Sessione.COLUMN_PROFILO + " " + Sessione.TYPE_PROFILO + "," +

                Sessione.COLUMN_LIMINF + " " + Sessione.TYPE_LIMINF + "," +
                Sessione.COLUMN_LIMSUP + " " + Sessione.TYPE_LIMSUP + "," +
                Sessione.COLUMN_SOGLIA + " " + Sessione.TYPE_SOGLIA + "," +

                Sessione.COLUMN_MISURAZIONI + " " + Sessione.TYPE_MISURAZIONI + "," +
                Sessione.COLUMN_DATA_FINE + " " + Sessione.TYPE_DATA_FINE + "," +
                Sessione.COLUMN_DEVICE_NAME + " " + Sessione.TYPE_DEVICE_NAME + "," +
                Sessione.COLUMN_DESCRIZIONE_SESSIONE + " " + Sessione.TYPE_DESCRIZIONE_SESSIONE + "," +
                Sessione.COLUMN_IS_IMPORTED + " " + Sessione.TYPE_IS_IMPORTED + " DEFAULT 0" +
                ")";
    }

    @Override
    public String getDropString() {
        // IF EXISTS keeps the statement from failing when the table is absent.
        return "DROP TABLE IF EXISTS " + Sessione.TABLE_NAME;
    }
}
