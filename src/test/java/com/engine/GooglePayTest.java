package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StandInStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    @Before
    public void listProducts() {
        StandInStore.reset();
        StandInStore.list("coins_pack", "$0.99");
        StandInStore.list("remove_ads", "$1.99");
        // Static field, so it is reset here; each flow below is expected to leave it back at 0
        // when it ends.
        GooglePayActive.isPayTime = 0;
    }

    @Test
    public void paidBuysConsumeTheConsumableAndKeepTheItem() throws Exception {
        TestGame log = TestGame.capture();
        TestGame.start(null);
        assertTrue(GooglePayActive.IsGoogleIapOk());
        // Purchases succeed only after setPays(true); the unpaid test relies on the reset leaving
        // them unpaid.
        StandInStore.setPays(true);
        GooglePayActive.BuyItem("coins_pack");
        TestGame.idle();
        assertTrue(log.has("nativeBuyItem coins_pack"));
        // The consumable is no longer owned once bought, because the purchase is consumed;
        // remove_ads below stays owned.
        assertFalse(StandInStore.owns("coins_pack"));
        GooglePayActive.BuyItem("remove_ads");
        TestGame.idle();
        assertTrue(log.has("nativeBuyItem remove_ads"));
        assertTrue(StandInStore.owns("remove_ads"));
        assertEquals(0, GooglePayActive.isPayTime);
        assertEquals("$1.99", GooglePayActive.QueryItemPrice("remove_ads"));
    }

    @Test
    public void unpaidAndUnknownBuysGiveNothing() throws Exception {
        TestGame log = TestGame.capture();
        TestGame.start(null);
        GooglePayActive.BuyItem("coins_pack");
        TestGame.idle();
        // The toast text nests three prefixes: "Error: ", then "Error purchasing: ", then the
        // IabResult message.
        assertEquals("Error: Error purchasing: IabResult: Purchase not paid: coins_pack",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, GooglePayActive.isPayTime);
        int toasts = ShadowToast.shownToastCount();
        // An unlisted SKU shows no further toast, sends no engine callback, and its price query
        // returns "error".
        GooglePayActive.BuyItem("gold");
        TestGame.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, GooglePayActive.isPayTime);
        assertFalse(log.has("nativeBuyItem coins_pack"));
        assertEquals("error", GooglePayActive.QueryItemPrice("gold"));
    }

    @Test
    public void ownedConsumableIsConsumedAtStart() throws Exception {
        TestGame log = TestGame.capture();
        // Owned before the game starts, so the startup inventory check finds it, consumes it and
        // reports it to the engine.
        StandInStore.giveOwned("coins_pack");
        TestGame.start(null);
        assertTrue(log.has("nativeBuyItem coins_pack"));
        assertFalse(StandInStore.owns("coins_pack"));
        assertEquals(0, GooglePayActive.isPayTime);
    }
}
