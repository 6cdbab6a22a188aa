/*
 * Stand-in for the Kuaishou (KS) ad SDK: the ad loader (no ads are served).
 */
package com.kwad.sdk.api;

public class KsLoadManager {
}
