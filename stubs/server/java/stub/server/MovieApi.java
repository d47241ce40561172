package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.img;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

/**
 * Part of the stand-in server of the app's backend: films, cinemas, schedules, comments, ads,
 * announcements and the timetable page.
 */
class MovieApi {

	static void register(Map<String, Function<Req, Object>> r) {
		r.put("movie/api/movie_recommand", MovieApi::recommand);
		r.put("movie/api/movie_info", MovieApi::movieInfo);
		r.put("movie/api/movie_cinema_list", MovieApi::cinemaList);
		r.put("movie/api/movie_cinema_info", MovieApi::cinemaInfo);
		r.put("movie/api/movie_cinema_schedule", MovieApi::schedule);
		r.put("movie/api/movie_online_push_all", MovieApi::onlinePush);
		r.put("movie/api/play_movie", MovieApi::play);
		r.put("comment/api/commentlist", MovieApi::commentList);
		r.put("comment/api/postcomment", MovieApi::postComment);
		r.put("ad/api/get_ad", MovieApi::getAd);
		r.put("topic/api/getad", MovieApi::uuid);
		r.put("traffic/api/announcementlist", MovieApi::announcements);
		r.put("member/api/timetable", MovieApi::timetable);
	}

	private static Store s() {
		return StubServer.store();
	}

	static Map<String, Object> film(Store.Film f, String memberid) {
		Store.Member m = s().member(memberid);
		List<Object> images = new ArrayList<Object>();
		for (String name : f.images) {
			images.add(map("url", img(name), "big_url", img(name)));
		}
		return map("movieid", f.movieid, "name", f.name, "cover", img(f.cover), "poster", img(f.poster), "rank", f.rank,
				"watch", f.watch, "director", f.director, "actor", f.actor, "category", f.category, "area", f.area,
				"duration", f.duration, "playtime", f.playtime, "introduce", f.introduce, "type", f.type,
				"has_rss", m != null && m.rss.contains(f.movieid) ? 1 : 0, "playurl", f.playurl, "images", images);
	}

	static Map<String, Object> cinema(Store.Cinema c) {
		List<Object> photos = new ArrayList<Object>();
		for (String name : c.env_photos) {
			photos.add(map("url", img(name)));
		}
		return map("cinemaid", c.cinemaid, "name", c.name, "address", c.address, "tel", c.tel, "open_hours", c.open_hours,
				"bus", c.bus, "env_photos", photos, "saleticket", c.saleticket, "serviceprice", c.serviceprice, "notype", c.notype);
	}

	static Map<String, Object> show(Store.Show sh) {
		Store.Plan p = sh.plan;
		List<Object> rules = new ArrayList<Object>();
		for (Store.Rule rule : p.rules) {
			rules.add(map("count", rule.count, "discount", rule.discount));
		}
		return map("showtimeid", sh.showtimeid, "hallname", s().hall(p).name, "movie_type", p.movie_type, "price", p.price,
				"oriprice", p.oriprice, "playtime", sh.playtime, "featureno", sh.featureno, "dateplaytime", sh.dateplaytime,
				"limitnum", p.limitnum, "seat_tosell_amount", s().freeSeats(sh), "discount", p.discount,
				"discount_integration_rule", rules);
	}

	private static Object recommand(Req r) {
		int type = r.getInt("type", 1);
		List<Object> list = new ArrayList<Object>();
		for (Store.Film f : s().films) {
			if (f.type == type) {
				list.add(film(f, r.memberid));
			}
		}
		return ok(page(list, 0, r.getInt("limit", 30)));
	}

	private static Object movieInfo(Req r) {
		Store.Film f = s().film(r.get("movieid"));
		return f == null ? fail("影片不存在") : ok(film(f, r.memberid));
	}

	/** Whether the cinema shows the film today, tomorrow or the day after. */
	private static boolean shows(Store.Cinema c, String movieid) {
		for (Store.Show sh : s().shows) {
			if (sh.plan.cinemaid.equals(c.cinemaid) && sh.plan.movieid.equals(movieid) && sh.day >= 0 && sh.day <= 2) {
				return true;
			}
		}
		return false;
	}

	private static Object cinemaList(Req r) {
		String movieid = r.get("movieid");
		List<Object> list = new ArrayList<Object>();
		for (Store.Cinema c : s().cinemas) {
			if (movieid.isEmpty() || shows(c, movieid)) {
				list.add(cinema(c));
			}
		}
		return ok(page(list, r.getInt("start", 0), r.getInt("limit", 10)));
	}

	private static Object cinemaInfo(Req r) {
		Store.Cinema c = s().cinema(r.get("cinemaid"));
		return c == null ? fail("影院不存在") : ok(cinema(c));
	}

