// Stand-in for the Mobile Ads SDK's error type (see MobileAds); the stand-in never reports one.
package com.google.android.gms.ads;

public class AdError {
}
