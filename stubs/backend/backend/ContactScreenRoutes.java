/*
 * Stand-in replacement of the app's backend for tests and the start: the routes the contact
 * detail pages and the study plan page need (a user by IM account; the study plans pushed to a
 * pupil's classes, from seed/study_plans.json).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Registers the routes on a Backend. */
final class ContactScreenRoutes {

	private static final long DAY = 24 * 3600 * 1000L;

	private ContactScreenRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.path("/LoginServer/im/user/find.json", c -> {
			String accid = c.str("accid");
			for (User u : s.users()) {
				if (u.isPupil() && State.accid(u).equals(accid)) {
					return Backend.ok("data", State.pupilEntry(u));
				}
			}
			for (JSONObject t : State.list(s.seed("teachers"))) {
				if (("teacher_" + t.optInt("id")).equals(accid)) {
					return Backend.ok("data", Json.obj("pupilId", t.optInt("id"), "pupilUsername", t.optString("username"),
							"pupilName", t.optString("realname"), "pupilHeaderPic", "", "school", t.optString("schoolName"),
							"grade", "", "alias", "", "im", Json.obj("accid", accid, "userType", "teacher", "userId", t.optInt("id"))));
				}
			}
			return Backend.fail("用户不存在");
		});
		b.path("/LoginServer/pupil/findAllByStudyPlanPushed.json", c -> {
			int pupilId = c.num("userId", -1);
			if (s.user(pupilId) == null) {
				return Backend.fail("用户不存在");
			}
			List<JSONObject> plans = plans(s, st, pupilId);
			State.newestFirst(plans, "createTime");
			return Backend.ok("data", State.array(plans));
		});
	}

	/** The study plans of the pupil's classes, as the plan list and the topic page give them. */
	static List<JSONObject> plans(Store s, State st, int pupilId) {
		List<JSONObject> plans = new ArrayList<JSONObject>();
		long now = System.currentTimeMillis();
		for (JSONObject p : State.list(s.seed("study_plans"))) {
			List<Integer> in = st.members.get(p.optInt("classId"));
			if (in != null && in.contains(pupilId)) {
				long end = now + p.optInt("endDaysAhead") * DAY;
				plans.add(Json.obj("id", p.optInt("id"), "title", p.optString("title"), "subjectName", p.optString("subjectName"),
						"createTime", State.dayStart(p.optInt("createDaysAgo")), "endTime", end, "submitFlag", 0,
						"teacherFeedback", p.optString("teacherFeedback"), "state", end < now ? "outOfDate" : "undeal"));
			}
		}
		return plans;
	}
}