	private static Object schedule(Req r) {
		Store.Cinema c = s().cinema(r.get("cinemaid"));
		if (c == null) {
			return fail("影院不存在");
		}
		String movieid = r.get("movieid");
		LocalDate today = LocalDate.now();
		List<Object> days = new ArrayList<Object>();
		for (int day = 0; day <= 2; day++) {
			List<Object> schedule = new ArrayList<Object>();
			for (Store.Film f : s().films) {
				if (!movieid.isEmpty() && !movieid.equals(f.movieid)) {
					continue;
				}
				List<Object> times = new ArrayList<Object>();
				for (Store.Show sh : s().shows) {
					if (sh.day == day && sh.plan.cinemaid.equals(c.cinemaid) && sh.plan.movieid.equals(f.movieid)) {
						times.add(show(sh));
					}
				}
				if (!times.isEmpty()) {
					schedule.add(map("movieid", f.movieid, "name", f.name, "list", times));
				}
			}
			long noon = today.plusDays(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
			days.add(map("datetime", noon, "schedule", schedule));
		}
		return ok(map("list", days));
	}

	private static Object onlinePush(Req r) {
		Store.Member m = s().member(r.memberid);
		Store.Film f = s().film(r.get("movieid"));
		if (m == null) {
			return fail("请先登录");
		}
		if (f == null) {
			return fail("影片不存在");
		}
		m.rss.remove(f.movieid);
		if ("1".equals(r.get("method"))) {
			m.rss.add(f.movieid);
		}
		return ok(map("has_rss", m.rss.contains(f.movieid) ? 1 : 0));
	}

	private static Object play(Req r) {
		for (Store.Film f : s().films) {
			if (f.playurl.equals(r.get("vid"))) {
				return Reply.redirect(StubServer.host() + "/video/" + f.playurl + ".mp4");
			}
		}
		return fail("视频不存在");
	}

	static Map<String, Object> comment(Store.Comment c) {
		return map("commentid", c.commentid, "appid", c.moduleid, "contentid", c.contentid, "userid", c.userid, "username", c.username,
				"avatarurl", img(c.avatarurl), "title", "", "content", c.content, "star", c.star, "createtime", c.createtime,
				"status", c.status, "type", 0, "moduleid", c.moduleid, "ip", "", "area", "");
	}

	private static Object commentList(Req r) {
		String contentid = r.get("contentid");
		String userid = r.get("userid");
		String status = r.get("status");
		String moduleid = r.get("moduleid", r.get("appid"));
		List<Store.Comment> found = new ArrayList<Store.Comment>();
		for (Store.Comment c : s().comments) {
			if ((contentid.isEmpty() || contentid.equals(c.contentid)) && (userid.isEmpty() || userid.equals(c.userid))
					&& (status.isEmpty() || status.equals(String.valueOf(c.status))) && (moduleid.isEmpty() || moduleid.equals(c.moduleid))) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingLong((Store.Comment c) -> c.createtime).thenComparingLong(c -> Store.parseLong(c.commentid)).reversed());
		int start = r.getInt("start", 0);
		int limit = r.getInt("limit", 10);
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i < found.size() && list.size() < limit; i++) {
			list.add(comment(found.get(i)));
		}
		return map("result", 1, "error_msg", "", "start", start, "limit", limit, "total", found.size(), "count", list.size(), "data", list);
	}

	private static Object postComment(Req r) {
		String content = r.get("content");
		if (content.isEmpty()) {
			return fail("评论内容不能为空");
		}
		String userid = r.get("userid", r.memberid);
		Store.Member m = s().member(userid);
		long max = 0;
		for (Store.Comment c : s().comments) {
			max = Math.max(max, Store.parseLong(c.commentid));
		}
		Store.Comment c = new Store.Comment();
		c.commentid = Store.nextId(max);
		c.contentid = r.get("contentid");
		c.userid = m == null ? "0" : m.memberid;
		c.username = m == null ? "" : m.nick.isEmpty() ? m.name : m.nick;
		c.avatarurl = r.get("avatarurl", m == null ? "" : m.headface);
		c.star = r.get("star", "0");
		c.content = content;
		c.moduleid = r.get("moduleid", "6");
		c.createtime = Store.now();
		s().comments.add(c);
		return map("result", 1, "error_msg", "", "commentid", c.commentid);
	}

	private static Object getAd(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Ad a : s().ads) {
			if (a.pid.equals(r.get("pid"))) {
				list.add(map("name", a.name, "bigpicurl", img(a.image), "true_picurl", img(a.image), "url", a.url, "adtime", a.adtime,
						"listorder", a.listorder, "starttime", a.starttime));
			}
		}
		return map("result", 1, "error_msg", "", "total", list.size(), "count", list.size(), "data", list);
	}

	/** m=Topic&a=getad: the member's ad uuid, made once and kept. */
	private static Object uuid(Req r) {
		Store.Member m = s().member(r.get("userid", r.memberid));
		if (m == null) {
			return map("result", 1, "error_msg", "", "uuid", UUID.randomUUID().toString());
		}
		if (m.uuid.isEmpty()) {
			m.uuid = UUID.randomUUID().toString();
		}
		return map("result", 1, "error_msg", "", "uuid", m.uuid);
	}

	private static Object announcements(Req r) {
		List<Store.Announcement> all = new ArrayList<Store.Announcement>(s().announcements);
		all.sort(Comparator.comparingLong((Store.Announcement a) -> a.createtime).reversed());
		int start = r.getInt("start", 0);
		int limit = r.getInt("limit", 50);
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i < all.size() && list.size() < limit; i++) {
			Store.Announcement a = all.get(i);
			list.add(map("id", a.id, "title", a.title, "content", a.content, "createtime", a.createtime));
		}
		return map("result", 1, "error_msg", "", "total", all.size(), "count", list.size(), "data", list);
	}

	/** The TimeUrl page: today's shows of every cinema. */
	private static Object timetable(Req r) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>今日排片</title></head><body>");
		sb.append("<h3>今日排片</h3>");
		for (Store.Cinema c : s().cinemas) {
			sb.append("<h4>").append(esc(c.name)).append("</h4><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
			sb.append("<tr><th>影片</th><th>影厅</th><th>时间</th><th>票价</th></tr>");
			for (Store.Show sh : s().shows) {
				if (sh.day == 0 && sh.plan.cinemaid.equals(c.cinemaid)) {
					sb.append("<tr><td>").append(esc(s().film(sh.plan.movieid).name)).append("</td><td>").append(esc(s().hall(sh.plan).name))
							.append("</td><td>").append(sh.playtime).append("</td><td>").append(sh.plan.price).append("</td></tr>");
				}
			}
			sb.append("</table>");
		}
		sb.append("</body></html>");
		return Reply.html(sb.toString());
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
