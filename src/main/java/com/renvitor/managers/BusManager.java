package com.renvitor.managers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Otto delivers on the main thread only, so a post from another thread
 * is handed to the main looper first.
 */
public class BusManager extends Bus {

    private static final BusManager INSTANCE = new BusManager();

    public static BusManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusManager.super.post(event);
                }
            });
        }
    }
}
