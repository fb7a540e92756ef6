/*
 * Gives each table's create and drop SQL; DbHelper runs the create strings.
 */
package pellatia.com.earon.db;

public interface TableInterface {
	String TYPE_TEXT = " TEXT";
	String TYPE_INTEGER = " INTEGER";
	String TYPE_REAL = " REAL";
	String getCreateString();
	String getDropString();
}
