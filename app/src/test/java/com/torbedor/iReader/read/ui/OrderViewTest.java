/*
 * Builds a ReadOrder with an amount of 30 and four fee buttons, then binds it to ReadOrderView and
 * ReadVipOrderView. It checks which buttons show, with what text, and that taps reach an
 * OrderActionListener. That listener appends every callback to one list, so assertions pick
 * entries by index in tap order. A third test opens ActivityFee and ActivityReFee on the same
 * order URL and checks that the WebFragment in each loads it.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.core.valviVio.bean.FeeButton;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The order page of a paid chapter: its price, the buttons it offers, and what a tap hands on. */
@RunWith(RobolectricTestRunner.class)
public class OrderViewTest {

    /** A tap well after the last one anywhere (the views ignore a quick second tap; the time is app-wide). */
    private static void tap(View view) {
        // The fake clock is stepped in 100 ms until no quick-click window is open, then 2 seconds
        // more; without this, a tap soon after the last one would be ignored and heard would miss
        // an entry.
        while (Util.inQuickClick()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    /** Keeps what the order page hands on: the order, the auto-buy state or the button. */
    private static OrderActionListener recorder(List<Object> heard) {
        // Each callback appends its argument: a ReadOrder, a Boolean or a FeeButton. The auto flag
        // of onFeeButtonClick is not kept.
        return new OrderActionListener() {
            public void onOrderClick(ReadOrder order) { heard.add(order); }
            public void onAutoBuyChanged(boolean open) { heard.add(open); }
            public void onFeeButtonClick(FeeButton button, boolean auto) { heard.add(button); }
        };
    }

    private static FeeButton button(String name, String type) {
        FeeButton b = new FeeButton();
        b.mName = name;
        b.mType = type;
        // The type is appended to the URL, so each button's URL differs.
        b.mUrl = "http://127.0.0.1/order?type=" + type;
        return b;
    }

    /**
     * The server's auto-buy value becomes mAutoBuy: 1 in the first test and 0 for the VIP page.
     */
    private static ReadOrder order(int serverAutoBuy) {
        ReadOrder order = new ReadOrder();
        order.mFeePreInfo = new FeePreInfo();
        order.mFeePreInfo.mAmount = "30";
        order.mFeePreInfo.mAutoBuy = serverAutoBuy;
        // no reward video is offered (the ad module's stand-in has none), so the video button
        // stays hidden and the similar free books show in its place
        order.downloadInfo = new com.torbedor.iReader.core.valviVio.bean.DownloadInfo();
        // The order of buttons matters: index 1 is Buy, the button the tests expect on top and
        // assertSame against.
        order.mFeePreInfo.mFeeButtons = new FeeButton[]{button("Watch", "video_ad"),
                button("Buy", "api_command"), button("Similar", "go_similar_book"), button("More", "half_h5")};
        return order;
    }

    @Test
    public void orderPageOffersItsButtonsAndHandsTheTapOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadOrderView view = new ReadOrderView(activity, ReadOrderView.MODE_PORTRAIT);
        List<Object> heard = new ArrayList<>();
        view.setListener(recorder(heard));
        ReadOrder order = order(1);
        view.setReadOrder(order);

        // The amount "30" is shown with the prefix 共.
        assertEquals("共30", ((TextView) view.findViewById(R.id.Id_amount_tv)).getText().toString());
        TextView top = view.findViewById(R.id.Id_button_top);
        TextView bottom = view.findViewById(R.id.Id_button_bottom);
        // Buy is on top and Similar below; the first entry, Watch, shows on neither.
        assertEquals("Buy", top.getText().toString());
        assertEquals("Similar", bottom.getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        tap(top);
        assertSame(order.mFeePreInfo.mFeeButtons[1], heard.get(0));

        // the server has auto-buy on for the book; the reader's "off" wins over it
        assertTrue(order.mFeePreInfo.getAutoBuySwitch());
        // The auto-buy tap is the second callback, so its Boolean is at index 1.
        tap(view.findViewById(R.id.Id_auto_buy_tv));
        assertEquals(false, heard.get(1));
        assertFalse(order.mFeePreInfo.getAutoBuySwitch());
        // A freshly built order with server value 1 also reads off, so the reader's choice is kept
        // outside the order object.
        assertFalse(order(1).mFeePreInfo.getAutoBuySwitch());
    }

    @Test
    public void vipOrderPageOpensTheVipOrderAndHidesBuyingForAShortBook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadVipOrderView view = new ReadVipOrderView(activity, ReadVipOrderView.MODE_NONE);
        List<Object> heard = new ArrayList<>();
        view.setActionListener(recorder(heard));
        ReadOrder order = order(0);
        view.setReadOrder(order);
        TextView top = view.findViewById(R.id.Id_button_top);
        assertEquals("Buy", top.getText().toString());
        tap(top);
        assertSame(order.mFeePreInfo.mFeeButtons[1], heard.get(0));
        // Opening VIP hands on the whole order, and only onOrderClick adds a ReadOrder, so index 1
        // is that call.
        tap(view.findViewById(R.id.ll_open_vip));
        assertSame(order, heard.get(1));

        ReadOrder shortBook = order(0);
        // The same view is reused; a short-book flag of 1 hides both the top button and the
        // amount.
        shortBook.downloadInfo.shortBookFlag = 1;
        view.setReadOrder(shortBook);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.Id_amount_tv).getVisibility());
    }

    @Test
    public void feePageShowsTheOrderItIsOpenedOn() {
        // The same order URL goes to ActivityFee as feeUrl, with start_from 1, and to
        // ActivityReFee as url.
        String order = URL.URL_PACKORDER + "&bid=30001&cid=3";
        ActivityFee fee = Robolectric.buildActivity(ActivityFee.class,
                new Intent().putExtra("feeUrl", order).putExtra("start_from", 1)).setup().get();
        // In both activities the WebFragment sits in android.R.id.list_container; ShadowWebView
        // reports the last URL it was asked to load.
        WebFragment page = (WebFragment) fee.getSupportFragmentManager().findFragmentById(android.R.id.list_container);
        assertEquals(order, shadowOf(page.getWebView()).getLastLoadedUrl());

        ActivityReFee reFee = Robolectric.buildActivity(ActivityReFee.class, new Intent().putExtra("url", order)).setup().get();
        page = (WebFragment) reFee.getSupportFragmentManager().findFragmentById(android.R.id.list_container);
        assertEquals(order, shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}
