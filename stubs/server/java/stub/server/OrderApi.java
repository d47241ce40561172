package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.json;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

/**
 * Part of the stand-in server of the app's backend: seat maps, seat orders, group orders and the
 * stand-in Alipay and CCB pages. These pages never pay: an order is paid only by a test's call to
 * Store.markPaid; after that the pages answer the success text the app looks for.
 */
class OrderApi {

	static void register(Map<String, Function<Req, Object>> r) {
		r.put("movie/api/get_plan_site_status", OrderApi::seats);
		r.put("movie/api/real_check_and_order_seat", OrderApi::orderSeats);
		r.put("movie/api/pay_movie_order", OrderApi::payMovieOrder);
		r.put("movie/api/order_list", OrderApi::orderList);
		r.put("movie/api/close_order", OrderApi::closeOrder);
		r.put("order/api/alipay_wap", OrderApi::groupPay);
		r.put("pay/alipay/status", OrderApi::alipayStatus);
		r.put("pay/ccb/page", OrderApi::ccbPage);
	}

	private static Store s() {
		return StubServer.store();
	}

	/** Seats this member holds for a show (unpaid within ten minutes, or issued). */
	private static int held(String memberid, Store.Show sh) {
		int n = 0;
		for (Store.Order o : s().orders) {
			if (o.memberid.equals(memberid) && o.showtimeid.equals(sh.showtimeid) && ("paid".equals(o.state) || "unpaid".equals(o.state) && s().holdsSeats(o))) {
				n += o.seats.size();
			}
		}
		return n;
	}

	private static Object seats(Req r) {
		Store.Show sh = s().showByFeatureno(r.get("featureappno"));
		if (sh == null) {
			return fail("场次不存在");
		}
		Store.Hall h = s().hall(sh.plan);
		List<String> taken = s().takenSeats(sh);
		List<Object> seats = new ArrayList<Object>();
		for (int row = 1; row <= h.rows; row++) {
			for (int col = 1; col <= h.cols; col++) {
				String no = h.hallid + "-" + row + "-" + col;
				seats.add(map("graphRow", row, "graphCol", h.aisle > 0 && col > h.aisle ? col + 1 : col, "seatRow", String.valueOf(row),
						"seatCol", String.valueOf(col), "seatState", taken.contains(no) ? 1 : 0, "seatNo", no));
			}
		}
		return map("result", 1, "error_msg", "", "buyticketnumber", r.anonymous() ? 0 : held(r.memberid, sh), "data", map("planSiteState", seats));
	}

	private static Object orderSeats(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		Store.Show sh = s().show(r.get("showtimeid"));
		if (sh == null) {
			return fail("场次不存在");
		}
		Store.Cinema c = s().cinema(sh.plan.cinemaid);
		if (c.saleticket != 1) {
			return fail("该影院暂不支持在线购票");
		}
		if (sh.dateplaytime <= Store.now()) {
			return fail("该场次已开始放映，不能购票");
		}
		List<String> seatnos = StubServer.split(r.get("seatnos"));
		if (seatnos.isEmpty()) {
			return fail("请选择座位");
		}
		if (r.get("mobile").length() < 11) {
			return fail("请输入正确的手机号码");
		}
		Store.Hall h = s().hall(sh.plan);
		List<String> taken = s().takenSeats(sh);
		for (String no : seatnos) {
			String[] p = no.split("-");
			if (p.length != 3 || !p[0].equals(h.hallid) || Store.parseInt(p[1], 0) < 1 || Store.parseInt(p[1], 0) > h.rows
					|| Store.parseInt(p[2], 0) < 1 || Store.parseInt(p[2], 0) > h.cols) {
				return fail("座位不存在: " + no);
			}
			if (taken.contains(no)) {
				return fail("座位已被他人选择，请重新选座");
			}
		}
		if (sh.plan.limitnum > 0 && held(m.memberid, sh) + seatnos.size() > sh.plan.limitnum) {
			return fail("每个会员本场次限购" + sh.plan.limitnum + "张");
		}
		int points = r.getInt("discounttype", 0);
		Store.Rule rule = null;
		if (points > 0) {
			for (Store.Rule x : sh.plan.rules) {
				if (x.count == points) {
					rule = x;
				}
			}
			if (rule == null) {
				return fail("积分兑换规则不存在");
			}
			if (s().points(m) < points) {
				return fail("积分不足");
			}
		}
		Store.Order o = new Store.Order();
		o.orderid = s().newOrderId();
		o.memberid = m.memberid;
		o.showtimeid = sh.showtimeid;
		o.seats = seatnos;
		o.mobile = r.get("mobile");
		o.paytype = r.get("paytype", "0");
		o.state = "unpaid";
		o.integral = points;
		o.createtime = Store.now();
		o.updatetime = o.createtime;
		s().price(o, sh, rule);
		s().orders.add(o);
		if (points > 0) {
			s().addCredit(m, "6", "购票积分抵扣", -points);
		}
		int status = 0;
		if (o.amount <= 0) {
			s().markPaid(o.orderid);
			status = 2;
		}
		return ok(map("status", status, "orderid", o.orderid));
	}

