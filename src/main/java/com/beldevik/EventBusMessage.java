package com.beldevik;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Payload for one event-bus post of the SDK. Only the fields set by the chosen constructor carry
 * meaning; the rest keep their defaults (false, 0 or null).
 */
class EventBusMessage {

    private boolean error = false;
    private String message;
    private Fragment fragment;
    private PlayerStats[] stats;

    public EventBusMessage(String message, boolean error) {
        this.message = message;
        this.error = error;
    }

    public EventBusMessage(String message, PlayerStats[] stats) {
        this.message = message;
        this.stats = stats;
    }

    /**
     * The page goes into the fragment's arguments under PAGE, where the fragment reads it.
     */
    public EventBusMessage(String message, Fragment fragment, int page) {
        this.message = message;
        this.fragment = fragment;
        Bundle bundle = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        bundle.putInt(Constants.PAGE, page);
        fragment.setArguments(bundle);
    }

    public static void sendMessageToChangeScreen(Fragment fragment, int page) {
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_SCREEN", fragment, page));
    }

    public String getMessage() {
        return this.message;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public PlayerStats[] getStats() {
        return this.stats;
    }
}
