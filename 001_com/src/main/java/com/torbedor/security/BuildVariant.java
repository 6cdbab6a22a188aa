/*
 * Holds no members; the private constructor keeps it from being instantiated.
 */
package com.torbedor.security;

public final class BuildVariant {
  private BuildVariant() {
  }
}
