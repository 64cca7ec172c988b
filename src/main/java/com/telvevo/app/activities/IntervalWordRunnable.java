package com.telvevo.app.activities;

/**
 * Posted to the interval screen's app bar: once it is laid out, the daily poem fills the word and
 * author lines in it, as on the analysis screen.
 */
public class IntervalWordRunnable implements Runnable {

    private final IntervalActivity activity;

    public IntervalWordRunnable(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showWord(activity.wordView, activity.authorView, null);
    }
}
