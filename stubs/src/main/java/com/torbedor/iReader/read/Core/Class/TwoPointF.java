// Stands in for the native layout engine's message payload: the two corners of the text selection
// that the engine sends with message 2000 (show the highlight menu).
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

public class TwoPointF {
    public PointF mPoint1;
    public PointF mPoint2;
}
