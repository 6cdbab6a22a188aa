/*
 * Stand-in for the Kuaishou (KS) ad SDK: its crash-report parameters (obfuscated name), the type a
 * code hook takes.
 */
package com.kwad.sdk.crash;

public class c {
}
