/*
 * Declares the lottieThreadOpt weaving group, which holds no hooks.
 */
package com.dj.guaman.gMgNMgMg;

import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group("lottieThreadOpt")
public class LottieThreadOpt {
}
