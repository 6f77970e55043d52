// Stand-in for the AdMob ads library's AdView, written for this project from its callers; it is
// neither the library's code nor recalled from it. There is no ad service and no network use.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * A plain banner box in one flat colour, of the ad size (320 x 50 dp for BANNER) unless its layout
 * parameters say otherwise. loadAd and destroy do nothing.
 */
public class AdView extends View {
	private final AdSize mAdSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
		setBackgroundColor(0xFF2E6DB4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(mAdSize.mWidth * density), widthMeasureSpec),
				resolveSize(Math.round(mAdSize.mHeight * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
