/*
 * Stand-in replacement of the app's backend for tests and the start: the public classes of the
 * seed, pupils joining and leaving them, class messages, and binding a pupil to a school.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the routes on a Backend. Class members live in State.members. */
final class ClassRoutes {

	private ClassRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.path("/LoginServer/class/findAllOpenCourse.json", c -> {
			int pupilId = c.num("pupilId", -1);
			boolean onlyMine = "true".equals(c.str("isPupilIn"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject clazz : State.list(s.seed("classes"))) {
				if (!onlyMine || in(st, clazz.optInt("id")).contains(pupilId)) {
					found.add(summary(s, st, clazz));
				}
			}
			return Backend.ok("data", State.page(found, c.num("_pageNum", 1), c.num("_pageSize", 10)), "total", found.size());
		});
		b.path("/LoginServer/class/openCourse.json", c -> {
			JSONObject clazz = State.byId(State.list(s.seed("classes")), c.num("classId", -1));
			if (clazz == null) {
				return Backend.fail("班级不存在");
			}
			JSONObject data = summary(s, st, clazz);
			Json.put(data, "schoolId", clazz.optInt("schoolId"));
			Json.put(data, "description", clazz.optString("description"));
			JSONArray pupils = new JSONArray();
			for (int id : in(st, clazz.optInt("id"))) {
				pupils.put(Json.obj("pupilId", id, "pupilHeaderPic", s.user(id).headerPic));
			}
			Json.put(data, "pupils", pupils);
			return Backend.ok("data", data);
		});
		b.px("stu_bind_class", c -> {
			JSONObject clazz = State.byId(State.list(s.seed("classes")), c.num("classId", -1));
			User pupil = s.user(c.num("stuId", -1));
			if (clazz == null || pupil == null || !pupil.isPupil()) {
				return Backend.fail("班级不存在");
			}
			List<Integer> members = in(st, clazz.optInt("id"));
			if (members.contains(pupil.id)) {
				return Backend.fail("你已经在这个班级里了");
			}
			members.add(pupil.id);
			return Backend.ok();
		});
		b.px("class_message_statistic_by_student", c -> Backend.ok("data",
				classesOf(s, st, c.num("student_id", -1), "classId", "1".equals(c.str("is_today")))));
		b.px("class_find_by_stu", c -> Backend.ok("data", classesOf(s, st, c.num("stu_id", -1), "id", false)));
		b.app("class_find03", true, c -> {
			JSONObject clazz = State.byId(State.list(s.seed("classes")), c.num("class_id", -1));
			return clazz == null ? Backend.fail("班级不存在") : Backend.ok("data", row(s, st, clazz, "id", false));
		});
		b.app("quit_class", false, c -> {
			User pupil = PupilRoutes.ownPupil(s, c, c.num("pupilId", -1));
			List<Integer> members = st.members.get(c.num("classId", -1));
			if (pupil == null || members == null || !members.remove(Integer.valueOf(pupil.id))) {
				return Backend.fail("你不在这个班级里");
			}
			return Backend.ok();
		});
		b.px("class_message_add", c -> {
			JSONObject clazz = State.byId(State.list(s.seed("classes")), c.num("class_id", -1));
			User sender = s.user(c.num("sender_id", -1));
			String content = c.str("content").trim();
			if (clazz == null || sender == null || content.isEmpty()) {
				return Backend.fail("发送失败");
			}
			JSONObject message = Json.obj("id", st.nextId(), "classId", clazz.optInt("id"), "senderId", sender.id,
					"senderName", sender.name.isEmpty() ? sender.username : sender.name, "senderHeader", sender.headerPic,
					"senderType", c.str("sender_type"), "receiverId", c.num("receiver_id", -1),
					"receiverType", c.str("receiver_type"), "receiverName", "", "receiverHeader", "",
					"content", content, "createTime", System.currentTimeMillis());
			st.classMessages.add(message);
			return Backend.ok("data", message);
		});
		b.path("/LoginServer/pupil/bindSchool.json", c -> {
			User pupil = s.user(c.num("pupilId", -1));
			String id = c.str("schoolId");
			for (JSONObject school : State.list(s.seed("schools"))) {
				if (pupil != null && (id.equals(String.valueOf(school.optInt("id"))) || id.equals(school.optString("school")))) {
					pupil.school = school.optString("school");
					pupil.province = school.optString("province");
					pupil.city = school.optString("city");
					pupil.district = school.optString("district");
					return Backend.ok();
				}
			}
			return Backend.fail("学校不存在");
		});
	}

	/** The pupils of a class (a live list). */
	static List<Integer> in(State st, int classId) {
		List<Integer> members = st.members.get(classId);
		if (members == null) {
			members = new ArrayList<Integer>();
			st.members.put(classId, members);
		}
		return members;
	}

	static JSONObject teacherOf(Store s, JSONObject clazz) {
		return State.byId(State.list(s.seed("teachers")), clazz.optInt("teacherId"));
	}

	/** A row of the public class list. */
	private static JSONObject summary(Store s, State st, JSONObject clazz) {
		JSONObject t = teacherOf(s, clazz);
		return Json.obj("id", clazz.optInt("id"), "className", clazz.optString("className"),
				"teacherId", clazz.optInt("teacherId"), "teacherName", t == null ? "" : t.optString("realname"),
				"schoolName", clazz.optString("schoolName"), "pupilNum", in(st, clazz.optInt("id")).size(),
				"subjectName", clazz.optString("subjectName"), "grade", clazz.optString("grade"), "cover", clazz.optInt("cover"));
	}

	/** A class of the ranking and class lists; count = messages of the class (today's only if asked). */
	private static JSONObject row(Store s, State st, JSONObject clazz, String idKey, boolean today) {
		JSONObject t = teacherOf(s, clazz);
		int count = 0;
		for (JSONObject m : st.classMessages) {
			if (m.optInt("classId") == clazz.optInt("id") && (!today || m.optLong("createTime") >= State.dayStart(0))) {
				count++;
			}
		}
		return Json.obj(idKey, clazz.optInt("id"), "className", clazz.optString("className"), "grade", clazz.optString("grade"),
				"teacherId", clazz.optInt("teacherId"), "teacherName", t == null ? "" : t.optString("realname"),
				"schoolId", clazz.optInt("schoolId"), "schoolName", clazz.optString("schoolName"),
				"createTime", State.dayStart(clazz.optInt("createDaysAgo")), "subjectName", clazz.optString("subjectName"),
				"count", count);
	}

	private static JSONArray classesOf(Store s, State st, int pupilId, String idKey, boolean today) {
		JSONArray data = new JSONArray();
		for (JSONObject clazz : State.list(s.seed("classes"))) {
			if (in(st, clazz.optInt("id")).contains(pupilId)) {
				data.put(row(s, st, clazz, idKey, today));
			}
		}
		return data;
	}
}
