package com.elrilia.nextlauncher.productmanuals.activity;

import android.content.res.Resources;
import android.view.View;

import com.elrilia.nextlauncher.common.download.DownloadHelper;
import com.elrilia.nextlauncher.productmanuals.R;

class ManualsInstallListener implements View.OnClickListener {
    final ProductManualsActivity owner;

     ManualsInstallListener(ProductManualsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    	Resources resources = owner.getResources();
    	// uid and type are parsed from string resources; a non-numeric value throws
    	// NumberFormatException on tap.
    	int uid = Integer.valueOf(resources.getString(R.string.uid));
    	int type = Integer.valueOf(resources.getString(R.string.type));
    	String gplayUri = resources.getString(R.string.install_google_play);
    	String amazonUri = resources.getString(R.string.install_amazon_play);
    	
    	String pkgName = "com.elrilia.nextlauncher";
		String trialPkgName = "com.elrilia.nextlauncher.trial";
		// Already percent-encoded, so its = and & signs stay inside the referrer parameter rather
		// than splitting the market URL.
		String adChannel = "utm_source%3DNextTheme%26utm_medium%3DHyperlink%26utm_campaign%3DFuture";
		
		String fullUrl = "market://details?id=" + pkgName
				+ "&referrer=" + adChannel;

		String trialUrl = "market://details?id=" + trialPkgName
				+ "&referrer=" + adChannel;
		DownloadHelper.openDownloadPage(owner.getApplicationContext(), uid, type, fullUrl,
				trialUrl, gplayUri, amazonUri);
    }
}
