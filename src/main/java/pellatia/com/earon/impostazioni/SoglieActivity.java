/*
 * Edits three threshold strings, "soglia", "limsup" and "liminf", which are kept in the
 * "com.example.app" shared preferences and summarised by FragmentImpostazioni. onResume loads the
 * stored values into the fields, and onPause writes whatever the fields hold back, so leaving the
 * screen by any route keeps the edits. Text is stored as typed, and an emptied field stores an
 * empty string, which the settings summary treats as unset.
 */
package pellatia.com.earon.impostazioni;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import pellatia.com.earon.R;

public class SoglieActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soglie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_soglie_title);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving in onPause rather than on a button means back, up and task switches all keep the
        // current edits.
        EditText et = (EditText) findViewById(R.id.soglia_et);
        EditText limSupEt = (EditText) findViewById(R.id.limsup_et);
        EditText limInfEt = (EditText) findViewById(R.id.liminf_et);

        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("soglia",et.getText().toString());
        editor.putString("limsup",limSupEt.getText().toString());
        editor.putString("liminf",limInfEt.getText().toString());

        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText et = (EditText) findViewById(R.id.soglia_et);
        EditText limSupEt = (EditText) findViewById(R.id.limsup_et);
        EditText limInfEt = (EditText) findViewById(R.id.liminf_et);
        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);

        // The empty defaults leave the fields blank when nothing has been saved yet.
        et.setText(prefs.getString("soglia", ""));
        limSupEt.setText(prefs.getString("limsup", ""));
        limInfEt.setText(prefs.getString("liminf", ""));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeColorStatusBar(R.color.colorPrimary);
        }
    }

    /**
     * Turns off the translucent status flag and lets the window draw the system bar background,
     * which setStatusBarColor needs to take effect. That call needs API 21, hence the caller's
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void changeColorStatusBar(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,color));
    }
}
