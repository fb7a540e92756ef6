/*
 * Shows a title-less dialog that fills the display. onCreate loads the fullscreen_dialog layout
 * and sets its root to half opacity, onStart stretches the window to the screen's pixel size over
 * a transparent background, and setText fills the dialog's text view.
 */
package pellatia.com.earon.rec;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellatia.com.earon.R;

public class FullScreenDialog extends Dialog {

    public Activity activity;

    public FullScreenDialog(Activity a) {
        super(a);
        this.activity = a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fullscreen_dialog);
        LinearLayout bg_dialog = (LinearLayout) findViewById(R.id.bg_dialog);
        // Alpha 0.5 applies to the container and all its children, text included.
        bg_dialog.setAlpha(0.5f);
    }

    @Override
    public void onStart() {
        super.onStart();

        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Runs in onStart, so the size is applied again each time the dialog is shown.
        getWindow().setLayout(width,height);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setText(String text){
        TextView testo = findViewById(R.id.fullScreen_dialog);
        // The view is null before onCreate has set the layout, and then the text is dropped.
        if(testo != null)
            testo.setText(text);
    }
}
