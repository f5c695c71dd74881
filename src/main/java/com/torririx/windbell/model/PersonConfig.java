/*
 * Holds a snapshot of the sound and vibrate flags read from SharedPreferenceHelper at load time.
 * The setters update the snapshot and write through to the preferences. A change made elsewhere is
 * not seen until load is called again.
 */
package com.torririx.windbell.model;

import com.torririx.windbell.helper.SharedPreferenceHelper;

public class PersonConfig {
    
    private boolean isSound;
    private boolean isVibrate;
    
    private PersonConfig(){
        isSound = SharedPreferenceHelper.getInstance().getIsSound();
        isVibrate = SharedPreferenceHelper.getInstance().getIsVibrate();
    }
    
    public static PersonConfig load(){
        return new PersonConfig();
    }
    
    public void setIsSound(boolean isSound){
        this.isSound = isSound;
        SharedPreferenceHelper.getInstance().saveSound(isSound);
    }
    public void setIsVibrate(boolean isVibrate){
        this.isVibrate = isVibrate;
        SharedPreferenceHelper.getInstance().saveVibrate(isVibrate);
    }
    
    public boolean isSound(){
        return isSound;
    }
    
    public boolean isVibrate(){
        return isVibrate;
    }
}
