/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.common.fragment;

import android.support.v4.app.Fragment;

/** A fragment that knows the id of the container view it is shown in. */
public class TFragment extends Fragment {

    private int containerId;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
}
