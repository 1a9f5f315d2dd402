// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
package com.facebook.ads;

public final class AdSettings {
    /**
     * Ignored here; the SDK would register a test device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
