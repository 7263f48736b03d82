/*
 * Stand-in for the InAppStory SDK's stories row (the library is not served by Maven Central).
 * With no stories service it stays empty; loadStories only checks that the manager was created.
 */
package com.inappstory.sdk.stories.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.inappstory.sdk.InAppStoryManager;
import com.inappstory.sdk.exceptions.DataException;

public class StoriesList extends LinearLayout {

    public StoriesList(Context context) {
        super(context);
    }

    public StoriesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadStories() throws DataException {
        if (InAppStoryManager.getInstance() == null) throw new DataException("InAppStoryManager is not created");
    }
}
