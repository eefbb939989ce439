/*
 * Stand-in for the ad SDK's points account (outside code that can't be had here). It answers
 * unpaid: 0 points, until a test's own call to awardPoints gives some; spending takes points off
 * what it holds.
 */
package com.mivinex.sdk.os;

import android.content.Context;

public class PointsManager {
    private static PointsManager instance = null;
    private int points = 0;

    private PointsManager(Context context) {
    }

    public static synchronized PointsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PointsManager(context);
        }
        return instance;
    }

    public int queryPoints() {
        return points;
    }

    public boolean spendPoints(int amount) {
        if (amount > points) return false;
        points -= amount;
        return true;
    }

    /** For tests only. */
    public void awardPoints(int amount) {
        points += amount;
    }
}
