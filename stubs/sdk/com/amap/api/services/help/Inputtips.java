/*
 * Stand-in for the AMap search SDK (the AutoNavi place search service, which cannot be had here):
 * only what the app calls.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests places for a typed text. There is no search service here: every request answers an
 * empty list with a non-zero code (0 would mean success).
 */
public class Inputtips {

    /** The code of an answer without the service. */
    private static final int CODE_NO_SERVICE = 1;

    private final InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        listener.onGetInputtips(new ArrayList<Tip>(), CODE_NO_SERVICE);
    }
}
