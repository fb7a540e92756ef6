package pellatia.com.earon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ModelloBarView extends LinearLayout {
    public interface OnBarSegmentClickListener {
        void cliccato(Integer indice);
    }
    private ArrayList<Integer> intervalli = new ArrayList<>();
    public ModelloBarView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setIntervalli(ArrayList<Integer> intervalli) { this.intervalli = intervalli; }
    public ArrayList<Integer> getIntervalli() { return intervalli; }
    public void addIntervallo(int secondi) { }
    public void removeIntervallo() { }
    public void setSegmentClickListener(OnBarSegmentClickListener l) { }
    public void setActive(boolean active, View parent) { }
}
