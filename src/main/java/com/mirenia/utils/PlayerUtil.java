/*
 * Prepares DRM state for the player. The DRM directory is wiped and recreated, then DRMSetCARM is
 * called with a user or guest id joined to PhoneInfo's device id. setCARMAgent registers the guest
 * at most once, guarded by a preference flag. setAgentInit clears that flag so the guest
 * registration can run again.
 */
package com.mirenia.utils;

import android.content.Context;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

import java.io.File;

public class PlayerUtil {
    public static String guest_id = "YOUR_GUEST_ID";

    /**
     * Deletes the directory's direct entries and then the directory. Returns true when the
     * directory does not exist afterwards, including when it never existed.
     */
    private static boolean clearDrmDir(Context mContext){
        String innerFilePath = mContext.getFilesDir() + "/VodTvDrm";

        File f = new File(innerFilePath);
        if(f.exists()) {
            File[] files = f.listFiles();
            for (File file : files) {
                file.delete();
            }
            f.delete();
        }

        return !f.exists();
    }

    private static void createDrmDir(Context mContext){
        String innerFilePath = mContext.getFilesDir()+"/VodTvDrm";
        File f = new File(innerFilePath);
        if(f.exists() == false){
            f.mkdirs();
        }
    }

    public static void setAgentInit(Context mContext){
        // Clearing this flag re-enables the one-time guest registration in setCARMAgent.
        new PrefUtil(mContext).setPrefDataBool(PrefUtil.TBROAD_SETGUEST_CARM, false);
    }

    public static void setCARM(Context mContext, String user_id){
        // The directory is recreated only when the wipe succeeded; otherwise the old one is left
        // in place.
        if(clearDrmDir(mContext)){
            createDrmDir(mContext);
        }
        OvenMediaPlayer ovenMediaPlayer = new OvenMediaPlayer(mContext);
        // The second argument is user_id, a comma, then the device UUID. The files directory is
        // passed for both path arguments.
        ovenMediaPlayer.DRMSetCARM("YOUR_DRM_SITE_ID",
                user_id+","+PhoneInfo.getUniqueID(mContext),
                "CTLP://203.0.113.12:7845",
                "CTLP://203.0.113.12:5490",
                "CTLP://203.0.113.12:5490",
                String.valueOf(mContext.getFilesDir()), String.valueOf(mContext.getFilesDir()));
    }

    public static void setCARMAgent(Context mContext){

        PrefUtil prefUtil = new PrefUtil(mContext);
        String pToken = prefUtil.getPrefDataString("push_token", null);
        //비회원이면서 최초 1회차에서만 insert 함.
        if(pToken==null && !prefUtil.getPrefDataBool(PrefUtil.TBROAD_SETGUEST_CARM, false)) {
            if (clearDrmDir(mContext)) {
                createDrmDir(mContext);
            }

            OvenMediaPlayer ovenMediaPlayer = new OvenMediaPlayer(mContext);
            ovenMediaPlayer.DRMAgentCommand(0x20000004, true);
            ovenMediaPlayer.DRMSetCARM("YOUR_DRM_SITE_ID", guest_id + "," + PhoneInfo.getUniqueID(mContext),
                    "CTLP://203.0.113.12:7845", "CTLP://203.0.113.12:5490", "CTLP://203.0.113.12:5490",
                    String.valueOf(mContext.getFilesDir()), String.valueOf(mContext.getFilesDir()));

            // Set last, so the flag stays false if an earlier step throws.
            prefUtil.setPrefDataBool(PrefUtil.TBROAD_SETGUEST_CARM, true);
        }
    }
}
