package pellatia.com.earon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pellatia.com.earon.R;

/**
 * A template drawn as a horizontal bar: one segment per interval, its width weighted by the
 * seconds, colours alternating as in Sessione.getLineColor.
 */
public class ModelloBarView extends LinearLayout {
    public interface OnBarSegmentClickListener {
        void cliccato(Integer indice);
    }

    private ArrayList<Integer> intervalli = new ArrayList<>();
    private OnBarSegmentClickListener listener;
    private boolean active;
    // The row holding an inactive bar; taps on the segments go to it.
    private View parent;

    public ModelloBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    // Keeps the very list, so callers may change it in place and set it again to redraw.
    public void setIntervalli(ArrayList<Integer> intervalli) {
        this.intervalli = intervalli;
        disegna();
    }

    public ArrayList<Integer> getIntervalli() {
        return intervalli;
    }

    public void addIntervallo(int secondi) {
        intervalli.add(secondi);
        disegna();
    }

    public void removeIntervallo() {
        intervalli.remove(intervalli.size() - 1);
        disegna();
    }

    public void setSegmentClickListener(OnBarSegmentClickListener l) {
        listener = l;
    }

    public void setActive(boolean active, View parent) {
        this.active = active;
        this.parent = parent;
    }

    private void disegna() {
        removeAllViews();
        for (int i = 0; i < intervalli.size(); i++) {
            final int indice = i;
            View segmento = new View(getContext());
            // Even indexes are breathing steps, odd ones pauses.
            segmento.setBackgroundColor(getResources().getColor(i % 2 == 0 ? R.color.soffiocolor : R.color.pausecolor));
            segmento.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (active) {
                        listener.cliccato(indice);
                    } else {
                        parent.performClick();
                    }
                }
            });
            segmento.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return !active && parent.performLongClick();
                }
            });
            addView(segmento, new LayoutParams(0, LayoutParams.MATCH_PARENT, intervalli.get(i)));
        }
    }
}
