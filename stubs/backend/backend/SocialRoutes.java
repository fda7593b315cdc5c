/*
 * Stand-in replacement of the app's backend for tests and the start: friends and friend requests,
 * user search and recommendations, IM groups, teachers, secrets, wishes, gift counters, the daily
 * sign-in, prize-claim scans and feedback.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the routes on a Backend. A friend side is "student:id" or "teacher:id". */
final class SocialRoutes {

	static final String[] WISH_KEYS = {"wishOwner", "wishCasher", "wishContent", "wishPictures", "wishConditions",
			"wishComeTrueTime", "wishCreateTime", "wishStatus"};

	private SocialRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.path("/LoginServer/friend/add.json", c -> addFriend(s, st, c));
		b.path("/LoginServer/friend/delete.json", c -> {
			String me = "student:" + c.num("userId", -1);
			String friend = side(c.str("friendType"), c.num("friendId", -1));
			Iterator<String> it = st.friendships.iterator();
			while (it.hasNext()) {
				String pair = it.next();
				String[] sides = pair.split("\\|");
				for (int i = 0; i < 2; i++) {
					if (sides[i].equals(me) && sides[1 - i].equals(friend)) {
						it.remove();
						return Backend.ok();
					}
				}
			}
			return Backend.fail("你们还不是好友");
		});
		b.path("/LoginServer/friend/getRequestList.json", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject r : st.friendRequests) {
				if (r.optString("to").equals(side(c.str("userType"), c.num("userId", -1)))) {
					found.add(r);
				}
			}
			State.newestFirst(found, "createTime");
			JSONArray data = new JSONArray();
			for (JSONObject r : found) {
				User from = s.user(r.optInt("fromId"));
				User to = s.user(c.num("userId", -1));
				data.put(Json.obj("id", r.optInt("id"), "createTime", r.optLong("createTime"), "status", r.optString("status"),
						"userId", r.optInt("fromId"), "userType", "student", "username", from == null ? "" : from.username,
						"headerPic", from == null ? "" : from.headerPic, "message", r.optString("message"),
						"im", Json.obj("accid", from == null ? "" : State.accid(from), "userId", r.optInt("fromId"), "userType", "student"),
						"fim", Json.obj("accid", to == null ? "" : State.accid(to), "userId", c.num("userId", -1), "userType", "student")));
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/friend/request/delete.json", c -> {
			JSONObject r = State.byId(st.friendRequests, c.num("id", -1));
			return r != null && st.friendRequests.remove(r) ? Backend.ok() : Backend.fail("记录不存在");
		});
		b.path("/LoginServer/friend/findAll.json", c -> {
			String me = side(c.str("userType"), c.num("userId", -1));
			JSONArray pupils = new JSONArray();
			for (String pair : st.friendships) {
				String[] sides = pair.split("\\|");
				String other = sides[0].equals(me) ? sides[1] : sides[1].equals(me) ? sides[0] : null;
				JSONObject entry = other == null ? null : entry(s, other);
				if (entry != null) {
					pupils.put(entry);
				}
			}
			return Backend.ok("data", Json.obj("pupils", pupils));
		});
		b.path("/LoginServer/friend/findMyTeachers.json", c -> {
			int pupilId = c.num("userId", -1);
			List<Integer> ids = new ArrayList<Integer>();
			for (JSONObject clazz : State.list(s.seed("classes"))) {
				List<Integer> in = st.members.get(clazz.optInt("id"));
				if (in != null && in.contains(pupilId) && !ids.contains(clazz.optInt("teacherId"))) {
					ids.add(clazz.optInt("teacherId"));
				}
			}
			for (JSONObject t : State.list(s.seed("teachers"))) {
				if (State.friends(st, "student:" + pupilId, "teacher:" + t.optInt("id")) && !ids.contains(t.optInt("id"))) {
					ids.add(t.optInt("id"));
				}
			}
			JSONArray pupils = new JSONArray();
			for (int id : ids) {
				pupils.put(entry(s, "teacher:" + id));
			}
			return Backend.ok("data", Json.obj("pupils", pupils));
		});
		b.path("/LoginServer/friend/recommend.json", c -> {
			final User me = s.user(c.num("userId", -1));
			if (me == null) {
				return Backend.fail("用户不存在");
			}
			List<User> others = new ArrayList<User>();
			for (User u : s.users()) {
				if (u.isPupil() && u != me && !State.friends(st, "student:" + me.id, "student:" + u.id)) {
					others.add(u);
				}
			}
			Collections.sort(others, new Comparator<User>() {
				@Override
				public int compare(User a, User b) {
					return closeness(me, b) - closeness(me, a);
				}
			});
			JSONArray data = new JSONArray();
			for (User u : others) {
				data.put(State.pupilEntry(u));
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/user/searchByKeyword.json", c -> {
			String key = c.str("keyword").trim();
			JSONArray pupils = new JSONArray();
			JSONArray teachers = new JSONArray();
			if (!key.isEmpty()) {
				for (User u : s.users()) {
					if (u.isPupil() && u.id != c.num("userId", -1)
							&& (u.username.contains(key) || u.name.contains(key) || u.phone.equals(key))) {
						pupils.put(State.pupilEntry(u));
					}
				}
				for (JSONObject t : State.list(s.seed("teachers"))) {
					if (t.optString("username").contains(key) || t.optString("realname").contains(key)) {
						teachers.put(teacher(s, st, t));
					}
				}
			}
			return Backend.ok("data", Json.obj("pupils", pupils, "teachers", teachers));
		});
		b.path("/LoginServer/im/team/findAll.json", c -> {
			int pupilId = c.num("userId", -1);
			JSONArray data = new JSONArray();
			for (JSONObject clazz : State.list(s.seed("classes"))) {
				List<Integer> in = st.members.get(clazz.optInt("id"));
				if (in != null && in.contains(pupilId)) {
					JSONObject t = ClassRoutes.teacherOf(s, clazz);
					data.put(Json.obj("id", clazz.optInt("id"), "tid", clazz.optInt("id"), "tname", clazz.optString("className"),
							"subjectName", clazz.optString("subjectName"), "count", String.valueOf(in.size()),
							"createTime", State.dayStart(clazz.optInt("createDaysAgo")), "userId", clazz.optInt("teacherId"),
							"userType", "teacher", "announcement", "", "intro", clazz.optString("description"),
							"magree", "0", "joinmode", "0", "custom", "", "icon", "", "beinvitemode", "0", "invitemode", "0",
							"uptinfomode", "0", "user", Json.obj("realname", t == null ? "" : t.optString("realname"),
									"username", t == null ? "" : t.optString("username"))));
				}
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/im/team/members.json", c -> {
			List<Integer> in = st.members.get(c.num("teamId", -1));
			if (in == null) {
				return Backend.ok("data", new JSONArray());
			}
			JSONArray data = new JSONArray();
			for (int id : in) {
				User u = s.user(id);
				data.put(Json.obj("id", u.id, "userId", u.id, "tid", c.num("teamId", -1), "tname", u.name.isEmpty() ? u.username : u.name,
						"userType", "student", "icon", u.headerPic, "createTime", u.registerTime));
			}
			return Backend.ok("data", data);
		});
		b.px("user_find", c -> {
			JSONObject t = State.byId(State.list(s.seed("teachers")), c.num("userId", -1));
			return t == null ? Backend.fail("老师不存在") : Backend.ok("data", teacher(s, st, t));
		});
		b.path("/LoginServer/user/teacher/courseNumAndPupilNum.json", c -> {
			JSONObject t = State.byId(State.list(s.seed("teachers")), c.num("userId", -1));
			return t == null ? Backend.fail("老师不存在")
					: Backend.ok("data", Json.obj("courseNum", courseNum(s, t), "pupilNum", pupilNum(s, st, t)));
		});
		b.app("sendSecret", false, c -> {
			JSONObject info = c.params.optJSONObject("secretInfo");
			if (info == null || s.byName(info.optString("secretTo")) == null) {
				return Backend.fail("接收人不存在");
			}
			JSONObject secret = Json.parse(info.toString());
			Json.put(secret, "id", st.nextId());
			st.secrets.add(secret);
			return Backend.ok();
		});
		b.app("getSecrets", false, c -> {
			String name = c.str("userName");
			List<JSONObject> found = new ArrayList<JSONObject>();
			long now = System.currentTimeMillis();
			for (JSONObject secret : st.secrets) {
				boolean mine = secret.optString("secretFrom").equals(name);
				if (mine || secret.optString("secretTo").equals(name)) {
					JSONObject copy = Json.parse(secret.toString());
					Json.put(copy, "readable", mine || secret.optLong("showTime") <= now);
					found.add(copy);
				}
			}
			State.newestFirst(found, "createTime");
			return Backend.ok("result", State.array(found));
		});
		b.app("sendWish", false, c -> {
			JSONObject wish = wishRecord(c.params.optJSONObject("wishInfo"));
			if (wish == null || wish.optString("wishOwner").isEmpty()) {
				return Backend.fail("参数错误");
			}
			Json.put(wish, "wishId", st.nextId());
			st.wishes.add(wish);
			return Backend.ok();
		});
		b.app("getWish", false, c -> {
			JSONObject info = c.params.optJSONObject("wishInfo");
			String name = info == null ? "" : info.optString("userName");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject w : st.wishes) {
				if (w.optString("wishOwner").equals(name) || w.optString("wishCasher").equals(name)) {
					found.add(w);
				}
			}
			State.newestFirst(found, "wishCreateTime");
			return Backend.ok("wishInfo", State.array(found));
		});
		b.app("updateWish", false, c -> {
			JSONObject info = c.params.optJSONObject("wishInfo");
			JSONObject wish = wish(st, info);
			if (wish == null) {
				return Backend.fail("心愿不存在");
			}
			JSONObject updated = wishRecord(info);
			for (String key : WISH_KEYS) {
				Json.put(wish, key, updated.opt(key));
			}
			return Backend.ok();
		});
		b.app("deleteWish", false, c -> {
			JSONObject wish = wish(st, c.params.optJSONObject("wishInfo"));
			return wish != null && st.wishes.remove(wish) ? Backend.ok() : Backend.fail("心愿不存在");
		});
		b.app("getGiftInfo", false, c -> {
			User u = s.byName(c.str("pupilUsername"));
			return u == null ? Backend.fail("用户不存在") : Backend.ok("result", u.giftResult());
		});
		b.app("updateGiftInfo", false, c -> {
			JSONObject gift = c.params.optJSONObject("giftInfo");
			User u = gift == null ? null : s.byName(gift.optString("pupilUsername"));
			if (u == null) {
				return Backend.fail("用户不存在");
			}
			u.milk = gift.optInt("milk");
			u.juice = gift.optInt("juice");
			u.biscuit = gift.optInt("biscuit");
			u.chocolate = gift.optInt("chocolate");
			u.mysticalBox = gift.optInt("mysticalBox");
			u.coin = gift.optInt("coin");
			u.lastCheckTime = gift.optLong("lastCheckTime");
			u.parentCheckTime = gift.optLong("parentCheckTime");
			u.continousDays = gift.optInt("continousDays");
			return Backend.ok("result", u.giftResult());
		});
		b.app("updateGiftCount", false, c -> {
			User u = s.byName(c.str("pupilUsername"));
			int add = c.num("addCount", 0);
			if (u == null || add < 0) {
				return Backend.fail("参数错误");
			}
			switch (c.str("updateItem")) {
			case "juice":
				u.juice += add;
				break;
			case "biscuit":
				u.biscuit += add;
				break;
			case "chocolate":
				u.chocolate += add;
				break;
			default:
				return Backend.fail("参数错误");
			}
			return Backend.ok("result", u.giftResult());
		});
		b.app("sign", false, c -> {
			User u = PupilRoutes.ownPupil(s, c, c.num("pupilId", -1));
			if (u == null) {
				return Backend.fail("签到失败");
			}
			boolean newSign = u.lastCheckTime < State.dayStart(0);
			if (newSign) {
				u.continousDays = u.lastCheckTime >= State.dayStart(1) ? u.continousDays + 1 : 1;
				u.lastCheckTime = System.currentTimeMillis();
				u.milk++;
			}
			return Backend.ok("msg", "签到成功，已连续签到" + u.continousDays + "天",
					"result", Json.obj("signed", true, "newSign", newSign, "continousDays", u.continousDays,
							"lastCheckTime", u.lastCheckTime, "milk", u.milk));
		});
		b.app("addScanInfo", false, c -> {
			JSONObject info = c.params.optJSONObject("scanInfo");
			if (info == null || info.optString("imei").isEmpty()) {
				return Backend.fail("参数错误");
			}
			if (scanByImei(st, info.optString("imei")) != null) {
				return Json.obj("flag", 2, "msg", "该设备已领取");
			}
			JSONObject scan = Json.obj("id", st.nextId(), "userName", info.optString("userName"),
					"phoneNumber", info.optString("phoneNumber"), "imei", info.optString("imei"), "scaner", info.optString("scaner"));
			st.scans.add(scan);
			return Backend.ok();
		});
		b.app("isScanInfoExist", false, c -> scanByImei(st, c.str("imei")) == null ? Backend.ok()
				: Json.obj("flag", 2, "msg", "该设备已领取"));
		b.app("getScanInfo", false, c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject scan : st.scans) {
				if (scan.optString("scaner").equals(c.str("scaner"))) {
					found.add(scan);
				}
			}
			return Backend.ok("scanInfos", State.array(found));
		});
		b.app("sendUserFeedBack", false, c -> {
			JSONObject info = c.params.optJSONObject("userFeedBackInfo");
			if (info == null || info.optString("feedbackContent").trim().isEmpty()) {
				return Backend.fail("反馈内容不能为空");
			}
			JSONObject record = Json.parse(info.toString());
			Json.put(record, "userId", c.user.id);
			Json.put(record, "createTime", System.currentTimeMillis());
			st.feedback.add(record);
			return Backend.ok();
		});
	}

	static String side(String userType, int id) {
		return ("teacher".equals(userType) ? "teacher:" : "student:") + id;
	}

	/** A friend list entry (pupil keys) for "student:id" or "teacher:id"; null if unknown. */
	private static JSONObject entry(Store s, String side) {
		int id = Integer.parseInt(side.substring(side.indexOf(':') + 1));
		if (side.startsWith("teacher:")) {
			JSONObject t = State.byId(State.list(s.seed("teachers")), id);
			return t == null ? null : Json.obj("pupilId", id, "pupilUsername", t.optString("username"),
					"pupilName", t.optString("realname"), "pupilHeaderPic", "", "gender", t.optString("gender"),
					"school", t.optString("schoolName"), "grade", "", "region", "", "alias", "",
					"im", Json.obj("accid", "teacher_" + id, "userType", "teacher", "userId", id));
		}
		User u = s.user(id);
		return u == null ? null : State.pupilEntry(u);
	}

	/**
	 * Type 1 asks (a pending request of the other to us is accepted at once); accept (type 3)
	 * needs the other's pending request.
	 */
	private static Object addFriend(Store s, State st, Call c) {
		String me = side(c.str("userType"), c.num("userId", -1));
		String other = side(c.str("friendType"), c.num("friendId", -1));
		if (s.user(c.num("userId", -1)) == null || entry(s, other) == null || me.equals(other)) {
			return Backend.fail("用户不存在");
		}
		if (State.friends(st, me, other)) {
			return Backend.fail("你们已经是好友了");
		}
		JSONObject theirs = null;
		for (JSONObject r : st.friendRequests) {
			if (r.optString("from").equals(other) && r.optString("to").equals(me) && "PENDING".equals(r.optString("status"))) {
				theirs = r;
			}
		}
		if (theirs != null) {
			Json.put(theirs, "status", "PASS");
			st.friendships.add(State.pair(me, other));
			return Backend.ok();
		}
		if ("true".equals(c.str("accept"))) {
			return Backend.fail("没有该好友请求");
		}
		if (other.startsWith("teacher:")) {
			st.friendships.add(State.pair(me, other));
			return Backend.ok();
		}
		for (JSONObject r : st.friendRequests) {
			if (r.optString("from").equals(me) && r.optString("to").equals(other) && "PENDING".equals(r.optString("status"))) {
				Json.put(r, "createTime", System.currentTimeMillis());
				return Backend.ok();
			}
		}
		st.friendRequests.add(Json.obj("id", st.nextId(), "from", me, "to", other, "fromId", c.num("userId", -1),
				"message", c.str("message"), "status", "PENDING", "createTime", System.currentTimeMillis()));
		return Backend.ok();
	}

	/** Same school counts 2, same grade 1. */
	private static int closeness(User me, User u) {
		return (!me.school.isEmpty() && me.school.equals(u.school) ? 2 : 0)
				+ (!me.grade.isEmpty() && State.baseGrade(me.grade).equals(State.baseGrade(u.grade)) ? 1 : 0);
	}

	/** The teacher card (user_find's data, also a search result). */
	static JSONObject teacher(Store s, State st, JSONObject t) {
		JSONObject o = Json.parse(t.toString());
		Json.put(o, "courseNum", courseNum(s, t));
		Json.put(o, "pupilNum", pupilNum(s, st, t));
		Json.put(o, "im", Json.obj("accid", "teacher_" + t.optInt("id"), "userType", "teacher"));
		return o;
	}

	private static int courseNum(Store s, JSONObject t) {
		int n = 0;
		for (JSONObject course : State.list(s.seed("courses"))) {
			if (course.optInt("teacherId") == t.optInt("id") && !course.optBoolean("isDraft")) {
				n++;
			}
		}
		return n;
	}

	private static int pupilNum(Store s, State st, JSONObject t) {
		List<Integer> pupils = new ArrayList<Integer>();
		for (JSONObject clazz : State.list(s.seed("classes"))) {
			List<Integer> in = st.members.get(clazz.optInt("id"));
			if (clazz.optInt("teacherId") == t.optInt("id") && in != null) {
				for (int id : in) {
					if (!pupils.contains(id)) {
						pupils.add(id);
					}
				}
			}
		}
		return pupils.size();
	}

	private static JSONObject wishRecord(JSONObject info) {
		if (info == null) {
			return null;
		}
		JSONObject wish = new JSONObject();
		for (String key : WISH_KEYS) {
			Json.put(wish, key, info.opt(key));
		}
		return wish;
	}

	private static JSONObject wish(State st, JSONObject info) {
		if (info == null) {
			return null;
		}
		for (JSONObject w : st.wishes) {
			if (w.optInt("wishId") == info.optInt("wishId", -1)) {
				return w;
			}
		}
		return null;
	}

	private static JSONObject scanByImei(State st, String imei) {
		for (JSONObject scan : st.scans) {
			if (scan.optString("imei").equals(imei)) {
				return scan;
			}
		}
		return null;
	}
}
