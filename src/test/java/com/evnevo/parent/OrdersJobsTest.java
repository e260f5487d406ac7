/*
 * Tests the product list, the pay screen and my orders, all reached from the Baby page's side
 * menu. openFromMenu finds a menu entry by name and returns the intent it starts. HealthJobsTest
 * also uses it. rows renders a list as one line per row. waitForMessage and message read alert
 * dialogs. The first test buys from the pay screen and checks the server's order list. The second
 * seeds two unpaid orders straight into server state before login, then pays, closes and marks one
 * paid. It reads iStatus on the very objects it added, which the server is expected to change.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.parent.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolState;

/** Product services, buying one, and my orders, reached from the Baby page's side menu. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest extends AppTestBase {

	/** Taps the side-menu entry of the Baby page and returns the screen it opens. */
	static Intent openFromMenu(IndexActivity hub, String name) throws Exception {
		// Matches entries by Menu.getName and clicks the row with a freshly built view, using the
		// position as both position and id. An unknown name fails with the name in the message.
		ListView menu = (ListView) hub.findViewById(R.id.lvMenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (name.equals(((Menu) menu.getAdapter().getItem(i)).getName())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return waitForStart(hub, 5000);
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** The texts of a list's rows, built as the list shows them. */
	static String rows(ListView list) {
		// collect leaves "text " pieces, and setCharAt turns the last space into the row's
		// newline. For example, texts "A" and "B" give "A B\n". Each row needs some visible text.
		// Otherwise the previous character is overwritten, and on the first row the index would be
		// -1.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), sb);
			sb.setCharAt(sb.length() - 1, '\n');
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The newest dialog, once it shows a message containing part. */
	static AlertDialog waitForMessage(final String part) throws Exception {
		// Matches on part of the message, so a longer text passes. The latest dialog is read again
		// after the wait.
		waitUntil("a dialog saying " + part, 10000, () -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d.isShowing() && message(d).contains(part);
		});
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void productsAndBuyingLeaveAnUnpaidOrder() throws Exception {
		IndexActivity hub = loginToHub();
		Intent next = openFromMenu(hub, "商品服务");
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
		final ListView products = (ListView) list.findViewById(R.id.listViewOrder);
		waitUntil("the products", 10000, () -> products.getAdapter() != null);
		String shown = rows(products);
		assertTrue(shown, shown.contains("宝贝成长 成长记录与班级分享"));
		assertTrue(shown, shown.contains("平安接送 接送管理与记录"));

		// Position 1 of the product list leads to the pay screen for "家园互动".
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
		Intent payIntent = waitForStart(list, 5000);
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		assertEquals("家园互动", ((TextView) pay.findViewById(R.id.payName)).getText().toString());
		final ListView options = (ListView) pay.findViewById(R.id.payParams);
		waitUntil("the price options", 10000, () -> options.getAdapter() != null);
		assertEquals("一个月　10.0元\n一学期　50.0元\n", rows(options));

		// buying with no option chosen asks for one
		pay.findViewById(R.id.payBtnBuy).performClick();
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().orders.isEmpty());

		// Choosing the option at position 1 makes the order carry param id 22 and status 0.
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		pay.findViewById(R.id.payBtnBuy).performClick();
		AlertDialog unpaid = waitForMessage("订单尚未支付");
		assertEquals("订单尚未支付，可在“我的订单”中继续支付", message(unpaid));
		assertEquals(1, server.state().orders.size());
		SchoolState.Order order = server.state().orders.get(0);
		assertEquals(0, order.iStatus);
		assertEquals(22, order.iParamID);
		// The dialog's positive button must close the pay screen.
		unpaid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the pay screen to close", 5000, () -> pay.isFinishing());
	}

	/**
	 * Builds an order as the billing side would leave it unpaid. It takes a new server id and the
	 * logged-in account, with total equal to money, length 1 and a creation time in the server's
	 * format.
	 */
	private static SchoolState.Order unpaidOrder(int productId, int paramId, String title, float money) {
		SchoolState.Order o = new SchoolState.Order();
		o.iID = server.state().newId();
		o.iAccountID = server.state().account(LOGIN).iAccountID;
		o.iProductID = productId;
		o.iParamID = paramId;
		o.cTitle = title;
		o.fMoney = money;
		o.fTotalMoney = money;
		o.iLength = 1;
		o.dCreateTime = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		server.state().orders.add(o);
		return o;
	}

	@Test
	public void myOrdersPayCloseAndPaidServices() throws Exception {
		// The orders are added before login so that my orders loads them. second is added later
		// and is expected in row 0.
		SchoolState.Order first = unpaidOrder(2, 21, "家园互动（一个月）", 10f);
		SchoolState.Order second = unpaidOrder(4, 41, "平安接送（一个月）", 10f);
		IndexActivity hub = loginToHub();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, openFromMenu(hub, "商品服务")).setup().get();
		list.findViewById(R.id.buttonOrder).performClick();
		Intent next = waitForStart(list, 5000);
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		final MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
		final ListView orders = (ListView) mine.findViewById(R.id.myOrderList);
		waitUntil("my orders", 10000, () -> orders.getAdapter() != null);
		// newest first, each with its state and the pay and close buttons of an open order
		assertEquals("平安接送（一个月） 订单号： " + second.iID + " 下单时间： " + second.dCreateTime
				+ " 付款时间： 金额： 10.0 等待交易 付款 关闭订单\n", rows(orders).split("\n")[0] + "\n");
		assertTrue(rows(orders).split("\n")[1].contains("家园互动（一个月）"));
		// The empty-services label shows because nothing is paid yet.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myServiceEmpty).getVisibility());

		// paying: the billing answers unpaid and the order stays open
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.buttonBuy).performClick();
		waitForMessage("订单尚未支付").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, first.iStatus);

		// closing asks first; 取消 keeps the order, 确定 closes it
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.buttonClose).performClick();
		waitForMessage("确定关闭此订单？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs pending work before checking that the cancelled close left status 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, second.iStatus);
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.buttonClose).performClick();
		waitForMessage("确定关闭此订单？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for row 0 to show the closed state. Then it checks the toast, status 3 and that
		// the open-order buttons are gone.
		waitUntil("the closed order", 10000, () -> rows(orders).split("\n")[0].contains("关闭交易"));
		assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(3, second.iStatus);
		assertFalse(rows(orders), rows(orders).split("\n")[0].contains("付款 关闭订单"));

		// the billing side marks the first order paid: it shows so, and its service is opened
		server.state().markOrderPaid(first.iID);
		// A new screen is built from the same intent so its lists load afresh from the changed
		// server state.
		final MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
		final ListView services = (ListView) again.findViewById(R.id.myServiceList);
		final ListView orders2 = (ListView) again.findViewById(R.id.myOrderList);
		waitUntil("my services", 10000, () -> services.getAdapter() != null && orders2.getAdapter() != null);
		// Row 1, the first order, now shows success, and exactly one service row lists the paid
		// product with its length.
		assertTrue(rows(orders2), rows(orders2).split("\n")[1].contains("交易成功"));
		assertEquals(1, services.getAdapter().getCount());
		assertTrue(rows(services), rows(services).startsWith("家园互动 一个月\n"));
		assertEquals(View.GONE, again.findViewById(R.id.myServiceEmpty).getVisibility());
	}
}
