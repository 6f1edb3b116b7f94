/*
 * Shows a congratulation screen after each wallpaper set or save, using config and counters read
 * from the SharedPreferences file that RedAppWallpaper writes. onCreate chooses between a rating
 * image and a publisher image, may force a single centred Yes button, and may preload an ad. The
 * Yes button opens the store rating page, a publisher page or RedApplicationListView. The No
 * button shows an ad when its limits allow and otherwise closes. The activity finishes on any
 * resume after the first.
 */
package com.belvalix.wallpaper.color;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RedDialog extends Activity{
	Button yesButton;
	Button noButton;
    /**
     * Snapshots taken in onCreate; local increments keep some of them in step with later
     * preference writes.
     */
    long adShownCount,adShownCount2;
    long totalAdShown,totalAdShown2;
    long setCount,saveCount;
    long totalSetCount,totalSaveCount;
    long openCount,ratingCount,forceShownCount;
    SharedPreferences prefs ;
    SharedPreferences.Editor editor ;
    long resumeCount;
    /**
     * True only when onCreate chose the rating image, before any forced-prompt count was added.
     */
    boolean ratingOffered;

    AdConfig adConfig;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        resumeCount=0;
        adConfig = new AdConfig();

        prefs = getSharedPreferences(getString(R.string.app_versionCode), MODE_PRIVATE);
        adConfig.adType      = prefs.getString("cAdType", null);
        // Read with a null default, so the equals calls below depend on RedAppWallpaper having
        // stored a key first.
        adConfig.adKey       = prefs.getString("cAdKey", null);
        adConfig.percentDevice = prefs.getLong("cPercentDevice",0);
        adConfig.maxInADAllowed = prefs.getLong("cMaxInADAllowed",0);
        adConfig.inADInterval = prefs.getLong("cInADInterval",0);
        adConfig.maxInADAllowed2 = prefs.getLong("cMaxInADAllowed2",0);
        adConfig.applyForceAfter = prefs.getLong("cApplyForceAfter",0);
        adConfig.rateOrAd      = prefs.getString("cRATEORAD",null);
        adConfig.otherAppControl = prefs.getString("cOtherAppControl",null);
        adConfig.publisherName = prefs.getString("cPublisherName",null);

        adShownCount     = prefs.getLong("adshowncount",0);
        adShownCount2     = prefs.getLong("adshowncount2",0);
        totalAdShown     = prefs.getLong("Totaladshowncount",0);
        totalAdShown2     = prefs.getLong("Totaladshowncount2",0);
        setCount         = prefs.getLong("setCount",0);
        saveCount        = prefs.getLong("saveCount",0);
        totalSetCount    = prefs.getLong("TotalsetCount",0);
        totalSaveCount   = prefs.getLong("TotalsaveCount",0);
        openCount        = prefs.getLong("openCount",0);
        ratingCount      = prefs.getLong("ratingCount",0);
        forceShownCount  = prefs.getLong("countForceShown",0);

		setContentView(R.layout.dia_congra);
		yesButton = (Button) findViewById(R.id.btn_dia_yes);
		noButton = (Button) findViewById(R.id.btn_dia_no);

		yesButton.setOnClickListener(new RateListener(RedDialog.this));
		noButton.setOnClickListener(new AddListener(RedDialog.this));

		ImageView ratingImg = (ImageView) findViewById(R.id.rate_5star_img);
		Button buttonCloseSmall =(Button) findViewById(R.id.buttonCloseSmall);
		// Hidden by default and shown only in the forced layout, where the No button is removed.
		buttonCloseSmall.setVisibility(View.GONE);
		buttonCloseSmall.setOnClickListener(new CloseListener(RedDialog.this));

		// Rating is offered only if no ad of either kind was shown this launch, the user never
		// rated, and the forced prompt has appeared fewer than 3 times.
		if(adShownCount + adShownCount2 ==0 && ratingCount<1 && forceShownCount<3 ){
                    ratingImg.setImageResource(R.drawable.common_img_5star);
                    ratingOffered = true;
                    // && binds tighter than ||. The prompt is forced either when interstitials are
                    // disabled, setCount exceeds applyForceAfter and rateOrAd is "RATE", or on
                    // heavy use. For example, 8 lifetime sets plus 3 saves gives 11 > 10, which
                    // with 2 sets this launch forces it.
                    if( (adConfig.maxInADAllowed == 0  || adConfig.adKey.equals(""))
                            && setCount > adConfig.applyForceAfter
                            && adConfig.rateOrAd.equals("RATE")
                            || (totalSetCount + totalSaveCount > 10 && setCount + saveCount > 1)



                            ){
                        noButton.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)yesButton.getLayoutParams();
                        // Drops the right alignment so that the centre rule alone positions Yes.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        yesButton.setLayoutParams(layoutParams);
                        buttonCloseSmall.setVisibility(View.VISIBLE);

                        editor=prefs.edit();
                        // After the third forced prompt, the check above fails and the publisher
                        // image is shown instead.
                        editor.putLong("countForceShown", prefs.getLong("countForceShown",0)+1 );
                        editor.apply();
                        forceShownCount = forceShownCount +1;
                    }
		}else{
            ratingImg.setImageResource(R.drawable.common_img_publisher_apps);
		}

		TextView congraTxt = (TextView) findViewById(R.id.rate_5star_dialog_body);

        congraTxt.setText(prefs.getString("congraMessage",null));

        // Preloads the ad for the No button only with a non-empty key and a non-zero second limit.
        // Ads must also be enabled for the launch, due in "AD" mode after applyForceAfter sets, or
        // follow a forced prompt, counting the increment just made.
        if (!adConfig.adKey.equals("")
                && adConfig.maxInADAllowed2 !=0
                && ( (adConfig.maxInADAllowed == 0  && setCount > adConfig.applyForceAfter
                    && adConfig.rateOrAd.equals("AD") ) || adConfig.maxInADAllowed >0 || forceShownCount>0 )

                ) {
            AdManager.setAdType(adConfig.adType);
            AdManager.loadAd(adConfig.adKey, RedDialog.this);
        }

	}

	@Override
	protected void onDestroy() {
        AdManager.destroy();
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        // The first resume follows onCreate, and any later one, such as returning from the store
        // or an ad, closes the dialog.
        if(resumeCount>1) finish(); // close when the dialog is resumed again
    }

    class CloseListener implements View.OnClickListener{
		final RedDialog dialog;
		CloseListener(RedDialog dialog){
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.finish();
		}
	}

	class AddListener implements View.OnClickListener {
        final RedDialog dialog;
		AddListener(RedDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
            // Limits are read live from preferences, so ads shown earlier in this dialog count
            // against cMaxInADAllowed2. After an ad the dialog stays open until its next resume.
            if( (prefs.getLong("cMaxInADAllowed2",0) > prefs.getLong("adshowncount2",0))
                    && (   (adConfig.maxInADAllowed == 0  && setCount > adConfig.applyForceAfter
                        && adConfig.rateOrAd.equals("AD")) || prefs.getLong("cMaxInADAllowed",0)>0 || forceShownCount>0 )
                    && AdManager.getAttemptCount(RedDialog.this) < 3  && prefs.getLong("ratingCount",0)<1
                    ){
                if(AdManager.isLoaded() && AdManager.getAttemptCount(RedDialog.this) < 3)
                {
                    Log.e("myteest","add called");
                    AdManager.showAd();
                    editor = prefs.edit();
                    editor.putLong("adshowncount2",prefs.getLong("adshowncount2",0)+1);
                    editor.putLong("Totaladshowncount2",prefs.getLong("Totaladshowncount2",0)+1);
                    editor.apply();
                    adShownCount2 = adShownCount2 + 1;
                    totalAdShown2 = totalAdShown2 + 1;
                }else{
                    RedDialog.this.finish();
                }


            }
            else{
                RedDialog.this.finish();
            }
		}
	}

	class RateListener implements View.OnClickListener {
        final RedDialog dialog;
		RateListener(RedDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
            // Rates where onCreate chose the rating image (before it counted a forced prompt) and
            // no ad or rating came since.
            if(adShownCount + adShownCount2 ==0 && ratingCount<1 && ratingOffered) {
                // ratingCount is incremented only if the store page opens. If no activity can
                // handle it, the dialog just finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + RedDialog.this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                    editor=prefs.edit();
                    editor.putLong("ratingCount", prefs.getLong("ratingCount",0)+1 );
                    editor.apply();
                    ratingCount = ratingCount +1;
                } catch (ActivityNotFoundException e) {
                    RedDialog.this.finish();
                }
            }
            else if (( (setCount + saveCount) % 2 == 0 && adConfig.otherAppControl.toLowerCase().equals("both") ) || adConfig.otherAppControl.toLowerCase().equals("publisher")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="+prefs.getString("cPublisherName",null)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    RedDialog.this.finish();
                }
            }else {
                startActivity(new Intent(dialog, RedApplicationListView.class));
            }

            // Every branch ends by closing the dialog.
            RedDialog.this.finish();
		}
	}

}
