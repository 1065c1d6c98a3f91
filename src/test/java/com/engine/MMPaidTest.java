package com.engine;

import static org.junit.Assert.assertTrue;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMPaidTest {
    @After
    public void unpaid() {
        Purchase.setPays(false);
    }

    @Test
    public void paidOrderReachesTheEngine() throws Exception {
        TestGame log = TestGame.capture();
        TestGame.start(null);
        assertTrue(MMPaid.IsSupportForMM());
        Purchase.setPays(true);
        MMPaid.Pay("300008");
        TestGame.idle();
        // The trailing space is where the reason goes; a paid order is expected to carry an empty
        // one.
        assertTrue(log.has("nativeOnMMStore 300008 true "));
    }

    @Test
    public void unpaidOrderReportsTheReason() throws Exception {
        TestGame log = TestGame.capture();
        TestGame.start(null);
        MMPaid.Pay("300008");
        TestGame.idle();
        assertTrue(log.has("nativeOnMMStore 300008 false " + Purchase.getReason(Purchase.ORDER_NOT_PAID)));
    }
}
