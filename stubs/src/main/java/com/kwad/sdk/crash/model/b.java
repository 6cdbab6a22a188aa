/*
 * Stand-in for the Kuaishou (KS) ad SDK: its crash model (obfuscated name), the type a code hook
 * takes.
 */
package com.kwad.sdk.crash.model;

public class b {
}
