/*
 * Animates a full-screen background by cycling through drawables named sfondo0 to sfondo74. The
 * constructor measures sfondo0 once, stores the sample size in the shared options, and decodes and
 * scales that first frame to the screen. Each update advances the frame counter, and
 * setImageFrames looks the next frame up by name and replaces image through loadBitmap; draw then
 * paints it at the origin. BitmapWorkerTask copies the current image into the shared LruCache and
 * lists itself in sfondoTask while it runs, and getSfondoTasks exposes that list.
 */
package pellatia.com.earon.jellyfish;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;

import pellatia.com.earon.R;

public class Sfondo implements CharacterGame
{
	/**
	 * The current frame scaled to SCREEN_WIDTH by SCREEN_HEIGHT; loadBitmap recycles it before
	 * each replacement, so a reference held elsewhere becomes unusable.
	 */
	public Bitmap image;
	private Context context;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Shared by every frame decode, so the sample size computed from sfondo0 is applied to all
	 * frames.
	 */
	private BitmapFactory.Options options;
	/**
	 * Index of the frame shown, kept in the range 0 to 74.
	 */
	private int frame =0;


	/**
	 * Holds tasks between onPreExecute and onPostExecute; AsyncTask runs both callbacks on the
	 * main thread, so the list only changes there.
	 */
	private ArrayList<BitmapWorkerTask> sfondoTask;

	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>
	{
		// Store the current image in the cache in background.
		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			if (!isCancelled())
			{
				// The key is the frame number passed to execute, so 12 becomes "12"; an existing
				// entry under that key is kept.
				addBitmapToMemoryCache(String.valueOf(params[0]), image);
			}
			return image;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			sfondoTask.add(this);
		}

		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			sfondoTask.remove(this);
		}
	}


	public Sfondo(Context context, LruCache<String, Bitmap> mMemoryCache)
	{
		this.context = context;
		this.mMemoryCache = mMemoryCache;
		this.sfondoTask = new ArrayList<BitmapWorkerTask>();
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.sfondo0, options);
		//ridimenzionamento della bitmap
		options.inSampleSize = JellyConstants.calculateInSampleSize(options, JellyConstants.SCREEN_WIDTH, JellyConstants.SCREEN_HEIGHT);
		options.inJustDecodeBounds = false;
		image = BitmapFactory.decodeResource(context.getResources(), R.drawable.sfondo0, options);
		image = Bitmap.createScaledBitmap(image, JellyConstants.SCREEN_WIDTH, JellyConstants.SCREEN_HEIGHT, false);
		JellyConstants.setTopMargin(image);

	}

	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(image, 0, 0, null);
	}

	public void update()
	{
		// At 74 it wraps to 0, otherwise it increments, giving 75 frames: 73, then 74, then 0.
		frame = ( (frame == 74 ? 0 : ++frame));
		setImageFrames(frame);
	}

	public void setImageFrames(int frame)
	{
		String resName = "sfondo" + frame;
		// Resolves the resource by name at run time; the id is 0 if no such drawable exists.
		final int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		loadBitmap(resId,frame);
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Puts only if the key is absent, so the first bitmap cached for a frame is the one kept.
		if (getBitmapFromMemCache(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key)
	{
		return mMemoryCache.get(key);
	}

	private void loadBitmap(int resId, int numeroFrame) {

		try {
			if(image != null) {
				// The old pixels are recycled and the reference cleared before the next decode,
				// and System.gc asks the VM to reclaim them first.
				image.recycle();
				image = null;
			}
			System.gc();
			image = BitmapFactory.decodeResource(context.getResources(), resId,options);
			image = Bitmap.createScaledBitmap(image, JellyConstants.SCREEN_WIDTH, JellyConstants.SCREEN_HEIGHT, false);
		}catch(OutOfMemoryError e){
			// On failure the old frame is already recycled, so image is left null, or unscaled if
			// only the scaling failed, until a later frame decodes.
			Log.e("OUT_OF_MEMORY", "Caricamento bitmap sfondo:"+e.getMessage());
		}

	}

	/**
	 * A separate two-pass decode with its own options object, independent of the shared options
	 * field.
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
														 int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = JellyConstants.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public ArrayList<BitmapWorkerTask> getSfondoTasks()
	{
		// Returns the live list, not a copy, so callers see tasks as they start and finish.
		return sfondoTask;
	}


}
