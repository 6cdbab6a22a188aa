/*
 * Stand-in for the Qumeng (QM) ad SDK: its banner view type, named in the remote class map.
 */
package com.qumeng.advlib.ui.banner;

public interface Banner {
}
