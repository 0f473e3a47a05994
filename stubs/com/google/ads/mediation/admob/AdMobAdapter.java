/*
 * Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): this class only names
 * the network whose extras an AdRequest carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
