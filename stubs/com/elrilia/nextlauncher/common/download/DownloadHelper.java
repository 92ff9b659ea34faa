/*
 * Stand-in for the launcher's download library (com.elrilia.nextlauncher.common.download), which
 * is not part of this project and is served by no registry. It opens the launcher's store page.
 */
package com.elrilia.nextlauncher.common.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadHelper {

    /**
     * Opens the store page that type names: 1 is Amazon's, any other value Google Play's, where
     * the market link opens in an app that handles it and the web page where no app does.
     * This stand-in does not use uid or trialUrl.
     */
    public static void openDownloadPage(Context context, int uid, int type, String fullUrl,
            String trialUrl, String gplayUri, String amazonUri) {
        if (type == 1) {
            view(context, amazonUri);
            return;
        }
        try {
            view(context, fullUrl);
        } catch (ActivityNotFoundException e) {
            view(context, gplayUri);
        }
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
