package stub.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server of the app's backend: all its data, in memory. Loaded from
 * /server/data.json (see its _comment for the time conventions) and changed by the requests; tests
 * read and change it through StubServer.store() (markPaid, addPush, the public lists...).
 */
public class Store {

	public static final String ADMIN_ID = "10000";

	public static class Film {
		public String movieid, name, cover, poster, rank, watch, director, actor, category, area, duration, playtime, introduce, playurl;
		public int type, release_days;
		public List<String> images = new ArrayList<String>();
	}

	public static class Hall {
		public String hallid, name;
		public int rows, cols, aisle;
		public List<String> sold = new ArrayList<String>();
	}

	public static class Cinema {
		public String cinemaid, name, address, tel, open_hours, bus, notype;
		public int saleticket;
		public double serviceprice;
		public List<String> env_photos = new ArrayList<String>();
		public List<Hall> halls = new ArrayList<Hall>();
	}

	public static class Rule {
		public int count;
		public float discount;
	}

	public static class Plan {
		public String cinemaid, movieid, hallid, movie_type;
		public float price, oriprice;
		public long discount;
		public int limitnum;
		public List<Rule> rules = new ArrayList<Rule>();
		public List<Integer> today = new ArrayList<Integer>();
		public List<String> times = new ArrayList<String>();
	}

	/** One show, generated from a plan at load time. */
	public static class Show {
		public String showtimeid, featureno, playtime;
		public long dateplaytime;
		public int day;
		public Plan plan;
	}

	public static class Order {
		public String orderid, memberid, show, showtimeid, mobile, paytype, state, validcode = "", mtxvalidcode = "", mtxorderid = "";
		public List<String> seats = new ArrayList<String>();
		public double amount, totalamount, discount;
		public int integral, isrefund;
		public long createtime, updatetime;
	}

	public static class GroupOrder {
		public String orderid, memberid, couponid, paytype, state;
		public int count;
		public long createtime;
	}

	public static class Deal {
		public String couponid, moduleid, modulename, contentid, name, discount, istop, bak, image, introduce;
		public double oriprice, price;
		public int oritotal, total, limitnum, type, valid_days;
		public long starttime, endtime, createtime;
	}

	public static class Consume {
		public String consumeid, memberid, couponid, consumecode;
		public int status;
		public long createtime, usertime, expiretime;
	}

	public static class Binding {
		public String userid, nick, openid;
	}

	public static class Credit {
		public String appid, bak;
		public int integral;
		public long createtime;
	}

	public static class Member {
		public String memberid, name, password, nick = "", headface = "", location = "", introduce = "", uuid = "";
		public int gender = 3, area, street, community;
		public long birthday;
		public Map<String, Binding> open = new LinkedHashMap<String, Binding>();
		public List<Credit> credits = new ArrayList<Credit>();
		public List<String> rss = new ArrayList<String>();
	}

	public static class Area {
		public String linkageid, name, order, parentid;
	}

	public static class Message {
		public long plid, authorid, appid, contentid, dateline;
		public String uid, subject, message, operate_status = "0";
		public int pmtype, type, status, ts, isnew;
	}

	public static class Feedback {
		public long pmid, plid, authorid, dateline;
		public String uid, message, contact = "";
		public int isnew, delstatus;
	}

	public static class Push {
		public int id, type;
		public String contentid, content;
	}

	public static class Ad {
		public String pid, name, image, url;
		public int adtime, listorder;
		public long starttime;
	}

	public static class Announcement {
		public String id, title, content;
		public long createtime;
	}

	public static class App {
		public int appid, order;
		public String url_identifier, name, icon, url;
	}

	public static class Version {
		public String version, appname, urlactivity, msg, force, oldcanuse, url;
	}

	public static class Comment {
		public String commentid, contentid, userid, username, avatarurl, star, content, moduleid;
		public int status;
		public long createtime;
	}

	public static class Share {
		public String memberid, userid, type, message;
		public long createtime;
	}

