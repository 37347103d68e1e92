/*
 * Tests the Android store kit manager's purchase flow against a local HttpServer. The HTTP proxy
 * properties send every request for the shop's check URL to that server, so each receipt the game
 * posts lands in receipts. State changes are fed straight to the purchase observer, and the native
 * lines and posted receipts are compared with what each state should produce.
 */
package com.bz.bige.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.bz.bige.BigeGameActivity;
import com.bz.bige.BigeMain;
import com.bz.bige.Engine;
import com.bz.bige.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private BigeGameActivity game;
	private GLSurfaceView glView;
	/** The receipts that reached the shop's check URL. */
	private final List<String> receipts = new ArrayList<String>();
	private HttpServer shop;
	/**
	 * This host is never reached directly: the proxy properties send the request to the local
	 * server, which answers only this path.
	 */
	private static final String CHECK_URL = "http://shop.example/mm/ios_receipt/gp_check.php";

	@Before
	public void launchWithALocalShop() throws Exception {
		game = Engine.launch().get();
		glView = game.findViewById(R.id.glView);
		// Port 0 lets the system pick a free port, which is read back for the proxy property.
		shop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		shop.createContext("/mm/ios_receipt/gp_check.php", exchange -> {
			receipts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// The reply "ok" is exactly the two bytes declared here.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		shop.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + shop.getAddress().getPort());
		// Clears the launch output so each test sees only its own native lines.
		Engine.clear();
	}

	@After
	public void closeTheShop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		shop.stop(0);
	}

	private void purchaseStateChanges(Consts.PurchaseState state, String payload) throws Exception {
		// Feeds one state change for item gem directly to the purchase observer, then waits for
		// any native call it queued.
		ResponseHandler.sPurchaseObserver.onPurchaseStateChange(state, "gem", 3, 0L, payload);
		Engine.sync(glView);
	}

	private String receipt(String message) {
		// The expected receipt body, with this installation's UUID and the random code written as
		// *.
		return "sb=false&lang=en&receipt=&uuid=" + game.getOesRoot().getUUID() + "&c=*&pid=gem&msg=" + message + "&date=";
	}

	/** Compares the receipts with their random code as *. */
	private void assertReceipts(String... expected) {
		List<String> got = new ArrayList<String>();
		for (String receipt : receipts) {
			// The numeric c field changes every run, so it is masked before the comparison.
			got.add(receipt.replaceAll("&c=\\d+&", "&c=*&"));
		}
		assertEquals(Arrays.asList(expected), got);
	}

	@Test
	public void unpaidRequestIsAPurchaseError() throws Exception {
		assertTrue(BigeMain.mStoreKitManager.isCanUseStore());
		// The request returns true, yet native code must get a purchase error naming
		// RESULT_USER_CANCELED, and no receipt is posted.
		assertTrue(BigeMain.mStoreKitManager.requestPurchase("gem"));
		Engine.sync(glView);
		assertEquals(Arrays.asList("nativeOnPurchaseError(\"gem\", 0, \"request purchase returned "
				+ "RESULT_USER_CANCELED\", \"\", 1, 0)"), Engine.lines());
		assertTrue(receipts.isEmpty());
	}

	@Test
	public void purchasedItemReachesNativeAndItsReceiptTheShop() throws Exception {
		// With payload mgem_m, one state change with 0 reaches native code and a success receipt
		// is posted.
		purchaseStateChanges(Consts.PurchaseState.PURCHASED, "mgem_m");
		assertEquals(Arrays.asList("nativeOnPurchaseStateChange(0, \"gem\", 3)"), Engine.lines());
		assertReceipts(receipt("success"));
	}

	@Test
	public void wrongPayloadIsAPurchaseError() throws Exception {
		BigeMain.mStoreKitManager.requestPurchase("gem");
		Engine.sync(glView);
		Engine.clear();
		// After a request, a purchase carrying a different payload must reach native code as a
		// purchase error and be posted as a receipt error.
		purchaseStateChanges(Consts.PurchaseState.PURCHASED, "forged");
		assertEquals(Arrays.asList("nativeOnPurchaseError(\"gem\", 3, \"request purchase returned "
				+ "RESULT_USER_CANCELED\", \"\", 1, 0)"), Engine.lines());
		assertReceipts(receipt("receipt error"));
	}

	@Test
	public void canceledAndRefundedPostTheirReceipts() throws Exception {
		purchaseStateChanges(Consts.PurchaseState.CANCELED, "mgem_m");
		purchaseStateChanges(Consts.PurchaseState.REFUNDED, "mgem_m");
		// Canceled and refunded states print nothing for native code, but each posts its own
		// receipt, in order.
		assertTrue(Engine.lines().isEmpty());
		assertReceipts(receipt("canceled error"), receipt("refunded"));
	}

	@Test
	public void postGivesTheShopsAnswerOrNullWhenTheShopIsDown() throws Exception {
		View progressBar = game.findViewById(R.id.progressBar);
		assertEquals("ok", game.getOesRoot().connectHttpServerAndReceiveStringViaPost(CHECK_URL, "a=1", true));
		// With the server stopped, the post fails and returns null. The progress bar must still
		// end up hidden once the looper runs the UI change.
		shop.stop(0);
		assertNull(game.getOesRoot().connectHttpServerAndReceiveStringViaPost(CHECK_URL, "a=2", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progressBar.getVisibility());
		assertReceipts("a=1");
	}

	@Test
	public void activityResultsGoToTheStoreKitManagerFirst() {
		final List<Integer> asked = new ArrayList<Integer>();
		// Replaces the static manager with one that records request codes, so the test can see
		// that BigeMain offers it the activity result.
		BigeMain.mStoreKitManager = new bzStoreKitManagerAndroid(game, glView) {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				asked.add(requestCode);
				return true;
			}
		};
		Intent request = new Intent("BUY");
		game.startActivityForResult(request, 7);
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(7), asked);
	}
}
