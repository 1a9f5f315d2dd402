// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
