package com.dj.muxiang.beizi;

import com.beizi.fusion.BeiZiCustomController;

/**
 * The controller BeiZi starts with when none was set: the SDK's own defaults for the device data
 * it may read.
 */
class DefaultCustomController extends BeiZiCustomController {
}
