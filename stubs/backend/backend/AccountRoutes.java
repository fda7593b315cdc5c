/*
 * Stand-in replacement of the app's backend for tests and the start: the account routes (login,
 * registration, profile update, grades, IM token, push device token, user-id query).
 */
package backend;

import org.json.JSONObject;

/** Registers the account routes on a Backend. */
final class AccountRoutes {

	private AccountRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		b.app("login", true, c -> login(s, c));
		b.app("registerAndLogin", true, c -> register(s, c, User.PUPIL));
		b.app("register", true, c -> register(s, c, User.PARENT));
		b.app("getGrades", true, c -> Backend.ok("result", s.seed("grades")));
		b.path("/users/queryIdByUsername/", c -> {
			User u = s.byName(c.rest("/users/queryIdByUsername/"));
			return u == null ? "" : String.valueOf(u.id);
		});
		b.path("/LoginServer/pupil/update.json", c -> update(s, c));
		b.path("/LoginServer/im/getToken.json", c -> {
			User u = s.user(c.num("userId", -1));
			if (u == null) {
				return Backend.fail("用户不存在");
			}
			if (u.imToken == null) {
				u.imAccid = c.str("userType") + "_" + u.id;
				u.imToken = s.randomHex(16);
			}
			return Backend.ok("data", Json.obj("accid", u.imAccid, "token", u.imToken));
		});
		b.path("/LoginServer/umeng/upload_device_token.json", c -> {
			JSONObject j = Json.parse(c.str("json"));
			User u = s.user(Json.num(j, "userId", -1));
			if (u == null || Json.str(j, "token").isEmpty()) {
				return Backend.fail("用户不存在");
			}
			u.deviceToken = Json.str(j, "token");
			return Backend.ok();
		});
	}

	/** Username (or phone) and password; the reply of a pupil or parent session. */
	private static Object login(Store s, Call c) {
		String name = c.str("username");
		User u = s.byName(name);
		if (u == null) {
			u = s.byPhone(name);
		}
		if (u == null || !u.password.equals(c.str("password"))) {
			return Backend.fail("用户名或密码错误");
		}
		return session(s, u);
	}

	/** flag 0, auth, userType, pupilInfo, parentInfo and giftInfo.result of the pupil side. */
	static JSONObject session(Store s, User u) {
		User other = s.user(u.linkedId);
		User pupil = u.isPupil() ? u : other;
		User parent = u.isPupil() ? other : u;
		return Backend.ok("auth", s.login(u), "userType", u.userType,
				"pupilInfo", pupil == null ? null : pupil.pupilInfo(),
				"parentInfo", parent == null ? null : parent.parentInfo(),
				"giftInfo", pupil == null ? null : Json.obj("result", pupil.giftResult()));
	}

	/**
	 * Errors go in "result": 1 missing name/password, 3 phone taken, 4 username taken, 5 verify
	 * code expired, 6 verify code wrong. Success logs the new user in.
	 */
	private static Object register(Store s, Call c, int type) {
		String side = type == User.PUPIL ? "pupil" : "parent";
		String name = c.str(side + "Username").trim();
		String password = c.str(side + "Password");
		String phone = c.str(side + "PhoneNumber").trim();
		int error = 0;
		if (name.isEmpty() || password.isEmpty()) {
			error = 1;
		} else if (s.byName(name) != null) {
			error = 4;
		} else if (s.byPhone(phone) != null) {
			error = 3;
		} else {
			error = s.checkCode(phone, c.str("verifyCode"));
		}
		if (error != 0) {
			return Backend.fail("注册失败", "result", error);
		}
		User u = s.addUser(type, name, password, phone);
		u.grade = c.str("grade");
		u.channelId = c.str("channelId");
		return session(s, u);
	}

	/** pupilId plus grade/password (either may be empty = unchanged) or a new pupilUsername. */
	private static Object update(Store s, Call c) {
		User u = s.user(c.num("pupilId", -1));
		if (u == null) {
			return Backend.fail("用户不存在");
		}
		String name = c.str("pupilUsername").trim();
		if (!name.isEmpty() && !name.equals(u.username)) {
			if (s.byName(name) != null) {
				return Backend.fail("用户名已存在");
			}
			u.username = name;
		}
		if (!c.str("grade").isEmpty()) {
			u.grade = c.str("grade");
		}
		if (!c.str("password").isEmpty()) {
			u.password = c.str("password");
		}
		return Backend.ok("msg", "修改成功");
	}
}
