// Stand-in for the Mobile Ads SDK's load error (see MobileAds); the stand-in never reports one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
