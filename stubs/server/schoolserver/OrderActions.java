package schoolserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolState.Account;
import schoolserver.SchoolState.Order;
import schoolserver.SchoolState.Product;
import schoolserver.SchoolState.ProductParam;
import schoolserver.SchoolState.Service;

import static schoolserver.SchoolServer.PAY;

/**
 * Products, orders and payment of the stand-in school server (DcCode replies). Payment is a
 * billing stand-in: paying always answers that the order is unpaid; only test code marks an order
 * paid (SchoolState.markOrderPaid).
 */
public class OrderActions {

	static void register(SchoolServer s) {
		s.on(PAY, "GetProductList", true, OrderActions::products);
		s.on(PAY, "GetProductParam", true, OrderActions::productParams);
		s.on(PAY, "SaveOrder", true, OrderActions::createOrder);
		s.on(PAY, "PayOrder", true, OrderActions::payOrder);
		s.on(PAY, "CloseOrder", true, OrderActions::closeOrder);
		s.on(PAY, "GetMyOrderList", true, OrderActions::myOrders);
		s.on(PAY, "GetMyPayService", true, OrderActions::myServices);
	}

	private static Product product(Request r, int id) {
		for (Product p : r.state.products)
			if (p.iID == id)
				return p;
		return null;
	}

	private static ProductParam param(Product p, int id) {
		for (ProductParam pp : p.params)
			if (pp.iID == id)
				return pp;
		return null;
	}

	static Object products(Request r) {
		r.account();
		List<Object> rows = new ArrayList<Object>();
		for (Product p : r.state.products) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iID", p.iID);
			row.put("cName", p.cName);
			row.put("cSimple", p.cSimple);
			row.put("cImage", p.cImage);
			row.put("cDescription", p.cDescription);
			row.put("iType", p.iType);
			row.put("iOrgID", r.state.school.iOrgID);
			row.put("cOrgName", r.state.school.cOrgName);
			rows.add(row);
		}
		return r.dcRows(rows);
	}

	/** The price options of iProductID. */
	static Object productParams(Request r) {
		r.account();
		Product p = product(r, r.intParam("iProductID", 0));
		if (p == null)
			return r.dc(-1, "商品不存在");
		return r.dcRows(p.params);
	}

	/** An unpaid order (等待交易) for a product's price option. */
	static Object createOrder(Request r) {
		Account a = r.account();
		Product p = product(r, r.intParam("iProductID", 0));
		ProductParam pp = p == null ? null : param(p, r.intParam("iParamID", 0));
		if (pp == null)
			return r.dc(-1, "请选择商品规格");
		Order o = new Order();
		o.iID = r.state.newId();
		o.iAccountID = a.iAccountID;
		o.iProductID = p.iID;
		o.iParamID = pp.iID;
		o.cTitle = p.cName + "（" + pp.cName + "）";
		o.fMoney = pp.fMoney;
		o.fTotalMoney = pp.fMoney;
		o.iLength = pp.iCalValue;
		o.iStatus = 0;
		o.dCreateTime = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		r.state.orders.add(o);
		Map<String, Object> m = r.dc(0, "订单已生成");
		m.put("iID", o.iID);
		m.put("cTitle", o.cTitle);
		m.put("fTotalMoney", o.fTotalMoney);
		return m;
	}

	private static Order order(Request r) {
		for (Order o : r.state.orders)
			if (o.iID == r.intParam("iID", 0) && o.iAccountID == r.account().iAccountID)
				return o;
		return null;
	}

	/** The billing stand-in: no payment goes through. */
	static Object payOrder(Request r) {
		Order o = order(r);
		if (o == null || o.iStatus != 0)
			return r.dc(-1, "订单不存在或已关闭");
		return r.dc(-2, "支付未完成，订单尚未付款");
	}

	static Object closeOrder(Request r) {
		Order o = order(r);
		if (o == null || o.iStatus != 0)
			return r.dc(-1, "订单不存在或不能关闭");
		o.iStatus = 3;
		return r.dc(0, "订单已关闭");
	}

	static Object myOrders(Request r) {
		Account a = r.account();
		List<Object> rows = new ArrayList<Object>();
		for (Order o : r.state.orders) {
			if (o.iAccountID != a.iAccountID)
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iID", o.iID);
			row.put("iUserID", a.iAccountID);
			row.put("cTitle", o.cTitle);
			row.put("iProductID", o.iProductID);
			row.put("iParamID", o.iParamID);
			row.put("fMoney", o.fMoney);
			row.put("iLength", o.iLength);
			row.put("fTotalMoney", o.fTotalMoney);
			row.put("iStatus", o.iStatus);
			row.put("dCreateTime", o.dCreateTime);
			row.put("dTradeTime", o.dTradeTime);
			row.put("cLoginName", a.cLogin);
			row.put("cUserChiName", a.cUserChiName);
			rows.add(0, row);
		}
		return r.dcRows(rows);
	}

	/** The account's paid services, bIsVaild while their time span holds. */
	static Object myServices(Request r) {
		Account a = r.account();
		String now = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		List<Object> rows = new ArrayList<Object>();
		for (Service s : a.services) {
			Product p = product(r, s.iProductID);
			ProductParam pp = param(p, s.iParamID);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iID", s.iID);
			row.put("iUserID", a.iAccountID);
			row.put("iProductID", p.iID);
			row.put("cProductName", p.cName);
			row.put("iProductType", p.iType);
			row.put("iParamID", s.iParamID);
			row.put("cParamName", pp == null ? "" : pp.cName);
			row.put("dBegimTm", s.dBegimTm);
			row.put("dEndTm", s.dEndTm);
			row.put("bIsVaild", s.dBegimTm.compareTo(now) <= 0 && s.dEndTm.compareTo(now) >= 0);
			row.put("cDesc", p.cDescription);
			rows.add(row);
		}
		return r.dcRows(rows);
	}
}
