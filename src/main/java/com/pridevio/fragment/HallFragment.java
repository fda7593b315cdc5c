/*
 * The main screen's first tab ("hall"): the home feed of MainPageFragment.
 */
package com.pridevio.fragment;

/**
 * Banner, subjects, sign-in, today's study time and rank, today's micro courses and topics.
 */
public class HallFragment extends MainPageFragment {
}
