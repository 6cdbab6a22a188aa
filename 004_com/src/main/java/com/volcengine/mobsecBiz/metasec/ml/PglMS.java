/*
 * Makes PglMSBase available in this package as a final, unextendable class with no additions.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import com.dj.muxiang.metasec.PglMSBase;

public final class PglMS extends PglMSBase {

}
