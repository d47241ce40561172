package stub.server;

import static stub.server.MovieApi.esc;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.img;
import static stub.server.StubServer.htmlSafeJson;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

/**
 * Part of the stand-in server of the app's backend: members (login, register, profile, avatar,
 * password), the area tree, points, and the stand-in third-party sign-in and bind pages with their
 * callback page.
 */
class MemberApi {

	private static final String[] PROVIDERS = { "", "weibo", "qq", "renren" };
	private static final String[] PROVIDER_NAMES = { "", "新浪微博", "QQ", "人人网" };

	static void register(Map<String, Function<Req, Object>> r) {
		r.put("member/api/login", MemberApi::login);
		r.put("member/api/register", MemberApi::register);
		r.put("member/api/forgot_password", MemberApi::forgot);
		r.put("member/api/modify_password", MemberApi::modify);
		r.put("member/api/get_info", MemberApi::getInfo);
		r.put("member/api/edit_info", MemberApi::editInfo);
		r.put("member/api/update_avatar", MemberApi::avatar);
		r.put("member/api/remove_bind", MemberApi::removeBind);
		r.put("member/api/open_login", MemberApi::openLogin);
		r.put("member/api/bind", MemberApi::bind);
		r.put("member/api/callback", MemberApi::callback);
		r.put("member/api/share", MemberApi::share);
		r.put("member/api/get_point", MemberApi::points);
		r.put("member/api/get_point_detail", MemberApi::pointDetail);
		r.put("linkage/api/get_list", MemberApi::areas);
		r.put("system/api/add_credit", MemberApi::addCredit);
	}

	private static Store s() {
		return StubServer.store();
	}

	/** Profile completeness in %: nick, gender, birthday, avatar, location, introduce. */
	static int schedule(Store.Member m) {
		int n = 0;
		n += m.nick.isEmpty() ? 0 : 1;
		n += m.gender == 1 || m.gender == 2 ? 1 : 0;
		n += m.birthday != 0 ? 1 : 0;
		n += m.headface.isEmpty() ? 0 : 1;
		n += m.location.isEmpty() ? 0 : 1;
		n += m.introduce.isEmpty() ? 0 : 1;
		return n * 100 / 6;
	}

	static Map<String, Object> member(Store.Member m) {
		Map<String, Object> d = map("memberid", m.memberid, "name", m.name, "nick", m.nick, "gender", m.gender,
				"headface", img(m.headface), "birthday", m.birthday, "area", m.area, "street", m.street, "community", m.community,
				"location", m.location, "introduce", m.introduce, "integral", s().points(m), "consume_count", s().consumeCount(m),
				"schedule", schedule(m), "is_shop", "0", "password", "", "key", "", "common_id", "");
		for (int i = 1; i < PROVIDERS.length; i++) {
			Store.Binding b = m.open.get(PROVIDERS[i]);
			d.put(PROVIDERS[i] + "_open_user", b == null ? (Object) Boolean.FALSE : map("userid", b.userid, "nick", b.nick));
		}
		return d;
	}

	private static String provider(Req r) {
		int type = r.getInt("type", 0);
		return type >= 1 && type <= 3 ? PROVIDERS[type] : null;
	}

	/** Binds a third-party account (openid of provider key) to a member; an error text or null. */
	private static String bindAccount(Store.Member m, String key, String openid, String nick) {
		if (key == null || openid.isEmpty()) {
			return "第三方账号信息不完整";
		}
		Store.Member other = s().memberByOpenid(key, openid);
		if (other != null && other != m) {
			return "该账号已绑定其他用户";
		}
		Store.Binding b = new Store.Binding();
		b.userid = openid;
		b.openid = openid;
		b.nick = nick;
		m.open.put(key, b);
		return null;
	}

	private static Object login(Req r) {
		Store.Member m = s().memberByName(r.get("name"));
		if (m == null) {
			return fail("账号不存在");
		}
		if (!m.password.equals(r.get("password"))) {
			return fail("密码错误");
		}
		if ("1".equals(r.get("is_open"))) {
			String error = bindAccount(m, provider(r), r.get("openid"), r.get("nick_dsf"));
			if (error != null) {
				return fail(error);
			}
		}
		return ok(member(m));
	}

	private static Object register(Req r) {
		String name = r.get("name");
		String password = r.get("password");
		if (!name.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")) {
			return fail("请输入正确的邮箱地址");
		}
		if (password.length() < 6 || password.length() > 20) {
			return fail("密码长度应为6-20位");
		}
		if (s().memberByName(name) != null) {
			return fail("该账号已被注册");
		}
		long max = 0;
		for (Store.Member x : s().members) {
			max = Math.max(max, Store.parseLong(x.memberid));
		}
		Store.Member m = new Store.Member();
		m.memberid = Store.nextId(max);
		m.name = name;
		m.password = password;
		if ("1".equals(r.get("is_open"))) {
			m.nick = r.get("nick_dsf");
			String error = bindAccount(m, provider(r), r.get("openid"), r.get("nick_dsf"));
			if (error != null) {
				return fail(error);
			}
		}
		s().members.add(m);
		return ok(map("memberid", m.memberid));
	}

