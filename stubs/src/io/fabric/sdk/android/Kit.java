// Stand-in for Fabric's Kit (crash reporting service, can't be had here).
package io.fabric.sdk.android;

/**
 * Empty, unlike the real Kit.
 */
public abstract class Kit {
}
