/*
 * Plain static fields, not constants, so any code in the process may reassign them and every later
 * reader sees the new value; nothing here keeps them across process restarts.
 */
package com.dm.apps.phoneoptimizer.rs;

/**
 * Ad unit ids and the shared app-open ad switch.
 */
public class EUGeneralHelper {

    // the ad service's published sample units
    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
    public static String ad_mob_open_ads_ad_id = "ca-app-pub-3940256099942544/3419835294";

    /**
     * True until an interstitial is up; AppOpenManager shows the app-open ad only while it is set.
     */
    public static boolean is_show_open_ad = true;
}
