package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.img;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;
import static stub.server.StubServer.url;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stub.server.StubServer.Req;

/**
 * Part of the stand-in server of the app's backend: versions, recommended apps, pushes, the simple
 * feedback form, the message box and the feedback thread.
 */
class SystemApi {

	static void register(Map<String, Function<Req, Object>> r) {
		r.put("version/api/get_app_version_info", SystemApi::mainVersion);
		r.put("system/api/check_version", SystemApi::checkVersion);
		r.put("system/api/recommand_app", SystemApi::apps);
		r.put("system/api/get_push", SystemApi::push);
		r.put("system/api/feedback", SystemApi::feedback);
		r.put("message/api/get_content", SystemApi::messages);
		r.put("message/api/get_message", SystemApi::thread);
		r.put("message/api/send_message", SystemApi::send);
		r.put("message/api/set_read", SystemApi::setRead);
		r.put("message/api/delete", SystemApi::delete);
		r.put("message/api/delete_all", SystemApi::deleteAll);
	}

	private static Store s() {
		return StubServer.store();
	}

	private static Object mainVersion(Req r) {
		Store.Version v = s().main_version;
		if (v == null) {
			return fail("没有新版本");
		}
		return ok(map("version", v.version, "appname", v.appname, "urlactivity", v.urlactivity, "msg", v.msg, "force", v.force,
				"oldcanuse", v.oldcanuse, "url", url(v.url)));
	}

	private static Object checkVersion(Req r) {
		Store.Version v = s().check_version;
		if (v == null) {
			return fail("没有新版本");
		}
		return ok(map("version", v.version, "force", v.force, "msg", v.msg, "url", url(v.url)));
	}

	private static Object apps(Req r) {
		List<Store.App> all = new ArrayList<Store.App>(s().apps);
		all.sort(Comparator.comparingInt((Store.App a) -> a.order).thenComparingInt(a -> a.appid));
		List<Object> list = new ArrayList<Object>();
		for (Store.App a : all) {
			list.add(map("appid", a.appid, "order", a.order, "url_identifier", a.url_identifier, "name", a.name, "icon", img(a.icon),
					"url", url(a.url)));
		}
		return ok(page(list, 0, 0));
	}

	/** The newest push with an id above the client's last one, else result 0. */
	private static Object push(Req r) {
		int last = r.getInt("id", 0);
		Store.Push newest = null;
		for (Store.Push p : s().pushes) {
			if (p.id > last && (newest == null || p.id > newest.id)) {
				newest = p;
			}
		}
		if (newest == null) {
			return fail("没有新消息");
		}
		return ok(map("id", String.valueOf(newest.id), "type", newest.type, "contentid", newest.contentid, "content", newest.content));
	}

	/** The simple feedback form: a message in the member's feedback thread. */
	private static Object feedback(Req r) {
		String content = r.get("content");
		if (content.isEmpty()) {
			return fail("反馈内容不能为空");
		}
		String title = r.get("title");
		s().addFeedback(r.memberid, r.memberid, title.isEmpty() ? content : title + "：" + content);
		return ok();
	}

	private static Object messages(Req r) {
		String uid = r.get("uid", r.memberid);
		List<Store.Message> found = new ArrayList<Store.Message>();
		for (Store.Message m : s().messages) {
			if (m.uid.equals(uid)) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingLong((Store.Message m) -> m.dateline).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Store.Message m : found) {
			list.add(map("plid", m.plid, "authorid", m.authorid, "appid", m.appid, "pmtype", m.pmtype, "subject", m.subject,
					"dateline", m.dateline, "status", m.status, "ts", m.ts, "contentid", m.contentid, "operate_status", m.operate_status,
					"message", m.message, "isnew", m.isnew, "type", m.type));
		}
		return ok(list);
	}

	/** The feedback thread, oldest first, with pmnum = unread admin replies; type=1 (the thread screen) reads them. */
	private static Object thread(Req r) {
		String uid = r.get("uid", r.memberid);
		List<Store.Feedback> found = new ArrayList<Store.Feedback>();
		int unread = 0;
		for (Store.Feedback f : s().feedback) {
			if (f.uid.equals(uid) && f.delstatus == 0) {
				found.add(f);
				if (f.isnew == 1 && !String.valueOf(f.authorid).equals(uid)) {
					unread++;
				}
			}
		}
		found.sort(Comparator.comparingLong((Store.Feedback f) -> f.dateline).thenComparingLong(f -> f.pmid));
		List<Object> list = new ArrayList<Object>();
		for (Store.Feedback f : found) {
			list.add(map("pmid", f.pmid, "plid", f.plid, "authorid", f.authorid, "message", f.message, "delstatus", f.delstatus,
					"contact", f.contact, "dateline", f.dateline, "isnew", f.isnew));
			if ("1".equals(r.get("type"))) {
				f.isnew = 0;
			}
		}
		return map("result", 1, "error_msg", "", "pmnum", String.valueOf(unread), "list", list);
	}

	private static Object send(Req r) {
		String aid = r.get("aid", r.memberid);
		if (s().member(aid) == null) {
			return fail("请先登录");
		}
		if (r.get("message").isEmpty()) {
			return fail("消息不能为空");
		}
		s().addFeedback(aid, aid, r.get("message"));
		return ok();
	}

	private static Store.Message message(Req r) {
		String uid = r.get("uid", r.memberid);
		long plid = Store.parseLong(r.get("plid"));
		for (Store.Message m : s().messages) {
			if (m.uid.equals(uid) && m.plid == plid) {
				return m;
			}
		}
		return null;
	}

	private static Object setRead(Req r) {
		Store.Message m = message(r);
		if (m == null) {
			return fail("消息不存在");
		}
		m.isnew = 0;
		return ok();
	}

	private static Object delete(Req r) {
		Store.Message m = message(r);
		if (m == null) {
			return fail("删除失败");
		}
		s().messages.remove(m);
		return ok();
	}

	private static Object deleteAll(Req r) {
		String uid = r.get("uid", r.memberid);
		int pmtype = r.getInt("pmtype", 2);
		s().messages.removeIf(m -> m.uid.equals(uid) && m.pmtype == pmtype);
		return ok();
	}
}
