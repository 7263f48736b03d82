package com.beldevik;

import java.util.List;

/**
 * Entry point of the SDK for the host app. ResponseListener receives the lads of DataManager's
 * calls.
 */
public class BeldeVik {

    public interface ResponseListener {
        void onSuccess(List<Lad> lads);

        void onFailure(String message);
    }
}
