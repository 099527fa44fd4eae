/*
 * Callback handed through showPromotionWeb to the delegate, with a single hook, actionClose.
 */
package com.garvobex.onesdk.frame;

public interface PromotionWebListener {
    void actionClose();
}
