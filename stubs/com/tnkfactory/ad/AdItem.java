package com.tnkfactory.ad;

/**
 * Stand-in for the ad SDK's ad item, what a listener is handed. An interface, as a banner is a
 * view and an item both.
 */
public interface AdItem {
    String getPlacementId();

    void setValue(String key, String value);
}
