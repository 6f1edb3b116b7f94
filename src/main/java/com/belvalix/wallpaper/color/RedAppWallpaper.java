/*
 * Shows a gallery of bundled wallpapers, previews the selected one full size, and lets the user
 * set it as the wallpaper or save a copy to the Downloads folder. Thumbnail and full-size drawable
 * ids are gathered first into two parallel lists that the adapter and loader index by gallery
 * position. Each selection starts a WallpaperLoader that decodes the image on a background thread
 * and hands the bitmap back to the preview ImageView. Ad limits come from string resources and may
 * be replaced by a config received in a listener callback. They are stored with per-launch and
 * lifetime counters in a SharedPreferences file that RedDialog, opened after each set or save,
 * reads back.
 */
package com.belvalix.wallpaper.color;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.e;
import com.google.firebase.database.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class RedAppWallpaper extends Activity   
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Gallery mGallery;
    private ImageView mImageWallpaper;
    private WallpaperLoader mLoader;
    /**
     * Drawn once per onCreate in the range 1..100 and compared with percentDevice both here and in
     * the config callback, so one roll decides whether this launch keeps its interstitial
     * allowance.
     */
    long randomRoll ;
    private Bitmap mBitmap;

    /**
     * Parallel to mImages: index i in both lists is the same wallpaper, and a gallery position
     * indexes both.
     */
    private ArrayList<Integer> mThumbs;
    private ArrayList<Integer> mImages;
    
    /**
     * Counts adapter getView calls since the last interstitial check; it resets only when it
     * reaches cInADInterval.
     */
    int viewCount = 0;
    e databaseRef;
    AdConfig adconfig;

    boolean isResumed;
    /**
     * Allows at most one interstitial between onResume calls, and while set it stops
     * onItemSelected from starting new decodes.
     */
    boolean interstialShown;
    SharedPreferences prefs ;
    SharedPreferences.Editor editor ;
    String androidId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before the adapter is attached, because ImageAdapter.getCount reads mThumbs.
        initWallpapersId();

       setContentView(R.layout.selectitem);
		mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);
        // Selection callbacks then fire only once a fling settles, so a full decode is not started
        // for every item that scrolls past.
        mGallery.setCallbackDuringFling(false);

        findViewById(R.id.setaw).setOnClickListener(this);
        findViewById(R.id.saveaw).setOnClickListener(this);

        mImageWallpaper = (ImageView) findViewById(R.id.wallpaper);

        viewCount = 0;
        // The preferences file is named after the version code string, and RedDialog opens the
        // same name to read these values.
        prefs = getSharedPreferences(getString(R.string.app_versionCode), MODE_PRIVATE);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        adconfig = new AdConfig();
        adconfig.adType      = getString(R.string.cAdType);
        adconfig.adKey       = getString(R.string.cAdKey);
        // Long.parseLong throws NumberFormatException if one of these resources is not numeric,
        // and these calls sit outside the try below.
        adconfig.percentDevice = Long.parseLong(getString(R.string.cPercentDevice));
        adconfig.maxInADAllowed = Long.parseLong(getString(R.string.cMaxInADAllowed));
        adconfig.inADInterval = Long.parseLong(getString(R.string.cInADInterval));
        adconfig.maxInADAllowed2 = Long.parseLong(getString(R.string.cMaxInADAllowed2));
        adconfig.applyForceAfter = Long.parseLong(getString(R.string.cApplyForceAfter));
        adconfig.rateOrAd      = getString(R.string.cRATEORAD);
        adconfig.otherAppControl = getString(R.string.cOtherAppControl);
        adconfig.publisherName = getString(R.string.cPublisherName);

        editor = prefs.edit();
        // openCount accumulates across launches, while the per-launch counters below go back to 0
        // on every onCreate. The Total* keys are not touched here.
        editor.putLong("openCount",prefs.getLong("openCount",0)+1);
        editor.putLong("adshowncount",0);
        editor.putLong("adshowncount2",0);
        editor.putLong("setCount",0);
        editor.putLong("saveCount",0);
        editor.putLong("countForceShown",0);

        editor.putString("cAdType", adconfig.adType);
        editor.putString("cAdKey", adconfig.adKey);
        editor.putLong("cPercentDevice",adconfig.percentDevice);
        editor.putLong("cMaxInADAllowed",adconfig.maxInADAllowed);
        editor.putLong("cInADInterval",adconfig.inADInterval);
        editor.putLong("cMaxInADAllowed2",adconfig.maxInADAllowed2);
        editor.putLong("cApplyForceAfter",adconfig.applyForceAfter);
        editor.putString("cRATEORAD", adconfig.rateOrAd);
        editor.putString("cOtherAppControl", adconfig.otherAppControl);
        editor.putString("cPublisherName", adconfig.publisherName);
        AdManager.prepare();


        //initial check for PercentDevice
        randomRoll = new Random().nextInt(100) + 1;
        if (randomRoll > adconfig.percentDevice){
            editor.putLong("cMaxInADAllowed",0);
        }
        // apply updates the in-memory preferences at once, so the reads just below already see the
        // values written above.
        editor.apply();

        // adshowncount2 was just reset to 0, so here the test effectively rests on
        // cMaxInADAllowed, a non-empty key and fewer than 3 attempts.
        if (AdManager.getAttemptCount(this) < 3 && !prefs.getString("cAdKey", null).equals("")
                && ( prefs.getLong("cMaxInADAllowed", 0) !=0 || prefs.getLong("adshowncount2", 0) !=0)) {
            AdManager.setAdType(prefs.getString("cAdType", null));
            AdManager.loadAd(prefs.getString("cAdKey", null), RedAppWallpaper.this);
        }
        try {
            // Any exception in this block is only printed, and the activity carries on with the
            // resource-based values already stored.
            if(isPlayServicesAvailable(RedAppWallpaper.this)) {
                databaseRef = e.QT();
                l configListener = new l() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        Log.e("ContentValues", "configuration is fetched");
                        AdConfig config = dataSnapshot.d(AdConfig.class);
                        if (config != null) {
                            editor = prefs.edit();
                            // openCount is bumped a second time here, so a launch that receives a
                            // config adds 2.
                            editor.putLong("openCount", prefs.getLong("openCount", 0) + 1);
                            editor.putLong("adshowncount", 0);
                            editor.putLong("adshowncount2", 0);
                            editor.putString("cAdType",config.adType);
                            editor.putString("cAdKey", config.adKey);
                            editor.putLong("cPercentDevice", config.percentDevice);
                            editor.putLong("cMaxInADAllowed", config.maxInADAllowed);
                            editor.putLong("cInADInterval", config.inADInterval);
                            editor.putLong("cMaxInADAllowed2", config.maxInADAllowed2);
                            editor.putLong("cApplyForceAfter", config.applyForceAfter);
                            editor.putString("cRATEORAD", config.rateOrAd);
                            editor.putString("cOtherAppControl", config.otherAppControl);
                            editor.putString("cPublisherName", config.publisherName);

                            // Unlike the earlier roll check, this one also zeroes
                            // cMaxInADAllowed2, the limit RedDialog uses for its own ad.
                            if (randomRoll > config.percentDevice){
                                editor.putLong("cMaxInADAllowed",0);
                                editor.putLong("cMaxInADAllowed2",0);
                            }
                            editor.apply();

                            // Unlike the check in onCreate, there is no adshowncount2 clause here,
                            // only the interstitial allowance.
                            if (AdManager.getAttemptCount(RedAppWallpaper.this) < 3 && !prefs.getString("cAdKey", null).equals("")
                                    && prefs.getLong("cMaxInADAllowed", 0) !=0) {
                                AdManager.setAdType(prefs.getString("cAdType", null));
                                AdManager.loadAd(prefs.getString("cAdKey", null), RedAppWallpaper.this);
                            }
                        } else {
                            // With no config available, the resource-built adconfig is passed to
                            // the reference for the same "VC"+version-code key.
                            databaseRef.fl(("VC"+getString(R.string.app_versionCode))).bg(adconfig);
                        }
                    }

                    @Override
                    public void c(com.google.firebase.database.b databaseError) {
                        // A read error is only logged, and the preferences keep whatever was last
                        // stored.
                        Log.e("ContentValues", "Failed to read app title value.", databaseError.QR());
                    }
                };
                databaseRef.fl(("VC"+getString(R.string.app_versionCode))).a(configListener);

            }
        }catch (Exception e1){
            System.out.println("Exception occurred");
        }
    }

    /**
     * Static setter used by WallpaperLoader to store the decoded preview in the outer activity, so
     * the next decode can recycle it.
     */
    static void setCurrentBitmap(RedAppWallpaper wallpaper, Bitmap bitmap) {
        wallpaper.mBitmap = bitmap;
    }

    static void setLoadTask(RedAppWallpaper wallpaper, WallpaperLoader task) {
        wallpaper.mLoader = task;
    }

    /**
     * The index must be valid for mImages. On IOException only a log line is written and
     * onWallpaperSet is skipped, so no dialog opens.
     */
    private void applyWallpaper(int i) {
        try (InputStream in = getResources().openRawResource(mImages.get(i))) {
            setWallpaper(in);
            setResult(RESULT_OK);
            onWallpaperSet();
        } catch (IOException e) {
            Log.e("Paperless System", "Failed to set wallpaper: " + e);
        }
    }


    /**
     * Shows an interstitial only if the per-launch count is under cMaxInADAllowed (or RedDialog
     * has shown its ad this launch), the user has never rated, an ad is loaded, fewer than 3
     * attempts were made, and none has been shown since onResume.
     */
    private void showInterstitial() {
        if( (prefs.getLong("adshowncount",0) < prefs.getLong("cMaxInADAllowed",0) || prefs.getLong("adshowncount2",0) !=0 )
                && prefs.getLong("ratingCount",0)<1 && AdManager.isLoaded() && AdManager.getAttemptCount(RedAppWallpaper.this) < 3 && !interstialShown) {
            AdManager.showAd();
            editor = prefs.edit();
            editor.putLong("adshowncount",prefs.getLong("adshowncount",0) + 1);
            editor.putLong("Totaladshowncount",prefs.getLong("Totaladshowncount",0) + 1);
            editor.apply();
            interstialShown = true;
        }
    }

    /**
     * A name is kept only if both "name" and "name_small" drawables exist, which keeps the two
     * lists aligned. For example, "red1" needs red1 and red1_small. Missing names are skipped
     * silently, and a name listed twice is added twice.
     */
    private void collectWallpapers(Resources res, String appPackage, int listArrayId) {
        String[] names = res.getStringArray(listArrayId);
        for (String name : names) {
            int imageRes = res.getIdentifier(name, "drawable", appPackage);
            if (imageRes != 0) {
  
                final int thumbRes = res.getIdentifier(name + "_small",
                        "drawable", appPackage);

                if (thumbRes != 0) {
                    mThumbs.add(thumbRes);
                    mImages.add(imageRes);
                }
            }
        }
    }

    private void initWallpapersId() {
        // 24 is only the starting capacity, and the lists grow as needed.
        mThumbs = new ArrayList<Integer>(24);
        mImages = new ArrayList<Integer>(24);

        final Resources resources = getResources();
        final String packageName = getApplication().getPackageName();

        // The main array is read before the extra one, so gallery positions follow that order.
        collectWallpapers(resources, packageName, R.array.wallpapers);
        collectWallpapers(resources, packageName, R.array.extra_wallpapers);
    }


    /**
     * The message and setCount are written before RedDialog starts, because its onCreate reads
     * them from the same preferences.
     */
    public void onWallpaperSet(){
        editor = prefs.edit();
        editor.putString("congraMessage","Your wallpaper is set successfully.");
        editor.putLong("setCount",prefs.getLong("setCount",0)+1);
        editor.putLong("TotalsetCount",prefs.getLong("TotalsetCount",0)+1);
        editor.apply();
        startActivity(new Intent(this, RedDialog.class));
    }

    /**
     * Same sequence as onWallpaperSet, but it bumps the save counters that RedDialog adds into its
     * prompt decisions.
     */
    public void onWallpaperSaved(){
        editor = prefs.edit();
        editor.putString("congraMessage","Your wallpaper is downloaded at Download/" + getString(R.string.app_name) + ".");
        editor.putLong("saveCount",prefs.getLong("saveCount",0)+1);
        editor.putLong("TotalsaveCount",prefs.getLong("TotalsaveCount",0)+1);
        editor.apply();
        startActivity(new Intent(this, RedDialog.class));
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setaw: {
            int position = mGallery.getSelectedItemPosition();
            applyWallpaper(position);
            break;
        }

        case R.id.saveaw: {
            int position = mGallery.getSelectedItemPosition();
            // The dialog opens only when the copy succeeds.
            if (saveWallpaper(position)) onWallpaperSaved();
            break;
        }
        }
    }
    @Override
    protected void onDestroy() {
        AdManager.destroy();
        super.onDestroy();

        // Uses the plain AsyncTask cancel(true), not WallpaperLoader.cancel(), so no decode-cancel
        // request is set on the options.
        if (mLoader != null && mLoader.getStatus() != WallpaperLoader.Status.FINISHED) {
            mLoader.cancel(true);
            mLoader = null;
        }
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // The custom cancel also asks BitmapFactory to stop the running decode, so a superseded
        // selection frees its work early.
        if (mLoader != null && mLoader.getStatus() != WallpaperLoader.Status.FINISHED) {
            mLoader.cancel();
        }

        if(!interstialShown)
            mLoader = (WallpaperLoader) new WallpaperLoader().execute(position);
    }
    

    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag lets another interstitial, and new preview decodes, happen after the
        // activity returns to the foreground.
        isResumed=false;
        interstialShown=false;
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        ImageAdapter(RedAppWallpaper context) {
            mInflater = context.getLayoutInflater();
        }

        public int getCount() {
            return mThumbs.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * getView also drives interstitial timing. The Gallery calls it for each item it lays out,
         * so with cInADInterval 5 the fifth call triggers a check. With an interval of 0 the
         * counter starts at 1 and never matches.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            viewCount++;
            if(viewCount==prefs.getLong("cInADInterval",0)){
                showInterstitial();
                viewCount=0;
            }
            ImageView image;

            if (convertView == null) {
                image = (ImageView) mInflater.inflate(
                        R.layout.fitwallpaper, parent, false);
            } else {
                image = (ImageView) convertView;
            }

            int thumbRes = mThumbs.get(position);
            image.setImageResource(thumbRes);
            Drawable thumbDrawable = image.getDrawable();
            // A null drawable means the thumbnail could not be decoded. The view is still
            // returned, with nothing shown.
            if (thumbDrawable != null) {
                thumbDrawable.setDither(true);
            } else {
                Log.e("Paperless System", String.format(
                        "Error decoding thumbnail resId=%d for wallpaper #%d",
                        thumbRes, position));
            }
            return image;
        }
    }

    /**
     * Decodes mImages[position] off the UI thread and shows the result in mImageWallpaper, unless
     * it was cancelled first.
     */
    class WallpaperLoader extends AsyncTask<Integer, Void, Bitmap> {
        BitmapFactory.Options mOptions;

        WallpaperLoader() {
            mOptions = new BitmapFactory.Options();
            mOptions.inDither = false;
            // Full 32-bit colour with no dithering during decode; dithering is instead enabled on
            // the drawable after display.
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            showBitmap(b);
        }

        void cancel() {
            mOptions.requestCancelDecode();
            super.cancel(true);
        }

        protected Bitmap decodeInBackground(Integer... params) {
            // Exits before decoding when cancel came first.
            if (isCancelled()) return null;

            try {
                return BitmapFactory.decodeResource(getResources(),
                        mImages.get(params[0]), mOptions);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        protected void showBitmap(Bitmap b) {
            if (b == null) return;

            // mCancel covers a decode stopped through requestCancelDecode, and such a bitmap is
            // recycled rather than shown.
            if (!isCancelled() && !mOptions.mCancel) {
                // Help the GC
                if (mBitmap != null) {
                    // The old preview is recycled as it is replaced, so only one full-size decode
                    // is held at a time.
                    mBitmap.recycle();
                }

                final ImageView view = mImageWallpaper;
                view.setImageBitmap(b);

                setCurrentBitmap(RedAppWallpaper.this, b);

                Drawable drawable = view.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);

                view.postInvalidate();

                // Clearing mLoader tells onItemSelected and onDestroy that no decode is pending.
                setLoadTask(RedAppWallpaper.this, null);
            } else {
                // Help the GC
                b.recycle();
            }
        }
    }

    private boolean saveWallpaper(int position) {
        // Position 0 maps to drawable "rwapp1", saved as Download/<app_name>/rwapp1.jpg. The
        // drawable is found by this name, not through mImages.
        String fileName = "rwapp"+(position + 1);
        File file;
        String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) ;
        ensureDirectory(directory_path);
        String filepath = directory_path + "/" + fileName + ".jpg";
        file = new File(filepath);
            InputStream is = getResources().openRawResource(
                    getResources().getIdentifier(fileName, "drawable", getPackageName()));
            try {
                copyStreamToFile(is, file);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    /**
     * Overwrites any existing file, copying in 1 KB chunks until read returns -1. Both streams are
     * closed in finally even on failure, and the MediaStore entry is added only after a copy
     * completes without an exception.
     */
    public void copyStreamToFile(InputStream in, File outFile) throws IOException {
        outFile.getParentFile().mkdirs();
        outFile.createNewFile();
        FileOutputStream out = new FileOutputStream(outFile, false);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }

        addToMediaStore(outFile);
    }
    /**
     * Registers the file path with MediaStore as a JPEG with the current time, so gallery apps
     * list the saved copy.
     */
    private void addToMediaStore(File file){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Returns true if the path already exists, even as a regular file, or is created, and false
     * only when mkdirs fails.
     */
    public static boolean ensureDirectory(String dirLocation) {
        File directory = new File(dirLocation);

        if (!directory.exists()) {
            // create the directory if it doesn't exist
            if (directory.mkdirs() == false) {
                Log.e("TravellerLog :: ",
                    "Problem creating Image folder");
                return false;
            }
        }

        return true;
    }

    /*
     * Utility methods
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(context);

        // 0 means the services are available
        return result == 0;
    }

}
