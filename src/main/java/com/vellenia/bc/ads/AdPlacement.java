package com.vellenia.bc.ads;

import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;

import java.util.Date;

/**
 * Wraps one placement id; repeat counts and last show time live in AppPrefs keyed by that id, so
 * they survive new instances.
 */
public class AdPlacement {
    private String placementId;

    public AdPlacement(String placementId){
        this.placementId = placementId;
    }

    public String getPlacementId(){
        return placementId;
    }

    public int getCount(){
        return AppPrefs.getAdRepeatTimes(placementId);
    }

    public void setCount(int count){
        AppPrefs.setAdRepeatTimes(placementId, count);
    }

    public long getRemainingTime(){
        //Check if there is a last show time to calculate the remaining time. If there is not, return -1 to indicate to show an ad as soon as possible.
        long remainingTimeMs = -1;

        // A stored value of -1 marks a placement never shown.
        long lastShowTimeMs = AppPrefs.getAdShowTime(placementId);

        if(lastShowTimeMs != -1){
            // Example: an interval of 60000 ms with the last show 45000 ms ago leaves 15000; 70000
            // ms ago gives -10000, clamped to 0.
            remainingTimeMs = (AppSession.getInstance().getConfig().getContinuousClicksInterval()) - (new Date().getTime() - lastShowTimeMs);
            if(remainingTimeMs < 0){
                remainingTimeMs = 0;
            }
        }
        return remainingTimeMs;
    }

    /**
     * Returns -1 remaining as 50, 0 as 0, and otherwise count + 1 until the repeat limit, then the
     * remaining time. Example: count 2 with max repeats 5 gives 3.
     */
    public long getWaitTime(){
        long remainingTimeMs = getRemainingTime();
        int count = getCount();
        int repeatTimes = AppSession.getInstance().getConfig().getRepeat();

        //If remaining time is -1, show the ad in 50 milliseconds
        long waitTime;
        if(remainingTimeMs == -1){
            waitTime = 50;
        }else if(remainingTimeMs == 0){
            waitTime = 0;
        }else if(count < repeatTimes){
            //While the count is less than the repetitions, wait count + 1
            waitTime = count + 1;
        }else{
            // Floor of 100 keeps a tiny remainder from becoming a near-zero wait. Example: 40
            // becomes 100.
            if(remainingTimeMs < 100){
                remainingTimeMs = 100;
            }
            waitTime = remainingTimeMs;
        }
        return waitTime;
    }

    public boolean hasClicksLeft() {
        int maxClicks = AppSession.getInstance().getConfig().getOfferNum(placementId, "click");
        int clicks = AppSession.getInstance().getUser().getCounter(placementId, "click");
        return clicks < maxClicks;
    }

    public int getClickCount() {
        return AppSession.getInstance().getUser().getCounter(placementId, "click");
    }


    /**
     * Read then write through the user object; two calls in a row add 2.
     */
    public void incrementClickCount() {
        int count = getClickCount();
        AppSession.getInstance().getUser().setCounter(placementId, "click", count + 1);
    }
}
