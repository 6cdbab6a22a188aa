/*
 * Declares an empty final class with no members in this package.
 */
package com.dj.qinxian.placeholder;

public final class Placeholder {
}
