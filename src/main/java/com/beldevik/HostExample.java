package com.beldevik;

import android.content.Context;
import android.content.Intent;

/**
 * The host app's part: points the SDK at its backend and club, then opens the SDK. The base URL
 * must be set before the SDK's first call, since DataManager keeps its first Retrofit instance.
 */
public class HostExample {

    public static void start(Context context, String backendUrl, String clubId) {
        DataManager.BASE_URL = backendUrl;
        DataManager.saveStringPreference(Constants.CLUB_ID, clubId, context);
        context.startActivity(new Intent(context, SDKMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
