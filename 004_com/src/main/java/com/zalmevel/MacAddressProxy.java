/*
 * Replaces the bodies of three identifier methods in the Getui and AnyThink SDKs so that each
 * returns an empty string without calling Origin. The original lookup never runs.
 */
package com.zalmevel;

import android.content.Context;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group(value = "MacProxy")
public class MacAddressProxy {

    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.getui.gtc.dim.c.a") // 目标插桩类
    @TargetMethod(methodName = "g") // 目标方法
    public static String fakeGetuiId(Context context){
        return "";
    }

    /**
     * The two AnyThink hooks target overloads of a with different parameter lists: one with no
     * arguments and one taking a Context.
     */
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.anythink.china.c.d") // 目标插桩类
    @TargetMethod(methodName = "a") // 目标方法
    public static String fakeAnythinkId(){
        return "";
    }

    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.anythink.china.c.d") // 目标插桩类
    @TargetMethod(methodName = "a") // 目标方法
    public static String fakeAnythinkIdWithContext(Context context){
        return "";
    }

}