	public List<Film> films = new ArrayList<Film>();
	public List<Cinema> cinemas = new ArrayList<Cinema>();
	public List<Plan> plans = new ArrayList<Plan>();
	public List<Order> orders = new ArrayList<Order>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Deal> deals = new ArrayList<Deal>();
	public List<Consume> consumes = new ArrayList<Consume>();
	public List<Member> members = new ArrayList<Member>();
	public List<Area> areas = new ArrayList<Area>();
	public List<Message> messages = new ArrayList<Message>();
	public List<Feedback> feedback = new ArrayList<Feedback>();
	public List<Push> pushes = new ArrayList<Push>();
	public List<Ad> ads = new ArrayList<Ad>();
	public List<Announcement> announcements = new ArrayList<Announcement>();
	public List<App> apps = new ArrayList<App>();
	/** Answer of version/get_app_version_info; null answers result 0. */
	public Version main_version;
	/** Answer of system/check_version. */
	public Version check_version;

	public transient List<Show> shows = new ArrayList<Show>();
	public transient List<GroupOrder> groupOrders = new ArrayList<GroupOrder>();
	public transient List<Share> shares = new ArrayList<Share>();
	/** Uploaded avatars, served under /img/ by name. */
	public transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private transient int mSeq;

	public static Store load() {
		InputStream in = StubServer.class.getResourceAsStream("/server/data.json");
		if (in == null) {
			throw new IllegalStateException("/server/data.json is not on the class path");
		}
		Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
		s.prepare();
		return s;
	}

	/** Unix seconds of the real clock (java.time: Robolectric replaces System.currentTimeMillis in code it loads). */
	public static long now() {
		return Instant.now().getEpochSecond();
	}

	private static long rel(long t, long now) {
		return t == 0 ? 0 : now + t;
	}

	/** Turns the relative times into absolute ones, generates the shows and the seeded orders' details. */
	private void prepare() {
		long now = now();
		shows = new ArrayList<Show>();
		groupOrders = new ArrayList<GroupOrder>();
		shares = new ArrayList<Share>();
		uploads = new HashMap<String, byte[]>();
		LocalDate today = LocalDate.now();
		for (Film f : films) {
			f.playtime = today.plusDays(f.release_days).toString();
		}
		for (Comment c : comments) {
			c.createtime = rel(c.createtime, now);
		}
		for (Deal d : deals) {
			d.starttime = rel(d.starttime, now);
			d.endtime = rel(d.endtime, now);
			d.createtime = rel(d.createtime, now);
		}
		for (Consume c : consumes) {
			c.createtime = rel(c.createtime, now);
			c.usertime = rel(c.usertime, now);
			c.expiretime = rel(c.expiretime, now);
		}
		for (Member m : members) {
			for (Credit c : m.credits) {
				c.createtime = rel(c.createtime, now);
			}
		}
		for (Message m : messages) {
			m.dateline = rel(m.dateline, now);
		}
		for (Feedback f : feedback) {
			f.dateline = rel(f.dateline, now);
		}
		for (Ad a : ads) {
			a.starttime = rel(a.starttime, now);
		}
		for (Announcement a : announcements) {
			a.createtime = rel(a.createtime, now);
		}
		ZoneId zone = ZoneId.systemDefault();
		long base = now / 300 * 300;
		for (int day = -1; day <= 2; day++) {
			for (Plan p : plans) {
				List<Long> times = new ArrayList<Long>();
				if (day == 0) {
					// today's shows stay on today, so there is a past show and one within two hours at any hour
					long first = today.atStartOfDay(zone).toEpochSecond();
					for (int minutes : p.today) {
						times.add(Math.max(first, Math.min(first + 86340, base + minutes * 60L)));
					}
				} else {
					for (String hhmm : p.times) {
						times.add(today.plusDays(day).atTime(LocalTime.parse(hhmm)).atZone(zone).toEpochSecond());
					}
				}
				for (long t : times) {
					Show s = new Show();
					s.plan = p;
					s.dateplaytime = t;
					s.playtime = new SimpleDateFormat("HH:mm").format(new Date(t * 1000));
					s.day = (int) ChronoUnit.DAYS.between(today, new Date(t * 1000).toInstant().atZone(zone).toLocalDate());
					shows.add(s);
				}
			}
		}
		Collections.sort(shows, Comparator.comparingLong(s -> s.dateplaytime));
		for (int i = 0; i < shows.size(); i++) {
			shows.get(i).showtimeid = String.valueOf(1000 + i);
			shows.get(i).featureno = "FN" + (1000 + i);
		}
		for (Order o : orders) {
			o.createtime = rel(o.createtime, now);
			o.updatetime = o.createtime;
			Show s = showByRef(o.show);
			if (s == null) {
				throw new IllegalStateException("data.json: order " + o.orderid + " has no show " + o.show);
			}
			o.showtimeid = s.showtimeid;
			List<String> seats = new ArrayList<String>();
			for (String seat : o.seats) {
				seats.add(s.plan.hallid + "-" + seat);
			}
			o.seats = seats;
			price(o, s, null);
			if (!"unpaid".equals(o.state)) {
				issue(o);
			}
		}
	}

