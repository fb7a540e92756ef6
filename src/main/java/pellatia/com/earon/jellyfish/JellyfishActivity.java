/*
 * Runs a pressure-driven game. A GameView surface draws the jellyfish, and an overlay layout
 * inflated on top holds the labels, the dying-jellyfish image and fish ImageViews that swim across
 * the screen. Readings from the Bluetooth base class reach pressioneChanged, which turns each
 * reading into a jellyfish acceleration and refreshes time, pressure and score on every eighth
 * reading. Fish start moving once connectedToDevice runs, and each finished swim removes its fish
 * and spawns replacements according to the fish-number toggle. Static fields let the static die
 * and fish helpers reach the UI, so onCreate must set them first.
 */
package pellatia.com.earon.jellyfish;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import pellatia.com.earon.MainActivity;
import pellatia.com.earon.R;
import pellatia.com.earon.bluetooth.BluetoothActivity;

public class JellyfishActivity extends BluetoothActivity {
    /**
     * Grows by updateScore on each label refresh and is reset to zero in onResume. setFinalScore
     * stores it only when it beats the saved best.
     */
    private int score;
    private BluetoothDevice device;
    /**
     * Set by the Bluetooth callbacks. When it is already true, onResume calls connectedToDevice
     * again so the new fish starts moving.
     */
    private boolean deviceConnected = false;
    private GameView gameView;
    /**
     * Activity instance used by the static helpers; it is assigned at the end of onCreate.
     */
    private static JellyfishActivity jellyfishActivity;
    private TextView tempoJellyTv, pressioneJellyTv, punteggioJellyTv,maxPunteggioJellyTv;
    private static Handler UIHandler;
    private static float fishRatio;
    /**
     * Shared stop flag. onPause sets it, and onCreate and onResume clear it. While it is set, fish
     * callbacks and pressure readings return early.
     */
    public static boolean gameOver;
    private static LayoutInflater inflater;
    private static RelativeLayout secondLayout;
    /**
     * Counts pressure readings since onResume. Labels refresh when counter % 8 == 1, that is on
     * readings 1, 9, 17 and so on.
     */
    private int counter;
    /**
     * Holds the largest absolute gap between a reading and SOGLIA_COMPENSAZIONE in the current
     * window of readings; it is reset to 0 after each label refresh.
     */
    private double minDelta;
    /**
     * Read once in onCreate and handed to the game view with every reading.
     */
    private double interval;

    public static ImageView jellyDiedIv;
    /**
     * Its tag, the oneFish or twoFish string, selects the respawn mode that animateFish reads.
     */
    private static Button fishNumberButton;

