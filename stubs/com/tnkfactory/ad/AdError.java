package com.tnkfactory.ad;

/**
 * Stand-in for the ad SDK's error: carries a message.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
