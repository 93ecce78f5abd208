// Stand-in for the ads SDK (play-services-ads is not served here): what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
