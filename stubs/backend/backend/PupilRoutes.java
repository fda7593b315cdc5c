/*
 * Stand-in replacement of the app's backend for tests and the start: the account routes of the
 * login screen and the profile (SMS codes, phone or password login, password reset, QR code and
 * profile update, a parent binding a child, the school directory).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the routes on a Backend. */
final class PupilRoutes {

	/** How long a password reset stays allowed after the phone was proved. */
	static final long RESET_MILLIS = 10 * 60 * 1000L;

	private PupilRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.path("/LoginServer/sms/sendVerifyCode.json", c -> sendCode(s, c));
		b.path("/LoginServer/pupil/login.json", c -> passwordLogin(s, c));
		b.path("/LoginServer/pupil/loginWithVerifyCode.json", c -> codeLogin(s, c));
		b.path("/LoginServer/pupil/forgetPassword.json", c -> resetPassword(s, st, c));
		b.app("updateQrCode", false, c -> {
			User u = ownPupil(s, c, c.num("pupilId", -1));
			if (u == null) {
				return Backend.fail("用户不存在");
			}
			u.school = c.str("school");
			u.grade = c.str("grade");
			u.pupilClass = c.str("pupilClass");
			u.qrCode = c.str("qrCode");
			return Backend.ok();
		});
		b.app("updateUserInfo", false, c -> {
			User u = ownPupil(s, c, c.num("pupilId", -1));
			if (u == null) {
				return Backend.fail("用户不存在");
			}
			u.name = c.str("pupilName");
			u.nickName = c.str("nickName");
			u.grade = c.str("grade");
			u.region = c.str("region");
			u.school = c.str("school");
			return Backend.ok();
		});
		b.app("bindPupil", false, c -> bindPupil(s, c));
		b.app("getSchools", true, c -> {
			String province = c.str("province");
			JSONArray result = new JSONArray();
			for (JSONObject school : State.list(s.seed("schools"))) {
				if (province.isEmpty() || province.equals(school.optString("province"))) {
					result.put(school);
				}
			}
			return Backend.ok("result", result);
		});
	}

	/** The pupil of the given id if it is the caller or the caller's child, else null. */
	static User ownPupil(Store s, Call c, int pupilId) {
		User u = s.user(pupilId);
		return u != null && u.isPupil() && (u == c.user || u.linkedId == c.user.id) ? u : null;
	}

	private static List<User> byPhone(Store s, String phone) {
		List<User> found = new ArrayList<User>();
		for (User u : s.users()) {
			if (!phone.isEmpty() && u.phone.equals(phone)) {
				found.add(u);
			}
		}
		return found;
	}

	/** type register: a phone no account has; retrievePassword: a phone an account has. */
	private static Object sendCode(Store s, Call c) {
		String phone = c.str("phoneNumber").trim();
		if (!phone.matches("1\\d{10}")) {
			return Backend.fail("手机号格式不正确");
		}
		String type = c.str("type");
		if ("register".equals(type) && s.byPhone(phone) != null) {
			return Backend.fail("该手机号已注册");
		}
		if ("retrievePassword".equals(type) && s.byPhone(phone) == null) {
			return Backend.fail("该手机号未注册");
		}
		String code = s.issueCode(phone);
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return Backend.ok();
	}

	/** Username, or a phone with one account; 325 no password set, 326 several accounts. */
	private static Object passwordLogin(Store s, Call c) {
		String name = c.str("username").trim();
		User u = s.byName(name);
		if (u == null) {
			List<User> found = byPhone(s, name);
			if (found.size() > 1) {
				return Backend.fail("该手机号绑定了多个账号，请用账号登录", "result", 326);
			}
			u = found.isEmpty() ? null : found.get(0);
		}
		if (u == null) {
			return Backend.fail("用户名或密码错误");
		}
		if (u.password.isEmpty()) {
			return Backend.fail("该账号还没有设置密码", "result", 325);
		}
		if (!u.password.equals(c.str("password"))) {
			return Backend.fail("用户名或密码错误");
		}
		return AccountRoutes.session(s, u);
	}

	/** A phone without an account gets a new pupil account (named by the phone, no password). */
	private static Object codeLogin(Store s, Call c) {
		String phone = c.str("phoneNumber").trim();
		int check = s.checkCode(phone, c.str("verifyCode").trim());
		if (check != 0) {
			return Backend.fail(check == 5 ? "验证码已过期" : "验证码错误");
		}
		List<User> found = byPhone(s, phone);
		if (found.size() > 1) {
			return Backend.fail("该手机号绑定了多个账号，请用账号登录", "result", 326);
		}
		User u = found.isEmpty() ? s.addPupil(phone, "", phone, "") : found.get(0);
		return AccountRoutes.session(s, u);
	}

	/** Step 1 the account exists; 2 its phone and a code prove it; 3 set the password. */
	private static Object resetPassword(Store s, State st, Call c) {
		User u = s.byName(c.str("username").trim());
		if (u == null) {
			return Backend.fail("用户名不存在");
		}
		String phone = c.str("phoneNumber").trim();
		switch (c.num("step", 1)) {
		case 1:
			return Backend.ok();
		case 2:
			if (!u.phone.equals(phone) || s.checkCode(phone, c.str("verifyCode").trim()) != 0) {
				return Backend.fail("手机号或验证码不正确");
			}
			st.resetGrants.put(u.username, phone + "/" + (System.currentTimeMillis() + RESET_MILLIS));
			return Backend.ok();
		default:
			String grant = st.resetGrants.get(u.username);
			String password = c.str("password");
			if (grant == null || !grant.startsWith(phone + "/")
					|| Long.parseLong(grant.substring(phone.length() + 1)) < System.currentTimeMillis()) {
				return Backend.fail("请先验证手机号");
			}
			if (password.length() < 6) {
				return Backend.fail("密码太短");
			}
			st.resetGrants.remove(u.username);
			u.password = password;
			return Backend.ok();
		}
	}

	/**
	 * The caller is a parent. exist: the pupil's name and password (result 2 when wrong, 4 when
	 * the pupil has a parent already); else a new pupil under that name (result 3 when taken).
	 */
	private static Object bindPupil(Store s, Call c) {
		User parent = c.user;
		if (parent.isPupil()) {
			return Backend.fail("只有家长可以绑定孩子");
		}
		String name = c.str("pupilUsername").trim();
		String password = c.str("pupilPassword");
		User pupil = s.byName(name);
		if ("true".equals(c.str("exist"))) {
			if (pupil == null || !pupil.isPupil() || !pupil.password.equals(password)) {
				return Backend.fail("用户名或密码错误", "result", 2);
			}
			if (pupil.linkedId != -1 && pupil.linkedId != parent.id) {
				return Backend.fail("该学生已绑定家长", "result", 4);
			}
		} else {
			if (pupil != null || name.isEmpty() || password.isEmpty()) {
				return Backend.fail("用户名已存在", "result", 3);
			}
			pupil = s.addPupil(name, password, "", c.str("grade"));
		}
		s.link(parent, pupil);
		return Backend.ok("pupilInfo", pupil.pupilInfo(), "parentInfo", parent.parentInfo());
	}
}
