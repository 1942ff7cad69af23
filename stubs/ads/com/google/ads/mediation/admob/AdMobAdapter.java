// Stand-in for the ad SDK's mediation adapter: only a name that ad requests key their extras by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
