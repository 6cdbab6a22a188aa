package com.torbedor.iReader.module.proxy;

/**
 * The bridge to the common module of the plugins; not installed here, so it answers empty.
 */
public class CommonProxy extends Proxy {
}