	private static Object forgot(Req r) {
		Store.Member m = s().memberByName(r.get("name"));
		// Only checks that the address is registered: no mail is sent in this stub, though the
		// message says one was.
		return m == null ? fail("该邮箱尚未注册") : map("result", 1, "error_msg", "重置密码的邮件已发送到 " + m.name + "，请查收");
	}

	private static Object modify(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		if (!m.password.equals(r.get("oripassword"))) {
			return fail("原密码错误");
		}
		String password = r.get("password");
		if (password.length() < 6 || password.length() > 20) {
			return fail("密码长度应为6-20位");
		}
		m.password = password;
		return map("result", 1, "error_msg", "密码修改成功");
	}

	private static Object getInfo(Req r) {
		Store.Member m = s().member(r.memberid);
		return m == null ? fail("请先登录") : ok(member(m));
	}

	private static Object editInfo(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		if (r.get("nick").isEmpty()) {
			return fail("昵称不能为空");
		}
		m.nick = r.get("nick");
		m.gender = r.getInt("gender", m.gender);
		m.birthday = Store.parseLong(r.get("birthday"));
		m.area = r.getInt("area", m.area);
		m.street = r.getInt("street", m.street);
		m.community = r.getInt("community", m.community);
		m.location = r.get("location");
		m.introduce = r.get("introduce");
		return ok(map("nick", m.nick, "gender", m.gender, "birthday", m.birthday, "headface", img(m.headface), "area", m.area,
				"street", m.street, "community", m.community, "location", m.location, "introduce", m.introduce, "schedule", schedule(m)));
	}

	private static Object avatar(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		byte[] data = r.files.get("headface");
		if (data == null || data.length == 0) {
			return fail("请选择头像");
		}
		String name = "upload_" + m.memberid + "_" + (s().uploads.size() + 1) + ".png";
		s().uploads.put(name, data);
		m.headface = name;
		return ok(map("headface", img(name)));
	}

	private static Object removeBind(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		String userid = r.get("userid");
		boolean removed = !userid.isEmpty() && m.open.values().removeIf(b -> b.userid.equals(userid));
		return removed ? ok() : fail("解绑失败");
	}

	/** The stand-in sign-in page of a provider (LOGIN_SINA_URL&type=1|3): a form that goes to the callback page. */
	private static Object openLogin(Req r) {
		return authPage(r, "");
	}

	/** The stand-in bind page (BING_URL&type=..&memberid=..). */
	private static Object bind(Req r) {
		return authPage(r, r.get("memberid"));
	}

	/**
	 * Unlike a provider's real sign-in page, this one asks for no credentials: any account ID
	 * typed into the form goes straight to the callback.
	 */
	private static Reply authPage(Req r, String memberid) {
		int type = r.getInt("type", 1);
		String provider = type >= 1 && type <= 3 ? PROVIDER_NAMES[type] : "第三方";
		String callback = StubServer.host() + "/index.php?m=member&c=api&a=callback&type=" + type
				+ (memberid.isEmpty() ? "" : "&memberid=" + memberid);
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		sb.append("<title>").append(provider).append("授权（模拟）</title></head><body>");
		sb.append("<h3>").append(provider).append(memberid.isEmpty() ? "账号登录" : "账号绑定").append("（本机模拟页面）</h3>");
		sb.append("<form action=\"").append(StubServer.host()).append("/index.php\" method=\"get\">");
		sb.append("<input type=\"hidden\" name=\"m\" value=\"member\"><input type=\"hidden\" name=\"c\" value=\"api\">");
		sb.append("<input type=\"hidden\" name=\"a\" value=\"callback\"><input type=\"hidden\" name=\"type\" value=\"").append(type).append("\">");
		if (!memberid.isEmpty()) {
			sb.append("<input type=\"hidden\" name=\"memberid\" value=\"").append(esc(memberid)).append("\">");
		}
		sb.append("<p>账号ID <input name=\"openid\" value=\"").append(PROVIDERS[Math.max(1, Math.min(type, 3))]).append("_new\"></p>");
		sb.append("<p>昵称 <input name=\"nick\" value=\"").append(provider).append("用户\"></p>");
		sb.append("<p><input type=\"submit\" value=\"授权\"></p></form>");
		String key = type >= 1 && type <= 3 ? PROVIDERS[type] : "";
		// On the login page only, every account already bound to this provider gets a link
		// straight to the callback, which signs in as that member.
		for (Store.Member m : s().members) {
			Store.Binding b = m.open.get(key);
			if (b != null && memberid.isEmpty()) {
				sb.append("<p><a href=\"").append(esc(callback + "&openid=" + b.openid + "&nick=" + b.nick)).append("\">以 ")
						.append(esc(b.nick)).append(" 授权</a></p>");
			}
		}
		sb.append("</body></html>");
		return Reply.html(sb.toString());
	}

