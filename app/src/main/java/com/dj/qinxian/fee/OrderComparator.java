package com.dj.qinxian.fee;

import java.util.Comparator;

/** The queue's order: local pending orders (type 4) last, the others first come, first served. */
class OrderComparator implements Comparator<FeeOrder> {
    @Override
    public int compare(FeeOrder a, FeeOrder b) {
        boolean aLocal = a.type == 4;
        boolean bLocal = b.type == 4;
        if (aLocal != bLocal) {
            return aLocal ? 1 : -1;
        }
        return Integer.compare(a.seq, b.seq);
    }
}
