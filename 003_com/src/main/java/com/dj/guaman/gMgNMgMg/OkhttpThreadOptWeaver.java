/*
 * Declares the okhttpOptimize weaving group. Its one ReplaceNewInvoke hook pairs a
 * ThreadPoolExecutor with an OkhttpTrace and performs no work.
 */
package com.dj.guaman.gMgNMgMg;

import com.dj.guaman.gMgNMggN.OkhttpTrace;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ThreadPoolExecutor;

@Weaver
@Group("okhttpOptimize")
public class OkhttpThreadOptWeaver {

    @ReplaceNewInvoke
    public static void onOkhttpPoolCreated(ThreadPoolExecutor executor, OkhttpTrace threadTrace) {

    }

}
