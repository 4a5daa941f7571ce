/*
 * Drives the viewing-time purchase flow on the My tab under Robolectric against the server that
 * AppRun provides. products opens the product list and waits until every product in the server's
 * table is in it. row and text pick out a product's row and its fields. buy taps Buy, reads the
 * order number off the pay screen, pays with the zhifubao button and hands a cancelled result back
 * to the product list. PayTask.setPaidForTest decides whether that payment succeeds, and the
 * @After method sets it back to unpaid. The tests then check toasts, the server's orders table,
 * the user's viewing time, the confirmation popup and the bill list.
 */
package com.syvitia.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.MyTabTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;
import stubserver.CameraRoutes;

/** Buying viewing time from the My tab: products, an order, the Alipay stand-in's answer, the bill. */
@RunWith(RobolectricTestRunner.class)
public class BuyViewingTimeTest {

	/**
	 * Runs after every test, pass or fail, so a paid answer switched on by one test cannot make a
	 * later test's purchase succeed.
	 */
	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	static PayMoneySelecyActivity products(CaiHongMainActivity main) throws Exception {
		MyTabTest.myTab(main).findViewById(R.id.ll_live_service).performClick();
		PayMoneySelecyActivity products = AppRun.followTo(main, PayMoneySelecyActivity.class, 5000);
		ListView list = products.findViewById(R.id.id_recycle_view);
		// Counts the whole products table, not just this test's products, so the wait below holds
		// only once every product on the server is listed.
		int all = AppRun.server().table("products").size();
		// The adapter fills after the server answers, so the count is polled for up to 5000 ms
		// instead of being read once.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == all, 5000));
		return products;
	}

	/** The row of the product with the title. */
	static View row(PayMoneySelecyActivity products, String title) {
		ListView list = products.findViewById(R.id.id_recycle_view);
		// Walks every adapter item, not only the rows on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate and bind a fresh row for item i, built
			// from its data whether or not the item is on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(text(row, R.id.id_money_time))) {
				return row;
			}
		}
		// Fails with the missing title rather than returning null, so a caller's findViewById
		// cannot throw a bare NullPointerException.
		throw new AssertionError("no product " + title);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Buys the product of the row and pays in the pay screen; returns to the products when the pay screen closes. */
	static String buy(PayMoneySelecyActivity products, String title) throws Exception {
		row(products, title).findViewById(R.id.id_buy_btn).performClick();
		PayMethodSelectActivity pay = AppRun.followTo(products, PayMethodSelectActivity.class, 5000);
		// The order number is read before paying because it is the key later used to find the
		// order in the server's orders table.
		String order = text(pay.getWindow().getDecorView(), R.id.order_no);
		AppRun.click(pay, R.id.zhifubao_pay);
		// The pay screen closes itself once the payment answer arrives; waiting for that keeps the
		// next step from running too early.
		assertTrue(AppRun.idleUntil(pay::isFinishing, 5000));
		// Robolectric does not pass a finished activity's result back on its own, so the products
		// screen is handed RESULT_CANCELED with no data for the pay screen's intent, and its
		// result handling runs.
		shadowOf(products).receiveResult(pay.getIntent(), Activity.RESULT_CANCELED, null);
		AppRun.back(pay, products);
		return order;
	}

	@Test
	public void anUnpaidPurchaseFailsAndGivesNoTime() throws Exception {
		AppServer server = AppRun.server();
		// The month product has no original price and the year product has 360.00 as original
		// price and 300.00 as current price, so both price layouts are checked.
		CameraRoutes.addProduct(server, "月卡0701", "30.00", null, 30);
		CameraRoutes.addProduct(server, "年卡0701", "360.00", "300.00", 365);
		CaiHongMainActivity main = AppRun.login("13915000701", "secret1");
		String userId = server.find("users", "mobile", "13915000701").get("user_id").getAsString();
		PayMoneySelecyActivity products = products(main);
		// A newly logged-in user has no viewing time yet, so the no-time notice is visible.
		assertEquals(View.VISIBLE, products.findViewById(R.id.id_no_time).getVisibility());
		assertEquals("30.00", text(row(products, "月卡0701"), R.id.id_now_price));
		// A product with a null original price hides the original-price view instead of showing it
		// empty.
		assertEquals(View.GONE, row(products, "月卡0701").findViewById(R.id.id_origin_price).getVisibility());
		assertEquals("300.00", text(row(products, "年卡0701"), R.id.id_now_price));
		assertEquals("360.00", text(row(products, "年卡0701"), R.id.id_origin_price));

		String order = buy(products, "年卡0701");
		// The payment answer is unpaid, because the @After reset leaves the switch off, so the
		// failure toast appears.
		assertTrue(AppRun.toastShows("支付失败", 5000));
		JsonObject row = server.find("orders", "order_no", order);
		assertEquals("unpaid", row.get("status").getAsString());
		// The order records the current price 300.00, not the original 360.00.
		assertEquals("300.00", row.get("price").getAsString());
		// A failed payment adds no viewing time on the server.
		assertFalse(CameraRoutes.hasViewingTime(server, userId));
	}

	@Test
	public void aPaidPurchaseGivesTimeListsTheBillAndAsksBeforeBuyingMore() throws Exception {
		AppServer server = AppRun.server();
		CameraRoutes.addProduct(server, "月卡0702", "30.00", null, 30);
		CaiHongMainActivity main = AppRun.login("13915000702", "secret1");
		String userId = server.find("users", "mobile", "13915000702").get("user_id").getAsString();
		PayMoneySelecyActivity products = products(main);

		// Only the test's own call makes the Alipay stand-in answer paid.
		PayTask.setPaidForTest(true);
		// The paid switch is set before buy, so the pay screen gets the paid answer when it pays.
		buy(products, "月卡0702");
		assertTrue(AppRun.toastShows("支付成功", 5000));
		assertTrue(CameraRoutes.hasViewingTime(server, userId));
		TextView left = products.findViewById(R.id.id_residuce_time);
		// The 30-day product leaves 30 days, shown as 30天; the label refreshes asynchronously, so
		// it is polled.
		assertTrue(AppRun.idleUntil(() -> "30天".equals(left.getText().toString()), 5000));
		assertEquals(View.GONE, products.findViewById(R.id.id_no_time).getVisibility());

		// With ten days or more left, buying again asks first.
		row(products, "月卡0702").findViewById(R.id.id_buy_btn).performClick();
		// The Buy tap shows a popup rather than starting an activity, so the newest popup the
		// application recorded is the question.
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		assertEquals(products.getString(R.string.common_dialog_hint_content), text(ask.getContentView(), R.id.id_content));
		// A null from nextStarted within 200 ms shows that no pay screen was started while the
		// question is open.
		assertEquals(null, AppRun.nextStarted(200));
		// Cancelling the question leaves the products screen in front for the bill button below.
		ask.getContentView().findViewById(R.id.cancleBtn).performClick();

		AppRun.click(products, R.id.id_lookfor_bill);
		PayBillActivity bill = AppRun.followTo(products, PayBillActivity.class, 5000);
		RecyclerView trades = bill.findViewById(R.id.id_recycle_view);
		// Only the paid order exists for this new user, so the bill lists exactly one trade.
		assertTrue(AppRun.idleUntil(() -> trades.getAdapter().getItemCount() == 1, 5000));
		assertEquals(View.GONE, bill.findViewById(R.id.id_hava_no_bill).getVisibility());
	}
}
