package com.telvevo.app.utils;

import android.content.Context;

/**
 * The storage analysis' path analyser. AnalyseService only creates it: the scan (GetDataTask) and
 * the rule map (DataLoader) need nothing from it.
 */
public class Analyser {

    public Analyser(Context context) {
    }
}
