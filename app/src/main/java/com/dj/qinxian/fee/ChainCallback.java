package com.dj.qinxian.fee;

import com.dj.qinxian.listener.ActionCancelListener;

/**
 * A callback that hands an order's result on to the next step of a chain of orders; the player
 * is refreshed by the chain's last step, not on each of these.
 */
public interface ChainCallback extends ActionCancelListener<FeeResult> {
}