	/**
	 * The CALLBACK_URL page: <body>JSON</body>. With memberid: binds (result 1 {userid,nick}). Without:
	 * result 1 with the bound member, or 2 with the unbound account. A test may force result=0|1|2.
	 */
	private static Object callback(Req r) {
		String forced = r.get("result");
		String key = provider(r);
		String openid = r.get("openid");
		String nick = r.get("nick", openid);
		Map<String, Object> out;
		if ("0".equals(forced)) {
			out = fail(r.get("error_msg", "授权失败"));
		} else if (key == null || openid.isEmpty()) {
			out = fail("授权失败");
		} else if (!r.get("memberid").isEmpty() && !"0".equals(r.get("memberid")) && !"2".equals(forced)) {
			Store.Member m = s().member(r.get("memberid"));
			String error = m == null ? "账号不存在" : bindAccount(m, key, openid, nick);
			out = error != null ? fail(error) : map("result", 1, "error_msg", "", "data", map("userid", openid, "nick", nick));
		} else {
			Store.Member m = "2".equals(forced) ? null : s().memberByOpenid(key, openid);
			if (m != null) {
				Map<String, Object> data = new LinkedHashMap<String, Object>(member(m));
				data.put("member_name", m.name);
				data.put("password", m.password);
				out = map("result", 1, "error_msg", "", "data", data);
			} else if ("1".equals(forced)) {
				out = fail("该账号未绑定");
			} else {
				out = map("result", 2, "error_msg", "", "data", map("userid", openid, "nick", nick, "headface", "", "gender", "3",
						"openid", openid, "name", nick, "lastloginip", "127.0.0.1", "password", ""));
			}
		}
		return Reply.html("<html><head><meta charset=\"utf-8\"></head><body>" + htmlSafeJson(out) + "</body></html>");
	}

	/** SHARE_URL: a Weibo post by the member's bound Sina account (kept in Store.shares). */
	private static Object share(Req r) {
		Store.Member m = s().member(r.memberid);
		String userid = r.get("userid");
		if (m == null || m.open.get("weibo") == null || !m.open.get("weibo").userid.equals(userid)) {
			for (Store.Member x : s().members) {
				Store.Binding b = x.open.get("weibo");
				if (b != null && b.userid.equals(userid)) {
					m = x;
				}
			}
		}
		if (m == null || m.open.get("weibo") == null || r.get("message").isEmpty()) {
			return fail("微博分享失败");
		}
		Store.Share sh = new Store.Share();
		sh.memberid = m.memberid;
		sh.userid = userid;
		sh.type = r.get("type");
		sh.message = r.get("message");
		sh.createtime = Store.now();
		s().shares.add(sh);
		return ok();
	}

	private static String appTitle(String appid) {
		switch (appid) {
		case "6":
			return "电影";
		case "2":
			return "美食";
		case "4":
			return "资讯";
		case "7":
			return "文化";
		default:
			return "其他";
		}
	}

	private static Object points(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		Map<String, Integer> sums = new LinkedHashMap<String, Integer>();
		sums.put("6", 0);
		for (Store.Credit c : m.credits) {
			sums.merge(c.appid, c.integral, Integer::sum);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : sums.entrySet()) {
			list.add(map("title", appTitle(e.getKey()), "appid", e.getKey(), "integral", String.valueOf(e.getValue())));
		}
		return ok(list);
	}

	private static Object pointDetail(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		String appid = r.get("appid");
		List<Store.Credit> found = new ArrayList<Store.Credit>();
		for (Store.Credit c : m.credits) {
			if (appid.isEmpty() || appid.equals(c.appid)) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingLong((Store.Credit c) -> c.createtime).reversed());
		int start = r.getInt("start", 0);
		int limit = r.getInt("limit", 20);
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i < found.size() && list.size() < limit; i++) {
			Store.Credit c = found.get(i);
			list.add(map("bak", c.bak, "integral", c.integral, "createtime", c.createtime, "appid", c.appid));
		}
		return ok(list);
	}

	/** linkageid -1: the whole district / street / community tree as a flat list. */
	private static Object areas(Req r) {
		String id = r.get("linkageid", "-1");
		List<Object> list = new ArrayList<Object>();
		for (Store.Area a : s().areas) {
			if ("-1".equals(id) || id.equals(a.parentid)) {
				list.add(map("linkageid", a.linkageid, "name", a.name, "order", a.order, "parentid", a.parentid));
			}
		}
		return ok(map("list", list));
	}

	/** system/add_credit: points for shares and group purchases, to the _secdata member. */
	private static Object addCredit(Req r) {
		Store.Member m = s().member(r.memberid);
		if (m == null) {
			return fail("请先登录");
		}
		String bak;
		int points;
		switch (r.get("action")) {
		case "sharecontentbysms":
			bak = "短信分享";
			points = 5;
			break;
		case "sharecontentbymail":
			bak = "邮件分享";
			points = 5;
			break;
		case "groupbuying":
			bak = "团购消费";
			points = 10;
			break;
		default:
			return fail("未知的积分动作");
		}
		s().addCredit(m, "6", bak, points);
		return ok(map("integral", s().points(m), "add", points, "objectid", r.get("objectid")));
	}
}
