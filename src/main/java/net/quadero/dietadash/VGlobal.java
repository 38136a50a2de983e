/*
 * Static app-wide values: an ad-free flag and the ad-removal product id.
 */
package net.quadero.dietadash;

public class VGlobal {
    public static Boolean removeAds = false;

    public static String skuNoAds = "dietadash_noads";
}
