// Stand-in for the ad SDK's banner view (the real SDK is not on Maven Central and an ad service is
// not rebuilt here). A plain empty View with the members MainAskin calls: it loads and shows no ad
// and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
