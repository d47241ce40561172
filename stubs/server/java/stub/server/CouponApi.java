package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.img;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stub.server.StubServer.Req;

/**
 * Part of the stand-in server of the app's backend: group-purchase deals, free coupons and the
 * member's coupons (consume records).
 */
class CouponApi {

	static void register(Map<String, Function<Req, Object>> r) {
		r.put("coupon/api/coupon_list", CouponApi::couponList);
		r.put("coupon/api/coupon_info", CouponApi::couponInfo);
		r.put("member/api/member_use_coupon", CouponApi::useCoupon);
		r.put("member/api/consume_list", CouponApi::consumeList);
		r.put("member/api/delete_consume", CouponApi::deleteConsume);
	}

	private static Store s() {
		return StubServer.store();
	}

	static Map<String, Object> deal(Store.Deal d, String memberid) {
		int hasBuy = s().hasBuy(memberid, d.couponid);
		boolean full = d.limitnum > 0 && hasBuy >= d.limitnum;
		return map("couponid", d.couponid, "moduleid", d.moduleid, "contentid", d.contentid, "name", d.name, "modulename", d.modulename,
				"discount", d.discount, "oriprice", d.oriprice, "price", d.price, "oritotal", d.oritotal, "total", d.total,
				"image", img(d.image), "introduce", d.introduce, "bak", d.bak, "istop", d.istop, "starttime", d.starttime,
				"endtime", d.endtime, "createtime", d.createtime, "has_use", full ? "1" : "0", "limitnum", d.limitnum,
				"has_buy", hasBuy, "type", d.type);
	}

	static Map<String, Object> consume(Store.Consume c) {
		Store.Deal d = s().deal(c.couponid);
		return map("couponid", d.couponid, "moduleid", d.moduleid, "modulename", d.modulename, "contentid", d.contentid,
				"name", d.name, "discount", d.discount, "image", img(d.image), "introduce", d.introduce, "content", d.introduce,
				"starttime", d.starttime, "endtime", d.endtime, "consumeid", c.consumeid, "consumecode", c.consumecode,
				"status", c.status, "expire", c.expiretime < Store.now() ? 1 : 0, "usertime", c.usertime,
				"createtime", c.createtime, "expiretime", c.expiretime, "type", d.type);
	}

	/** Deals not yet ended (upcoming ones too), pinned first, newest first. */
	private static Object couponList(Req r) {
		String moduleid = r.get("moduleid");
		long now = Store.now();
		List<Store.Deal> found = new ArrayList<Store.Deal>();
		for (Store.Deal d : s().deals) {
			if ((moduleid.isEmpty() || moduleid.equals(d.moduleid)) && d.endtime > now) {
				found.add(d);
			}
		}
		found.sort(Comparator.comparing((Store.Deal d) -> "1".equals(d.istop) ? 0 : 1).thenComparing(Comparator.comparingLong((Store.Deal d) -> d.createtime).reversed()));
		List<Object> list = new ArrayList<Object>();
		for (Store.Deal d : found) {
			list.add(deal(d, r.memberid));
		}
		return ok(page(list, r.getInt("start", 0), r.getInt("limit", 10)));
	}

	private static Object couponInfo(Req r) {
		Store.Deal d = s().deal(r.get("couponid"));
		if (d == null) {
			return fail("优惠券不存在");
		}
		if (d.endtime < Store.now()) {
			return fail("优惠券已过期");
		}
		return ok(deal(d, r.memberid));
	}

	/** Claims a free coupon. */
	private static Object useCoupon(Req r) {
		if (s().member(r.memberid) == null) {
			return fail("请先登录");
		}
		Store.Deal d = s().deal(r.get("couponid"));
		long now = Store.now();
		if (d == null) {
			return fail("优惠券不存在");
		}
		if (d.price != 0) {
			return fail("该优惠券需要购买");
		}
		if (d.starttime > now) {
			return fail("活动尚未开始");
		}
		if (d.endtime < now) {
			return fail("优惠券已过期");
		}
		if (d.oritotal > 0 && d.total >= d.oritotal) {
			return fail("优惠券已被抢光了");
		}
		if (d.limitnum > 0 && s().hasBuy(r.memberid, d.couponid) >= d.limitnum) {
			return fail("您已达到领取上限");
		}
		Store.Consume c = s().addConsume(r.memberid, d);
		d.total++;
		return ok(consume(c));
	}

	/** status 0 unused / 1 used; expire 1 = still valid, 0 = expired (what the screens send); type 1 coupons, 2 group purchase, 0 all. */
	private static Object consumeList(Req r) {
		if (s().member(r.memberid) == null) {
			return fail("请先登录");
		}
		String status = r.get("status");
		String expire = r.get("expire");
		int type = r.getInt("type", 0);
		long now = Store.now();
		List<Store.Consume> found = new ArrayList<Store.Consume>();
		for (Store.Consume c : s().consumesOf(r.memberid)) {
			boolean valid = c.expiretime >= now;
			if ((status.isEmpty() || status.equals(String.valueOf(c.status))) && (expire.isEmpty() || "1".equals(expire) == valid)
					&& (type == 0 || s().deal(c.couponid).type == type)) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingLong((Store.Consume c) -> c.createtime).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Store.Consume c : found) {
			list.add(consume(c));
		}
		return ok(page(list, r.getInt("start", 0), r.getInt("limit", 10)));
	}

	private static Object deleteConsume(Req r) {
		String id = r.get("consumeid");
		boolean removed = s().consumes.removeIf(c -> c.memberid.equals(r.memberid) && c.consumeid.equals(id));
		return removed ? ok() : fail("删除失败");
	}
}