	private Show showByRef(String ref) {
		String[] r = ref.split("/");
		int index = Integer.parseInt(r[3]);
		for (Show s : shows) {
			if (s.plan.cinemaid.equals(r[0]) && s.plan.movieid.equals(r[1]) && s.day == Integer.parseInt(r[2]) && index-- == 0) {
				return s;
			}
		}
		return null;
	}

	/** Sets the amounts of a seat order: member discount (or a points rule) where the cinema's notype is 1 or 3. */
	void price(Order o, Show s, Rule rule) {
		Plan p = s.plan;
		Cinema c = cinema(p.cinemaid);
		int n = o.seats.size();
		double each = p.price;
		if ("1".equals(c.notype) || "3".equals(c.notype)) {
			each = p.oriprice * (rule != null ? rule.discount : p.discount) / 10.0;
		}
		o.totalamount = round(p.oriprice * n + c.serviceprice * n);
		o.amount = round(each * n + c.serviceprice * n);
		o.discount = round(o.totalamount - o.amount);
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private void issue(Order o) {
		long h = (o.orderid.hashCode() & 0xffffffffL) * 2654435761L & Long.MAX_VALUE;
		o.validcode = String.format("%08d", h % 100000000L);
		o.mtxvalidcode = String.format("%06d", h / 100000000L % 1000000L);
		o.mtxorderid = "MTX" + o.orderid;
	}

	/** A new order id: time plus a counter. */
	String newOrderId() {
		mSeq++;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", mSeq % 1000);
	}

	static String nextId(long max) {
		return String.valueOf(max + 1);
	}

	// ---- look-ups

	public synchronized Film film(String id) {
		for (Film f : films) {
			if (f.movieid.equals(id)) {
				return f;
			}
		}
		return null;
	}

	public synchronized Cinema cinema(String id) {
		for (Cinema c : cinemas) {
			if (c.cinemaid.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public synchronized Hall hall(Plan p) {
		for (Hall h : cinema(p.cinemaid).halls) {
			if (h.hallid.equals(p.hallid)) {
				return h;
			}
		}
		return null;
	}

	public synchronized Show show(String showtimeid) {
		for (Show s : shows) {
			if (s.showtimeid.equals(showtimeid)) {
				return s;
			}
		}
		return null;
	}

	public synchronized Show showByFeatureno(String featureno) {
		for (Show s : shows) {
			if (s.featureno.equals(featureno)) {
				return s;
			}
		}
		return null;
	}

	public synchronized Member member(String id) {
		for (Member m : members) {
			if (m.memberid.equals(id)) {
				return m;
			}
		}
		return null;
	}

	public synchronized Member memberByName(String name) {
		for (Member m : members) {
			if (m.name.equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	/** The member bound to this third-party account; key is weibo, qq or renren. */
	public synchronized Member memberByOpenid(String key, String openid) {
		for (Member m : members) {
			Binding b = m.open.get(key);
			if (b != null && b.openid.equals(openid)) {
				return m;
			}
		}
		return null;
	}

	public synchronized Order order(String orderid) {
		for (Order o : orders) {
			if (o.orderid.equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	public synchronized GroupOrder groupOrder(String orderid) {
		for (GroupOrder o : groupOrders) {
			if (o.orderid.equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	/** The newest seat or group order of a member (what a test pays with markPaid), or null. */
	public synchronized String lastOrderId(String memberid) {
		String id = null;
		long t = -1;
		for (Order o : orders) {
			if (o.memberid.equals(memberid) && o.createtime >= t) {
				t = o.createtime;
				id = o.orderid;
			}
		}
		for (GroupOrder o : groupOrders) {
			if (o.memberid.equals(memberid) && o.createtime >= t) {
				t = o.createtime;
				id = o.orderid;
			}
		}
		return id;
	}

	public synchronized Deal deal(String couponid) {
		for (Deal d : deals) {
			if (d.couponid.equals(couponid)) {
				return d;
			}
		}
		return null;
	}

	public synchronized List<Consume> consumesOf(String memberid) {
		List<Consume> list = new ArrayList<Consume>();
		for (Consume c : consumes) {
			if (c.memberid.equals(memberid)) {
				list.add(c);
			}
		}
		return list;
	}

	/** How many coupons of this deal the member holds (any status). */
	public synchronized int hasBuy(String memberid, String couponid) {
		int n = 0;
		for (Consume c : consumes) {
			if (c.memberid.equals(memberid) && c.couponid.equals(couponid)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int points(Member m) {
		int n = 0;
		for (Credit c : m.credits) {
			n += c.integral;
		}
		return n;
	}

	public synchronized int consumeCount(Member m) {
		int n = consumesOf(m.memberid).size();
		for (Order o : orders) {
			if (o.memberid.equals(m.memberid) && ("paid".equals(o.state) || "used".equals(o.state))) {
				n++;
			}
		}
		return n;
	}

	/** Whether an order still holds its seats: issued, used, or unpaid within its ten minutes. */
	public synchronized boolean holdsSeats(Order o) {
		return "paid".equals(o.state) || "used".equals(o.state) || ("unpaid".equals(o.state) && o.createtime + 600 >= now());
	}

	/** Seat numbers taken for a show: the hall's sold seats and those held by orders. */
	public synchronized List<String> takenSeats(Show s) {
		List<String> taken = new ArrayList<String>();
		for (String seat : hall(s.plan).sold) {
			taken.add(s.plan.hallid + "-" + seat);
		}
		for (Order o : orders) {
			if (o.showtimeid.equals(s.showtimeid) && holdsSeats(o)) {
				taken.addAll(o.seats);
			}
		}
		return taken;
	}

	public synchronized int freeSeats(Show s) {
		Hall h = hall(s.plan);
		return h.rows * h.cols - takenSeats(s).size();
	}

	// ---- changes tests make

	/**
	 * Pays an order: a seat order becomes an issued ticket (validcode, mtxvalidcode, mtxorderid); a
	 * group order adds its coupons to the member. False when no unpaid order has this id.
	 */
	public synchronized boolean markPaid(String orderid) {
		return markPaid(orderid, true);
	}

	/**
	 * As markPaid; with issue false a seat order is paid but its ticket is still being issued
	 * (order_list answers mtxstatus 0, which the app polls) until markIssued.
	 */
	public synchronized boolean markPaid(String orderid, boolean issue) {
		Order o = order(orderid);
		if (o != null && "unpaid".equals(o.state)) {
			o.state = "paid";
			o.updatetime = now();
			if (issue) {
				issue(o);
			}
			return true;
		}
		GroupOrder g = groupOrder(orderid);
		if (g != null && "unpaid".equals(g.state)) {
			Deal d = deal(g.couponid);
			for (int i = 0; i < g.count; i++) {
				addConsume(g.memberid, d);
			}
			d.total += g.count;
			g.state = "paid";
			return true;
		}
		return false;
	}

	/** The cinema issued the ticket of an order paid with markPaid(orderid, false). */
	public synchronized boolean markIssued(String orderid) {
		Order o = order(orderid);
		if (o == null || !"paid".equals(o.state) || !o.validcode.isEmpty()) {
			return false;
		}
		issue(o);
		o.updatetime = now();
		return true;
	}

	/** An issued ticket was used at the cinema. */
	public synchronized boolean markUsed(String orderid) {
		Order o = order(orderid);
		if (o == null || !"paid".equals(o.state)) {
			return false;
		}
		o.state = "used";
		o.updatetime = now();
		return true;
	}

	/** Ticket issue failed (refunded or not). */
	public synchronized boolean markFailed(String orderid, boolean refunded) {
		Order o = order(orderid);
		if (o == null) {
			return false;
		}
		o.state = "failed";
		o.isrefund = refunded ? 1 : 0;
		if (o.validcode.isEmpty()) {
			// the failed-order page shows the order's code as a QR code, as for the seeded ones
			issue(o);
		}
		o.updatetime = now();
		return true;
	}

	public synchronized Consume addConsume(String memberid, Deal d) {
		long max = 0;
		for (Consume c : consumes) {
			max = Math.max(max, Long.parseLong(c.consumeid));
		}
		Consume c = new Consume();
		c.consumeid = nextId(max);
		c.memberid = memberid;
		c.couponid = d.couponid;
		c.consumecode = d.couponid + String.format("%09d", (max + 1) * 7919 % 1000000000L);
		c.createtime = now();
		c.expiretime = c.createtime + d.valid_days * 86400L;
		consumes.add(c);
		return c;
	}

	public synchronized Credit addCredit(Member m, String appid, String bak, int integral) {
		Credit c = new Credit();
		c.appid = appid;
		c.bak = bak;
		c.integral = integral;
		c.createtime = now();
		m.credits.add(c);
		return c;
	}

	/** A new push; system/get_push answers it to clients whose last id is lower. */
	public synchronized Push addPush(int type, String contentid, String content) {
		Push p = new Push();
		for (Push q : pushes) {
			p.id = Math.max(p.id, q.id);
		}
		p.id++;
		p.type = type;
		p.contentid = contentid;
		p.content = content;
		pushes.add(p);
		return p;
	}

	/** A new unread message-box message for a member. */
	public synchronized Message addMessage(String uid, int type, long contentid, String subject, String text) {
		Message m = new Message();
		for (Message q : messages) {
			m.plid = Math.max(m.plid, q.plid);
		}
		m.plid++;
		m.uid = uid;
		m.authorid = Long.parseLong(ADMIN_ID);
		m.appid = 6;
		m.pmtype = 2;
		m.type = type;
		m.contentid = contentid;
		m.subject = subject;
		m.message = text;
		m.dateline = now();
		m.isnew = 1;
		messages.add(m);
		return m;
	}

	/** A feedback-thread message; from the admin (a reply, unread) when authorid is ADMIN_ID. */
	public synchronized Feedback addFeedback(String uid, String authorid, String text) {
		Feedback f = new Feedback();
		for (Feedback q : feedback) {
			f.pmid = Math.max(f.pmid, q.pmid);
		}
		f.pmid++;
		f.plid = parseLong(uid);
		f.uid = uid;
		f.authorid = parseLong(authorid);
		f.message = text;
		f.dateline = now();
		f.isnew = ADMIN_ID.equals(authorid) ? 1 : 0;
		feedback.add(f);
		return f;
	}

	/** An admin reply in a member's feedback thread. */
	public synchronized Feedback addFeedbackReply(String uid, String text) {
		return addFeedback(uid, ADMIN_ID, text);
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (RuntimeException e2) {
				return def;
			}
		}
	}
}
