/*
 * Stand-in for the InAppStory SDK's manager (the library is not served by Maven Central).
 * Written from the app's calls only: Builder().context(c).create() sets up the single manager.
 * No stories service exists here, so nothing is fetched.
 */
package com.inappstory.sdk;

import android.content.Context;

import com.inappstory.sdk.exceptions.DataException;

public class InAppStoryManager {

    private static InAppStoryManager instance;

    private final Context context;

    private InAppStoryManager(Context context) {
        this.context = context;
    }

    public static InAppStoryManager getInstance() {
        return instance;
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public InAppStoryManager create() throws DataException {
            if (context == null) throw new DataException("Context is not set");
            instance = new InAppStoryManager(context);
            return instance;
        }
    }
}
