package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.FeeButton;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;

/** Hears the order page of a paid chapter: its order tapped, the auto-buy switch, a button. */
public interface OrderActionListener {
    void onOrderClick(ReadOrder order);

    void onAutoBuyChanged(boolean open);

    void onFeeButtonClick(FeeButton button, boolean auto);
}