    /**
     * Counts label refreshes, one per eight readings, and is shown with an "s" suffix.
     */
    private static int seconds;
    /**
     * Loaded from preferences in onResume. deviceFound connects only to a device with this
     * address.
     */
    private String savedDeviceAddress;
    private LruCache<String, Bitmap> mMemoryCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The game counts as disconnected until connectedToDevice sets this flag again.
        JellyConstants.DEVICE_CONNECTED = false;
        gameOver= false;
        // Lets background callbacks and the static helpers post work to the main thread.
        UIHandler = new Handler(Looper.getMainLooper());
        BitmapDrawable d = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.pesciolinoscelto_1);

        // A 400×160 bitmap gives 2.5, and createNewFish divides each fish width by this value to get
        // its height.
        fishRatio = (float) d.getBitmap().getWidth() / d.getBitmap().getHeight();

        // The screen size must be stored here before setgPixel is given the height.
        int[] screenDimensions = getScreenDimensions();
        JellyConstants.SCREEN_HEIGHT = screenDimensions[1];
        JellyConstants.SCREEN_WIDTH = screenDimensions[0];

        JellyConstants.setgPixel(JellyConstants.SCREEN_HEIGHT);//e' meglio solo una volta

        interval = JellyConstants.getInterval();

        // Full-screen container for the surface view, with clipping turned off so children may
        // draw past its bounds.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setClipChildren(false);
        relativeLayout.setClipToPadding(false);

        relativeLayout.setBackgroundColor(Color.TRANSPARENT);

        gameView = new GameView(this, mMemoryCache);
        gameView.setId(R.id.gameId);
        relativeLayout.addView(gameView);
        this.setContentView(relativeLayout);

        inflater = getLayoutInflater();

        // Added to the window after the surface view, so its labels and fish draw above the game.
        // secondLayout comes from this layout.
        View view =  inflater.inflate(R.layout.relative_fish_layout, null);
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().addContentView(view, params2);

        secondLayout = findViewById(R.id.secondLayout);

        tempoJellyTv = secondLayout.findViewById(R.id.tempo_jelly);

        pressioneJellyTv = secondLayout.findViewById(R.id.pressione_jelly);
        punteggioJellyTv = secondLayout.findViewById(R.id.punteggio_jelly);
        maxPunteggioJellyTv = secondLayout.findViewById(R.id.max_punteggio_jelly);
        fishNumberButton = secondLayout.findViewById(R.id.fish_number_btn);
        jellyDiedIv = findViewById(R.id.jelly_died);
        // Assigned last, so die and connectedToDevice only see a fully initialised activity.
        jellyfishActivity = this;
    }

    /**
     * Returns {width, height} in pixels without the system bars. From API 30 on, the system-bar
     * insets are taken off the window bounds: bounds of 1080×2400 with 80 px at the top and 48 px
     * at the bottom give {1080, 2272}. Older versions take the display metrics and subtract only
     * the status bar, whose height is looked up by resource name and counts as 0 when it is not
     * found.
     */
    public int[] getScreenDimensions() {
        int [] scr = new int[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            scr[0] = windowMetrics.getBounds().width() - insets.left - insets.right;
            scr[1] = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        }else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            scr[0] = displayMetrics.widthPixels;
            scr[1] = displayMetrics.heightPixels - statusBarHeight;
        }

        return scr;
    }

    /**
     * Capacity and entry sizes are both in kilobytes. A 256 MB heap gives maxMemory = 262144 KB,
     * so the cache holds up to 32768 KB of bitmaps.
     */
    private void initializeCacheMemory(){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        mMemoryCache.evictAll();//pulizia dell'intera cache, poi vedo quando metterla
    }

    /**
     * Posted to the main thread. It lays the dying image over the jellyfish at jellyfish size,
     * then runs a spin, an upward fling and a sideways drift. When the upward fling settles, a 600
     * ms accelerating drop moves the image right from 10% to 30% of its width and down by its own
     * height. When the drop ends, the image is hidden and the activity finishes.
     */
    public static void die(GameView gameView) {
        Runnable r = new Runnable() {
            final TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.1f,Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
            final JellyfishActivity jellyActivity = jellyfishActivity;

            @Override
            public void run() {
                Jellyfish j = gameView.getJellyfish();
                jellyDiedIv.setX(j.getX());
                jellyDiedIv.setY(j.getY());
                ViewGroup.LayoutParams params = jellyDiedIv.getLayoutParams();
                params.width = JellyConstants.JELLY_WIDTH;
                params.height = JellyConstants.JELLY_HEIGHT;
                jellyDiedIv.setLayoutParams(params);
                jellyDiedIv.setVisibility(View.VISIBLE);

                // The image's background must be an AnimationDrawable set in the layout, or this
                // cast fails.
                AnimationDrawable dead = (AnimationDrawable) jellyDiedIv.getBackground();
                dead.start();
                AccelerateInterpolator ai = new AccelerateInterpolator();

                ta.setDuration(600);
                ta.setInterpolator(ai);
                ta.setFillAfter(true);
                ta.setFillEnabled(true);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        jellyDiedIv.setVisibility(View.INVISIBLE);
                        jellyActivity.finish();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

               FlingAnimation r =  new FlingAnimation(jellyDiedIv, DynamicAnimation.ROTATION)
                        .setStartVelocity(2000)
                        .setFriction(0.1f);
                r.start();


                // The drop is chained to the end of this fling, so the activity finishes only
                // after the jump and the drop have both completed.
                new FlingAnimation(jellyDiedIv, DynamicAnimation.TRANSLATION_Y)
                    .setStartVelocity(-1000)
                    .setFriction(0.8f)
                    .addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                                        @Override
                                        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                            jellyDiedIv.startAnimation(ta);

                                        }
                                    }).start();

                FlingAnimation fling = new FlingAnimation(jellyDiedIv, DynamicAnimation.TRANSLATION_X)
                        .setStartVelocity(300)
                        .setFriction(0.2f);
                fling.start();



            }
        };

        UIHandler.post(r);
    }




    /**
     * Counts the overlay ImageViews tagged fish_sx or fish_dx, the tags that createNewFish sets.
     */
    private static int getNumberPresentFish() {
        int cont = 0;
        int count = secondLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = secondLayout.getChildAt(i);
            if (v instanceof ImageView) {
                if (v.getTag() == "fish_sx" || v.getTag() == "fish_dx")
                    cont++;
            }
        }
        return cont;
    }

    /**
     * Collects the screen rectangle of every overlay ImageView except the dying image, including
     * any fish. getGlobalVisibleRect gives global coordinates and covers only the visible part of
     * each view.
     */
    public static ArrayList<Rect> getRectFromView() {
        ArrayList<Rect> rects = new ArrayList<>();
        int count = secondLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = secondLayout.getChildAt(i);
            if (v instanceof ImageView) {
                if (v.getId() != R.id.jelly_died) {
                    Rect r = new Rect();
                    v.getGlobalVisibleRect(r);
                    rects.add(r);
                }
            }
        }

        return rects;
    }

    public static void animateFish(Context context, ImageView fish) {
        if (gameOver) {
            return;
        }

        // A left fish starts at x = -size and moves right by screen width plus its width; a right
        // fish moves left by the same amount. On a 1080-wide screen, a 270-wide left fish travels
        // 1350 px and ends at x = 1080, just off the right edge.
        int translateInit = fish.getTag() == "fish_sx" ? JellyConstants.SCREEN_WIDTH + fish.getLayoutParams().width : (JellyConstants.SCREEN_WIDTH + fish.getLayoutParams().width) * -1;
        // The swim takes a random 6–15 s, so fish cross the screen at different speeds.
        long speedFish = getRandomLong(6000, 15000);
        // The swim starts after a random 100–2000 ms pause, as a start delay, so the main thread
        // is not held up.
        fish.animate().translationX(translateInit).setStartDelay(getRandomLong(100, 2000)).setDuration(speedFish).withEndAction(new Runnable() {
            // Anonymous classes cannot take constructor arguments, so init stores them and returns
            // this, letting the object be passed inline to withEndAction.
            ImageView fish;
            Context context;

            public Runnable init(Context context, ImageView fish) {
                this.fish = fish;
                this.context = context;
                return this;
            }

            @Override
            public void run() {

                RelativeLayout rl = (RelativeLayout)fish.getParent();
                // The removed fish's index is kept so its replacements go back into the same part
                // of the overlay's child order.
                int indexInParent = rl.indexOfChild(fish);
                rl.removeView(fish);
                fish = null;
                System.gc();
                if(gameOver){
                    return;
                }
                // One-fish mode replaces a fish only when none is left. In the other mode, an
                // empty screen first gets a fish after 400 ms, and a further fish is always
                // added one index higher, 150 ms after the one before it.
                if (context.getResources().getString(R.string.oneFish).equals(fishNumberButton.getTag())) {
                    if (getNumberPresentFish() == 0) {
                        createAndAnimateFish(indexInParent, 0);
                    }
                } else {
                    // Two-fish trace: when the last fish leaves, one new fish appears at 400+150 =
                    // 550 ms and another at 550+150 = 700 ms. When another fish is still swimming,
                    // one new fish appears after 150 ms.
                    long pausa = 0;
                    if (getNumberPresentFish() == 0) {
                        pausa = 400;
                        createAndAnimateFish(indexInParent, pausa);
                        pausa += 150;
                    }
                    indexInParent++;
                    createAndAnimateFish(indexInParent, pausa);
                }
            }

            // After the given pause and 150 ms more, posted to the main thread, an even chance of
            // either side.
            private void createAndAnimateFish(final int indexInParent, long pausa) {
                UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLeft = Math.random() < 0.5;
                        // Each new fish is animated at once, so the cycle of removal and respawn
                        // continues until gameOver stops it.
                        ImageView newFish = createNewFish(context, isLeft, indexInParent);
                        Log.i("PESCE",  "creato nuovo pesce: "+ newFish.getTag().toString().toUpperCase());
                        animateFish(context, newFish);
                    }
                }, pausa + 150);
            }
        }.init(context, fish)).start();
    }

    /**
     * The width is random from a sixth to a third of the screen width, and the height is width /
     * fishRatio. On a 1080-wide screen the width is 180–360 px, and with a ratio of 2.5 a 300-wide
     * fish is 120 px high. The y position is random but keeps the fish within the screen height.
     */
    public static ImageView createNewFish(Context context, boolean isLeft, int index) {
        ImageView fish = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//("Width","Height")
        int size = (int) getRandomLong(JellyConstants.SCREEN_WIDTH / 6, JellyConstants.SCREEN_WIDTH / 3);
        if (isLeft) {
            fish.setTag("fish_sx");
            fish.setBackgroundResource(R.drawable.pesce_riflesso_anim);
            fish.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Starts fully past the left edge, so the fish swims in from off-screen.
            fish.setX(size * -1);
        } else {
            fish.setTag("fish_dx");
            fish.setBackgroundResource(R.drawable.pesce_anim);
            fish.setX(JellyConstants.SCREEN_WIDTH);
        }

        fish.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.width = size;
        params.height = (int) (size / fishRatio);

        fish.setY((int) getRandomLong(0, JellyConstants.SCREEN_HEIGHT - params.height));
        fish.setLayoutParams(params);
        AnimationDrawable fishAnime = (AnimationDrawable) fish.getBackground();
        fishAnime.start();

        // The fish is inserted before the overlay's last child, so that child stays drawn above
        // every fish.
        secondLayout.addView(fish, (secondLayout.getChildCount() - 1));

        return fish;
    }

    /**
     * Flips the tag and icon between the two modes. The new mode applies the next time a fish
     * finishes its swim.
     */
    public void onChangeFishNumber(View v) {
        if (getString(R.string.oneFish).equals(v.getTag())) {

            v.setBackground(ContextCompat.getDrawable(this, R.drawable.pesciolinocieco));
            v.setTag(getString(R.string.twoFish));

        } else {

            v.setBackground(ContextCompat.getDrawable(this, R.drawable.pesciolinocieco1));
            v.setTag(getString(R.string.oneFish));
        }
    }

    /**
     * Runs on the UI thread. The pressure is green when delta ≤ 2 and the accent colour otherwise.
     * The score gains updateScore points, so a delta of 4 adds 18.
     */
    public void updateGameParameter(final float pressioneAggiornata, final double delta, int counter){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seconds++;//incrementiamo i secondi solo se il giocatore non ha ancora perso
                tempoJellyTv.setText(seconds + " s");
                // Prints at most two decimals, so 1013.256 is shown as 1013.26.
                DecimalFormat  df = new DecimalFormat("##.##");
                pressioneJellyTv.setText(df.format(pressioneAggiornata)+ " hPa");

                if (delta <= 2) {
                    pressioneJellyTv.setTextColor(getResources().getColor(R.color.greenbutton));
                }else{
                    pressioneJellyTv.setTextColor(getResources().getColor(R.color.colorAccent));
                }

                score = score + updateScore(delta, counter);
                punteggioJellyTv.setText(score + "");
            }
        });
    }

    /**
     * Keeps the best score. It writes only when the current score is higher, and commit writes
     * synchronously. onResume shows the stored value.
     */
    private void setFinalScore(){
        final SharedPreferences prefs = getBaseContext().getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);
        int storedPoints = prefs.getInt("score", 0);
        if (storedPoints < score){
            prefs.edit().putInt("score",score).commit();
        }
    }

    /**
     * Smaller gaps earn more points per refresh: a delta of 2.5 gives 30, and 20 gives 0. A
     * counter of 0 always gives 0.
     */
    private int updateScore(double delta, int counter) {
        if (counter == 0) {
            return 0;
        }
        if (delta <= 2) {
            return 50;
        } else if (delta <= 3) {
            return 30;
        } else if (delta <= 5) {
            return 18;
        } else if (delta <= 10) {
            return  13;
        } else if (delta <= 15) {
            return 5;
        }else{
            return 0;
        }
    }

    /**
     * Both ends are inclusive, so (100, 2000) yields 100 to 2000. max must be at least min, or
     * nextInt throws.
     */
    private static long getRandomLong(int min, int max) {
        Random random = new Random();
        return random.nextInt(max + 1 - min) + min;
    }

    @Override
    protected void onResume() {
        super.onResume();

        gameOver = false;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs = this.getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);

        savedDeviceAddress = prefs.getString("device",null);

        // An empty or "0" threshold falls back to 0.1. The same value becomes both the
        // compensation threshold and MASSA, and non-numeric text makes parseFloat throw.
        String soglia = prefs.getString("soglia", "");
        int storedPoints = prefs.getInt("score", 0);
        maxPunteggioJellyTv.setText(String.valueOf(storedPoints));
        if ("".equals(soglia) || "0".equals(soglia)) {
            soglia = "0.1";//valore fisso se l'utente non ha ancora settato la propria soglia
        }
        JellyConstants.SOGLIA_COMPENSAZIONE = Float.parseFloat(soglia);
        JellyConstants.MASSA = Float.parseFloat(soglia);
        Log.i("MASSA_JELLYFISH", String.valueOf(JellyConstants.MASSA));

        // The fish sits off-screen without moving until connectedToDevice animates it.
        createNewFish(this, Math.random() < 0.5, secondLayout.getChildCount() - 1);

        if (deviceConnected) {
            connectedToDevice(device);
        }

        counter = 0;
        seconds = 0;

        score = 0;
    }

    /**
     * Saves MainActivity's tab index and the best score. Cancelling each ImageView's property
     * animation also stops its end action, so no replacement fish are spawned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = getSharedPreferences("com.example.app", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("viewpager_position", MainActivity.getDefaultTabIndex());
        editor.commit();
        setFinalScore();
        int count = secondLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = secondLayout.getChildAt(i);
            if (v instanceof ImageView) {
                v.animate().cancel();
            }
        }
        jellyDiedIv.setAnimation(null);

    }

    /**
     * Stops the surface, and setting gameOver makes pending fish callbacks and readings return
     * early. onBackPressed then leaves the screen before the best score is saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameView.surfaceDestroyed(gameView.getHolder());
        gameOver = true;
        onBackPressed();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFinalScore();

    }

    @Override
    public void deviceFound(BluetoothDevice device) {
        if(savedDeviceAddress != null && savedDeviceAddress.equals(device.getAddress())){
            if (device.getName() != null && device.getName().startsWith("UBA")) {
                mb.connectToDevice(device);
            }
        }

    }

    @Override
    public void deviceAlreadyConnected(BluetoothDevice device) {
        deviceConnected = true;
        this.device = device;
    }

    @Override
    public void deviceNotAlreadyConnected() {
        deviceConnected = false;
    }

    @Override
    public void connectedToDevice(BluetoothDevice device) {
        deviceConnected = true;
        JellyConstants.DEVICE_CONNECTED = true;//segnaliamo che il device è connesso

        final JellyfishActivity jellyActivity = jellyfishActivity;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                findViewById(R.id.progressBar).setVisibility(View.GONE);
                ImageView v = (ImageView) secondLayout.findViewWithTag("fish_sx");

                if (v != null) {
                    animateFish(jellyActivity, v);
                }

                ImageView w = (ImageView) secondLayout.findViewWithTag("fish_dx");
                if (w != null) {
                    animateFish(jellyActivity, w);
                }
            }
        });
    }


    /**
     * value and temperaturaValue are not read; only newPressione drives the game.
     */
    @Override
    public void pressioneChanged(float value, float temperaturaValue, float newPressione) {
        if (gameOver) {
            return;
        }
        // When the reading equals MASSA, the acceleration is 0. A reading of twice MASSA gives
        // -G_PIXEL, and a reading of 0 gives +G_PIXEL.
        double accDelta = JellyConstants.G_PIXEL * (1.0f - newPressione / JellyConstants.MASSA);
        gameView.setJellyAcceleration(accDelta);
        gameView.setJellyInterval(interval);
        // Trace: at counter 1 the window holds only the first reading. At counter 9 it holds the
        // maximum gap of readings 1–8. The current reading then opens the next window, because
        // minDelta is reset before the max below.
        if (counter % 8 == 1) {

            updateGameParameter(newPressione, minDelta, counter);

            minDelta = 0;

        }

        minDelta = Math.max(minDelta, Math.abs(newPressione - JellyConstants.SOGLIA_COMPENSAZIONE));
        counter++;
    }

    @Override
    public void batteriaChanged(long value) {

    }

    @Override
    public void noBluetooth() {

    }

    @Override
    public void disconnectedFromDevice() {
        deviceConnected = false;
    }
}
