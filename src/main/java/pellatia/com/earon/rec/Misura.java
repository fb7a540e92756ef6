/*
 * Holds one reading of pressure, raw pressure, temperature and timestamp, and converts it to and
 * from a caret-separated line. creaStringa writes the four values in that order and parsaStringa
 * reads them back by position, so both must keep the same field order.
 */
package pellatia.com.earon.rec;

public class Misura {
    private float pressure;
    private float rawPressure;
    private float temperature;
    private long timestamp;

    public float getPressione() {
        return pressure;
    }

    public void setPressure(float pressione) {
        this.pressure = pressione;
    }

    public float getRawPressure() {
        return rawPressure;
    }

    public void setRawPressure(float rawPressure) {
        this.rawPressure = rawPressure;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Example: pressure 1013.25, raw 1013.5, temperature 21.0 and timestamp 1000 give
     * "1013.25^1013.5^21.0^1000".
     */
    public String creaStringa()
    {
        String str = "";

        str += Float.toString(pressure) + "^";
        str += Float.toString(rawPressure) + "^";
        str += Float.toString(temperature) + "^";
        str += Long.toString(timestamp);

        return str;
    }

    public void parsaStringa(String stringa)
    {
        // The caret is escaped because split takes a regular expression. Trailing empty fields are
        // dropped, so "1^2^3^" yields three fields and changes nothing, and fields past the fourth
        // are ignored.
        String[] datiArray = stringa.split("\\^");
        // With fewer than four fields nothing changes. An empty field leaves its value unchanged,
        // and a non-numeric field throws NumberFormatException. The timestamp is read as a double,
        // which keeps every millisecond.
        if (datiArray.length >= 4)
        {
            if (!"".equals(datiArray[0]))
                pressure = Float.parseFloat(datiArray[0]);

            if (!"".equals(datiArray[1]))
                rawPressure = Float.parseFloat(datiArray[1]);

            if (!"".equals(datiArray[2]))
                temperature = Float.parseFloat(datiArray[2]);

            if (!"".equals(datiArray[3]))
                timestamp = (long) Double.parseDouble(datiArray[3]);
        }
    }
}
