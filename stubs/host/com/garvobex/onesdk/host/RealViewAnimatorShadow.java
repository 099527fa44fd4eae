package com.garvobex.onesdk.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the phone stand-in (Robolectric host): Robolectric's default ViewAnimator shadow keeps
 * its own child index and does not wrap it as the framework does, so the demo's ViewFlipper would
 * show no page at all. This shadow replaces it without overriding anything, so the framework's
 * own ViewAnimator code runs. Named in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
