// Stand-in for the i-mobile ad SDK, which is not rebuilt here: it serves no ads. It remembers the
// registered and started spot, and showAd puts one plain placeholder naming the spot in the
// container.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ImobileSdkAd {
	private static String registeredSpot;
	private static String startedSpot;

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
		registeredSpot = spotId;
	}

	public static void start(String spotId) {
		if (spotId.equals(registeredSpot)) {
			startedSpot = spotId;
		}
	}

	public static void showAd(Activity activity, String spotId, ViewGroup container, boolean adjust) {
		if (!spotId.equals(startedSpot)) {
			return;
		}
		TextView ad = new TextView(activity);
		ad.setText("Ad: " + spotId);
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		ad.setMinHeight(100);
		container.removeAllViews();
		container.addView(ad);
	}
}