	/** The member's order, or null (an anonymous caller may name any order). */
	private static Store.Order ownOrder(Req r) {
		Store.Order o = s().order(r.get("orderid"));
		return o != null && (r.anonymous() || o.memberid.equals(r.memberid)) ? o : null;
	}

	private static Object payMovieOrder(Req r) {
		Store.Order o = ownOrder(r);
		String paytype = r.get("paytype");
		if (!"3".equals(paytype) && !"4".equals(paytype)) {
			// the WebView POST of OrderToPayActivity: the Alipay stand-in page
			if (o == null) {
				return htmlPage("支付宝", "订单不存在", null);
			}
			o.paytype = "0";
			return payPage(o.orderid);
		}
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"unpaid".equals(o.state)) {
			return fail("该订单已支付");
		}
		if (o.createtime + 600 < Store.now()) {
			return fail("订单已过支付时间");
		}
		o.paytype = paytype;
		return ok(payData(paytype, o.orderid));
	}

	/** The CCB page URL (paytype 4) or a UnionPay tn (3). */
	private static String payData(String paytype, String orderid) {
		if ("3".equals(paytype)) {
			// Unlike UnionPay, which issues the tn from its own servers, this stub builds it from
			// the order id.
			return "tn" + orderid;
		}
		return StubServer.host() + "/?m=pay&c=ccb&a=page&orderid=" + orderid;
	}

	/** State of a seat or group order: unpaid, paid (also used/failed for seat orders), or null. */
	private static String state(String orderid) {
		Store.Order o = s().order(orderid);
		if (o != null) {
			if ("unpaid".equals(o.state) && o.createtime + 600 < Store.now()) {
				return "expired";
			}
			return o.state;
		}
		Store.GroupOrder g = s().groupOrder(orderid);
		return g == null ? null : g.state;
	}

	/** The Alipay stand-in page of an order: waiting (reloads its status), or the success JSON once paid. */
	private static Reply payPage(String orderid) {
		String state = state(orderid);
		if (state == null) {
			return htmlPage("支付宝", "订单不存在", null);
		}
		if ("unpaid".equals(state)) {
			return htmlPage("支付宝", "订单 " + orderid + " 等待付款。这是本机的模拟收银台页面，不会扣款。",
					StubServer.host() + "/?m=pay&c=alipay&a=status&orderid=" + orderid);
		}
		if ("expired".equals(state)) {
			return htmlPage("支付宝", "订单 " + orderid + " 已过支付时间", null);
		}
		return Reply.html(json(map("result", 1, "error_msg", "成功付款", "orderid", orderid)));
	}

	private static Object alipayStatus(Req r) {
		return payPage(r.get("orderid"));
	}

	/** The CCB stand-in page: waiting, or the success JSON once a test paid the order. */
	private static Object ccbPage(Req r) {
		String orderid = r.get("orderid");
		String state = state(orderid);
		if (state == null) {
			return htmlPage("建设银行", "订单不存在", null);
		}
		if ("unpaid".equals(state)) {
			return htmlPage("建设银行", "订单 " + orderid + " 等待付款。这是本机的模拟网银页面，不会扣款。",
					StubServer.host() + "/?m=pay&c=ccb&a=page&orderid=" + orderid);
		}
		if ("expired".equals(state)) {
			return htmlPage("建设银行", "订单 " + orderid + " 已过支付时间", null);
		}
		return Reply.html(json(map("result", 1, "error_msg", "银行扣款成功", "orderid", orderid)));
	}

	/** A plain stand-in page; with a refresh URL it reloads every 5 s. */
	private static Reply htmlPage(String title, String text, String refresh) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		if (refresh != null) {
			sb.append("<meta http-equiv=\"refresh\" content=\"5;url=").append(MovieApi.esc(refresh)).append("\">");
		}
		sb.append("<title>").append(title).append("（模拟）</title></head><body><h3>").append(title).append("（本机模拟页面）</h3><p>")
				.append(MovieApi.esc(text)).append("</p></body></html>");
		return Reply.html(sb.toString());
	}

	static Map<String, Object> order(Store.Order o) {
		Store.Show sh = s().show(o.showtimeid);
		Store.Film f = s().film(sh.plan.movieid);
		Store.Cinema c = s().cinema(sh.plan.cinemaid);
		Store.Hall h = s().hall(sh.plan);
		int n = o.seats.size();
		List<Object> tickets = new ArrayList<Object>();
		for (String no : o.seats) {
			String[] p = no.split("-");
			tickets.add(map("seatno", no, "hallname", h.name, "price", String.valueOf(Store.round(o.amount / n)), "seatpiece", "普通区",
					"seatrow", p[1], "seatcol", p[2], "moviename", f.name, "cinemaname", c.name, "playtime", sh.dateplaytime));
		}
		boolean unpaid = "unpaid".equals(o.state);
		int status = unpaid ? 1 : "failed".equals(o.state) ? 15 : 3;
		int mtxstatus = unpaid ? 1 : "failed".equals(o.state) ? 3 : o.validcode.isEmpty() ? 0 : 9;
		int expire = "used".equals(o.state) || unpaid && o.createtime + 600 < Store.now() ? 1 : 0;
		return map("orderid", o.orderid, "alipayorderid", unpaid ? "" : "AP" + o.orderid, "mtxorderid", o.mtxorderid,
				"featureno", sh.featureno, "memberid", o.memberid, "did", "", "mobile", o.mobile, "showtimeid", o.showtimeid,
				"title", f.name, "amount", o.amount, "totalamount", o.totalamount, "discount", o.discount, "paytype", o.paytype,
				"bak", "", "status", status, "integral", o.integral, "integrallogid", 0, "validcode", o.validcode,
				"dateplaytime", sh.dateplaytime, "alipaystatus", unpaid ? 0 : 1, "mtxstatus", mtxstatus, "mtxvalidcode", o.mtxvalidcode,
				"ticket", tickets, "updateip", "127.0.0.1", "updatetime", o.updatetime, "createip", "127.0.0.1",
				"createtime", o.createtime, "expire", expire, "movie_cover", StubServer.img(f.cover), "total", n,
				"isrefund", o.isrefund, "showDeleTag", "paid".equals(o.state) ? 0 : 1);
	}

	/** status 1 issued (未消费), 2 used, 3 unpaid, 4 failed. */
	private static Object orderList(Req r) {
		String[] states = { "", "paid", "used", "unpaid", "failed" };
		int status = r.getInt("status", 1);
		String state = status >= 1 && status <= 4 ? states[status] : "";
		List<Store.Order> found = new ArrayList<Store.Order>();
		for (Store.Order o : s().orders) {
			if (o.memberid.equals(r.memberid) && o.state.equals(state)) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparingLong((Store.Order o) -> o.createtime).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Store.Order o : found) {
			list.add(order(o));
		}
		return ok(page(list, r.getInt("start", 0), r.getInt("limit", 10)));
	}

	private static Object closeOrder(Req r) {
		Store.Order o = ownOrder(r);
		if (o == null || r.anonymous()) {
			return fail("订单不存在");
		}
		if ("unpaid".equals(o.state) && o.integral > 0) {
			s().addCredit(s().member(o.memberid), "6", "取消订单退还积分", o.integral);
		}
		s().orders.remove(o);
		return ok();
	}

	/** order/alipay_wap: a group order; JSON with paytype 3/4, else the WebView's Alipay page. */
	private static Object groupPay(Req r) {
		boolean json = "3".equals(r.get("paytype")) || "4".equals(r.get("paytype"));
		String error = null;
		Store.Deal d = s().deal(r.get("contentid"));
		int count = r.getInt("count", 1);
		long now = Store.now();
		if (r.anonymous() || s().member(r.memberid) == null) {
			error = "请先登录";
		} else if (d == null) {
			error = "团购不存在";
		} else if (d.starttime > now) {
			error = "团购尚未开始";
		} else if (d.endtime < now) {
			error = "团购已结束";
		} else if (count < 1) {
			error = "购买数量不能小于1";
		} else if (d.oritotal > 0 && d.total + count > d.oritotal) {
			error = "库存不足";
		} else if (d.limitnum > 0 && s().hasBuy(r.memberid, d.couponid) + count > d.limitnum) {
			error = "已达到购买上限";
		}
		if (error != null) {
			return json ? fail(error) : htmlPage("支付宝", error, null);
		}
		Store.GroupOrder g = null;
		if (!json) {
			// the WebView posts again on reload: keep its waiting order
			for (Store.GroupOrder x : s().groupOrders) {
				if (x.memberid.equals(r.memberid) && x.couponid.equals(d.couponid) && x.count == count && "unpaid".equals(x.state)
						&& "0".equals(x.paytype) && x.createtime + 600 >= now) {
					g = x;
				}
			}
		}
		if (g == null) {
			g = new Store.GroupOrder();
			g.orderid = s().newOrderId();
			g.memberid = r.memberid;
			g.couponid = d.couponid;
			g.count = count;
			g.paytype = json ? r.get("paytype") : "0";
			g.state = "unpaid";
			g.createtime = now;
			s().groupOrders.add(g);
		}
		return json ? ok(payData(g.paytype, g.orderid)) : payPage(g.orderid);
	}
}
