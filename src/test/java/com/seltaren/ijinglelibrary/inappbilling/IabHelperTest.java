/*
 * Drives IabHelper against StandInBillingService, bound where the Play billing service would be.
 * The tests cover setup, an inventory query with SKU details, a purchase flow that fails, and an
 * inventory with one owned SKU. Every callback writes into the shared two-slot box, and await
 * pumps the main looper until slot 0 holds a result. Each test therefore starts an async call and
 * then awaits it.
 */
package com.seltaren.ijinglelibrary.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	/** The billing stand-in with one SKU owned: only the tests may do this. */
	static class OwnedDuckingService extends StandInBillingService {
		@Override
		protected Set<String> ownedSkus() {
			return Collections.singleton("ducking123456");
		}
	}

	/**
	 * Slot 0 holds the latest IabResult and is what await polls; slot 1 holds the Inventory or
	 * Purchase that came with it.
	 */
	private final Object[] box = new Object[2];

	private IabHelper setUpHelper(StandInBillingService service) {
		Application app = RuntimeEnvironment.getApplication();
		// The service's binder is registered for this bind intent, so the helper's bindService
		// reaches it.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", service.getClass().getName()), service.onBind(intent));
		IabHelper helper = new IabHelper(app, "key");
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				box[0] = result;
			}
		});
		IabResult setup = (IabResult) await();
		assertTrue(setup.getMessage(), setup.isSuccess());
		// Cleared so the next await waits for the next callback instead of returning the setup
		// result.
		box[0] = null;
		return helper;
	}

	private final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// The payload is stored before the result because await returns as soon as slot 0 is
			// set.
			box[1] = inv;
			box[0] = result;
		}
	};

	private Object await() {
		// At most 500 rounds of looper idle plus a 10 ms sleep, about 5 s, since the billing work
		// may finish off the main thread.
		for (int i = 0; i < 500 && box[0] == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (box[0] == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertNotNull("no callback", box[0]);
		return box[0];
	}

	@Test
	public void inventoryQueryGivesPricesAndNoPurchase() {
		IabHelper helper = setUpHelper(new StandInBillingService());
		// Three SKUs are requested; the unknown one gets no details, so the map holds 2.
		helper.queryInventoryAsync(true, Arrays.asList("cue123456", "jingle_ims_station_ids", "unknown_sku"), inventoryListener);
		assertTrue(helper.mAsyncInProgress);
		IabResult result = (IabResult) await();
		assertTrue(result.getMessage(), result.isSuccess());
		assertFalse(helper.mAsyncInProgress);

		Inventory inv = (Inventory) box[1];
		assertEquals(2, inv.getSkuMap().size());
		SkuDetails cue = inv.getSkuDetails("cue123456");
		assertEquals("$1.99", cue.getPrice());
		// The amount is in millionths of the currency: 1.99 × 1 000 000 = 1 990 000.
		assertEquals(1990000, cue.getPriceAmount());
		assertEquals("USD", cue.getCurrency());
		assertEquals("Station IDs", inv.getSkuDetails("jingle_ims_station_ids").getTitle());
		assertFalse(inv.hasPurchase("cue123456"));
		assertFalse(inv.hasPurchase("jingle_ims_station_ids"));
	}

	@Test
	public void buyEndsInFailure() {
		IabHelper helper = setUpHelper(new StandInBillingService());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, "jingle_ims_station_ids", 13243, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				box[1] = info;
				box[0] = result;
			}
		}, "");
		IabResult result = (IabResult) await();
		assertTrue(result.isFailure());
		assertNull(box[1]);
		assertFalse(helper.mAsyncInProgress);
		// After the flow has failed, a late result for request code 13243 is not handled.
		assertFalse(helper.handleActivityResult(13243, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void ownedSkuIsReportedPurchased() {
		IabHelper helper = setUpHelper(new OwnedDuckingService());
		// With no SKU list given, the owned SKU still comes back with its details, as the price
		// check shows.
		helper.queryInventoryAsync(inventoryListener);
		IabResult result = (IabResult) await();
		assertTrue(result.getMessage(), result.isSuccess());

		Inventory inv = (Inventory) box[1];
		assertTrue(inv.hasPurchase("ducking123456"));
		assertEquals("ducking123456", inv.getPurchase("ducking123456").getSku());
		assertEquals("$1.99", inv.getSkuDetails("ducking123456").getPrice());
		assertFalse(inv.hasPurchase("cue123456"));
	}
}
