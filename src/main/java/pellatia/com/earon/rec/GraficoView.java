package pellatia.com.earon.rec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a session's pressure as a line over time, each piece coloured by its step.
 */
public class GraficoView extends View {

    private Sessione sessione;

    public GraficoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSessione(Sessione sessione) {
        this.sessione = sessione;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sessione == null) {
            return;
        }
        ArrayList<Misura> dati = sessione.getData();
        if (dati.size() < 2) {
            return;
        }
        // Time spans the width up to the template's end or the last measure; pressure spans the
        // height between the lowest and the highest measure.
        float tempo = Math.max(sessione.getTempoTotale(), dati.get(dati.size() - 1).getTimestamp());
        float min = dati.get(0).getPressione();
        float max = min;
        for (Misura m : dati) {
            min = Math.min(min, m.getPressione());
            max = Math.max(max, m.getPressione());
        }
        float range = max > min ? max - min : 1;
        float w = getWidth();
        float h = getHeight();
        for (int i = 1; i < dati.size(); i++) {
            Misura a = dati.get(i - 1);
            Misura b = dati.get(i);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(4);
            paint.setColor(sessione.getLineColor(a.getTimestamp()));
            canvas.drawLine(w * a.getTimestamp() / tempo, h - h * (a.getPressione() - min) / range,
                    w * b.getTimestamp() / tempo, h - h * (b.getPressione() - min) / range, paint);
        }
    }
}
