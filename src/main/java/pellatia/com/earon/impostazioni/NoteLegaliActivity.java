/*
 * Shows the legal notes as a zoomable image chosen by the device language, and on first launch
 * requires the user to accept them. onCreate reads the "firstTime" flag from prefs. While the flag
 * is true, the accept button shows, there is no up arrow and back is ignored, so acceptBtnClicked
 * is the only way out; it clears the flag and finishes. After that the screen opens as a plain
 * viewer with up navigation and normal back.
 */
package pellatia.com.earon.impostazioni;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import pellatia.com.earon.R;
import pellatia.com.earon.bluetooth.BluetoothActivity;
import pellatia.com.touchviewlibrary.TouchImageView;

public class NoteLegaliActivity extends AppCompatActivity {

    private boolean primaVolta = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        primaVolta = prefs.getBoolean("firstTime",true);

        setContentView(R.layout.activity_note_legali);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.activity_note_title);

        Button btn = (Button) findViewById(R.id.button_accept);
        if(primaVolta){
            btn.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TouchImageView mImageView = (TouchImageView) findViewById(R.id.pdf_view);

        String lang = Locale.getDefault().getLanguage();

        int resID = R.drawable.note_legali_en;//default

        // Italian and Chinese have their own drawables; every other language, English included,
        // falls back to note_legali_en.
        switch (lang){
            case "it":
                resID = R.drawable.note_legali;
                break;
            case "en":
                resID = R.drawable.note_legali_en;
                break;
            case "zh":
                resID = R.drawable.note_legali_zh;
                break;
            default:
                resID = R.drawable.note_legali_en;
        }



        Bitmap bitmap =
                BitmapFactory.decodeResource(getResources(), resID);
        float imageWidth = bitmap.getWidth();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // imageWidth is a float, so this is float division. Example: a 1080-pixel screen and a
        // 2160-pixel image give 0.5, which makes the page exactly fill the width.
        float scaleVal = screenWidth / imageWidth; //fit the image to the screen width
        mImageView.setBitmap(bitmap, scaleVal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The status bar colour is set only from Lollipop on, and any exception it throws is
            // printed while the screen still opens.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothActivity.changeColorStatusBar(this,R.color.colorPrimary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Until the notes are accepted, back is swallowed so the screen cannot be left without
        // accepting.
        if(!primaVolta)
        super.onBackPressed();
    }

    public void acceptBtnClicked(View view) {
        SharedPreferences prefs = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        // commit writes the flag before finish, so the next launch reads false and skips the
        // accept step.
        prefs.edit().putBoolean("firstTime",false).commit();
        finish();
    }
}
