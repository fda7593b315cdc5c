/*
 * Stand-in replacement of the app's backend for tests and the start: the read-mostly content of
 * the seed (banners, news and their comments and likes, app versions, micro courses and their
 * ratings and comments, teachers' videos, study time and rankings).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the routes on a Backend. Seed records with "daysAgo"/"createDaysAgo" are dated from today. */
final class ContentRoutes {

	private ContentRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.path("/LoginServer/banner.json", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject banner : State.list(s.seed("banners"))) {
				if (c.str("position").isEmpty() || c.str("position").equals(banner.optString("position"))) {
					found.add(Json.obj("id", banner.optInt("id"), "title", banner.optString("title"), "sort", banner.optInt("sort"),
							"image", "http://" + c.headers.getFirst("Host") + "/LoginServer/downloadServlet/" + banner.optString("image"),
							"link", banner.optString("link")));
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return x.optInt("sort") - y.optInt("sort");
				}
			});
			return Backend.ok("banners", State.array(found));
		});
		b.path("/LoginServer/versionUpdateServlet", c -> {
			JSONObject newest = null;
			for (JSONObject v : State.list(s.seed("versions"))) {
				if (newest == null || v.optInt("versionCode") > newest.optInt("versionCode")) {
					newest = v;
				}
			}
			return newest == null ? Backend.fail("没有版本信息") : Backend.ok("versionCode", newest.optInt("versionCode"),
					"versionName", newest.optString("versionName"), "description", newest.optString("description"),
					"downloadUrl", newest.optString("downloadUrl"));
		});
		installNews(b, s, st);
		installCourses(b, s, st);
		b.px("video_thumbnail", c -> {
			for (JSONObject t : State.list(s.seed("teachers"))) {
				if (!c.str("video_id").isEmpty() && c.str("video_id").equals(t.optString("videoId"))) {
					return Backend.ok("data", Json.obj("thumbnail", t.optString("videoThumbnail")));
				}
			}
			return Backend.fail("视频不存在");
		});
		b.path("/LoginServer/find_today_interrupt_data.json", c -> {
			User u = s.user(c.num("uid", -1));
			if (u == null) {
				return null;
			}
			JSONObject study = study(s, u.username);
			return Json.obj("interrupt_times", study == null ? 0 : study.optInt("interruptTimes"),
					"study_duration", study == null ? 0 : study.optLong("todaySeconds"));
		});
		b.path("/LoginServer/ranking_list_for_all.json", c -> ranking(s, st, c.num("uid", -1), -1));
		b.path("/LoginServer/ranking_list_for_class.json", c -> ranking(s, st, c.num("uid", -1), c.num("classId", -1)));
	}

	// ---- news ----

	private static void installNews(Backend b, final Store s, final State st) {
		b.path("/LoginServer/news/list.json", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : State.list(s.seed("news"))) {
				if (c.num("type", 0) == 0 || c.num("type", 0) == n.optInt("type")) {
					found.add(news(s, st, n, null));
				}
			}
			State.newestFirst(found, "createTime");
			return Backend.ok("list", State.page(found, c.num("pageNum", 1), c.num("pageSize", 10)), "total", found.size());
		});
		b.path("/LoginServer/news/detail.json", c -> {
			JSONObject n = State.byId(State.list(s.seed("news")), newsId(c));
			if (n == null) {
				return Backend.fail("资讯不存在");
			}
			JSONObject reply = news(s, st, n, s.userByAuth(c.str("auth")));
			Json.put(reply, "content", n.optString("content"));
			Json.put(reply, "flag", 0);
			return reply;
		});
		b.path("/LoginServer/comment/list.json", c -> {
			List<JSONObject> found = comments(s, st, newsId(c));
			State.newestFirst(found, "createTime");
			return Backend.ok("list", State.page(found, c.num("pageNum", 1), c.num("pageSize", 10)), "total", found.size());
		});
		b.path("/LoginServer/comment/pub.json", c -> {
			User u = s.userByAuth(c.str("auth"));
			String content = c.str("content").trim();
			if (u == null) {
				return Backend.fail("NO_AUTH");
			}
			if (State.byId(State.list(s.seed("news")), newsId(c)) == null || content.isEmpty()) {
				return Backend.fail("评论失败");
			}
			JSONObject comment = Json.obj("id", 1000 + st.nextId(), "newsId", newsId(c), "userId", u.id,
					"userName", u.name.isEmpty() ? u.username : u.name, "headerPic", u.headerPic, "content", content,
					"createTime", System.currentTimeMillis(), "likeCount", 0);
			st.newsComments.add(comment);
			return Backend.ok("comment", comment);
		});
		b.path("/LoginServer/comment/like.json", c -> like(s, st, c, "comment:" + c.num("commentId", -1),
				commentExists(s, st, c.num("commentId", -1)), true));
		b.path("/LoginServer/news/like.json", c -> like(s, st, c, "news:" + newsId(c),
				State.byId(State.list(s.seed("news")), newsId(c)) != null, true));
		b.path("/LoginServer/news/unlike.json", c -> like(s, st, c, "news:" + newsId(c),
				State.byId(State.list(s.seed("news")), newsId(c)) != null, false));
	}

	private static int newsId(Call c) {
		return c.num("newsId", c.num("id", -1));
	}

	/** A list entry of a news item, with likes and comments counted; liked for the given user. */
	private static JSONObject news(Store s, State st, JSONObject n, User user) {
		Set<Integer> likers = likers(st, "news:" + n.optInt("id"));
		return Json.obj("id", n.optInt("id"), "type", n.optInt("type"), "title", n.optString("title"),
				"summary", n.optString("summary"), "cover", n.optString("cover"), "author", n.optString("author"),
				"createTime", State.dayStart(n.optInt("daysAgo")), "likeCount", n.optInt("likeCount") + likers.size(),
				"commentCount", comments(s, st, n.optInt("id")).size(), "liked", user != null && likers.contains(user.id));
	}

	private static List<JSONObject> comments(Store s, State st, int newsId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject seed : State.list(s.seed("news_comments"))) {
			if (seed.optInt("newsId") == newsId) {
				JSONObject comment = Json.parse(seed.toString());
				Json.put(comment, "createTime", State.dayStart(seed.optInt("daysAgo")));
				found.add(comment);
			}
		}
		for (JSONObject comment : st.newsComments) {
			if (comment.optInt("newsId") == newsId) {
				found.add(Json.parse(comment.toString()));
			}
		}
		for (JSONObject comment : found) {
			Json.put(comment, "likeCount", comment.optInt("likeCount") + likers(st, "comment:" + comment.optInt("id")).size());
		}
		return found;
	}

	private static boolean commentExists(Store s, State st, int id) {
		return State.byId(State.list(s.seed("news_comments")), id) != null || State.byId(st.newsComments, id) != null;
	}

	private static Set<Integer> likers(State st, String key) {
		Set<Integer> set = st.likes.get(key);
		if (set == null) {
			set = new HashSet<Integer>();
			st.likes.put(key, set);
		}
		return set;
	}

	/** Likes (or takes back the like of) the signed-in user; once each. */
	private static Object like(Store s, State st, Call c, String key, boolean exists, boolean like) {
		User u = s.userByAuth(c.str("auth"));
		if (u == null) {
			return Backend.fail("NO_AUTH");
		}
		if (!exists) {
			return Backend.fail("内容不存在");
		}
		Set<Integer> set = likers(st, key);
		if (like ? !set.add(u.id) : !set.remove(u.id)) {
			return Backend.fail(like ? "已经赞过了" : "还没有赞过");
		}
		return Backend.ok();
	}

	// ---- micro courses ----

	private static void installCourses(Backend b, final Store s, final State st) {
		b.px("course_find_by_stu", c -> {
			User pupil = s.user(c.num("stu_id", -1));
			if (pupil == null) {
				return Backend.fail("用户不存在");
			}
			String keyword = c.str("keyword").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject course : reachable(s, st, pupil, "1".equals(c.str("is_draft")))) {
				if (!c.str("class_id").isEmpty() && c.num("class_id", -1) != course.optInt("classId")) {
					continue;
				}
				if ("1".equals(c.str("isToday")) && course.optInt("createDaysAgo") != 0) {
					continue;
				}
				if (!keyword.isEmpty() && !(course.optString("title") + course.optString("description")
						+ course.optString("knowledgePoint") + course.optString("subjectName")).contains(keyword)) {
					continue;
				}
				found.add(listRow(s, st, course, pupil));
			}
			State.newestFirst(found, "create_time");
			boolean paged = !c.str("_pageSize").isEmpty();
			return Backend.ok("data", paged ? State.page(found, c.num("_pageNum", 1), c.num("_pageSize", 10)) : State.array(found));
		});
		b.px("course_find_one", c -> {
			JSONObject course = State.byId(State.list(s.seed("courses")), c.num("course_id", -1));
			if (course == null) {
				return Backend.fail("课程不存在");
			}
			JSONObject t = State.byId(State.list(s.seed("teachers")), course.optInt("teacherId"));
			JSONObject rating = rating(st, course, s.user(c.num("pupilId", -1)));
			return Backend.ok("data", Json.obj("id", course.optInt("id"), "createTime", State.dayStart(course.optInt("createDaysAgo")),
					"userId", course.optInt("teacherId"), "headerPicture", t == null ? -1 : t.optInt("headerPicture"),
					"userType", "teacher", "title", course.optString("title"), "description", course.optString("description"),
					"questionIds", course.optString("questionIds"), "coverId", course.optString("coverId"),
					"subjectName", course.optString("subjectName"), "knowledgePoint", course.optString("knowledgePoint"),
					"videoIds", course.optString("videoIds"), "price", course.optDouble("price", 0),
					"isDraft", course.optBoolean("isDraft"), "courseCode", course.optString("courseCode"),
					"videoPaths", course.optString("videoPaths"), "realname", t == null ? "" : t.optString("realname"),
					"schoolName", t == null ? "" : t.optString("schoolName"), "score", rating.optInt("score"),
					"totalScore", rating.optString("totalScore"), "numberOfVotes", rating.optInt("numberOfVotes")));
		});
		b.px("course_find_by_grade", c -> {
			if (c.num("type", 4) != 4) {
				return Backend.fail("不支持的类型");
			}
			String grade = State.baseGrade(c.str("grade"));
			JSONArray data = new JSONArray();
			for (JSONObject course : State.list(s.seed("courses"))) {
				if (!course.optBoolean("isDraft") && !course.optString("topicUrl").isEmpty()
						&& (grade.isEmpty() || grade.equals(course.optString("grade")))
						&& (c.str("subject_type").isEmpty() || c.str("subject_type").equals(course.optString("subjectType")))) {
					data.put(Json.obj("id", course.optInt("id"), "title", course.optString("title"),
							"description", course.optString("description"), "knowledge_point", course.optString("knowledgePoint"),
							"subject_type", course.optString("subjectType"), "subject_name", course.optString("subjectName"),
							"topic_url", course.optString("topicUrl"), "answer_url", course.optString("answerUrl"),
							"topic_type", course.optString("topicType"),
							"create_time", State.dayStart(course.optInt("createDaysAgo"))));
				}
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/course/countByPupilGroupBySubject.json", c -> {
			User pupil = s.user(c.num("pupilId", -1));
			if (pupil == null) {
				return Backend.fail("用户不存在");
			}
			Map<String, String> types = new LinkedHashMap<String, String>();
			List<String> names = new ArrayList<String>();
			for (JSONObject course : reachable(s, st, pupil, false)) {
				names.add(course.optString("subjectName"));
				types.put(course.optString("subjectName"), course.optString("subjectType"));
			}
			JSONArray data = new JSONArray();
			JSONArray counts = State.counts(names);
			for (int i = 0; i < counts.length(); i++) {
				JSONObject n = counts.optJSONObject(i);
				data.put(Json.obj("num", n.optInt("count"), "subjectName", n.optString("name"), "subjectType", types.get(n.optString("name"))));
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/course/countByPupilGroupByKnowledge.json", c -> {
			User pupil = s.user(c.num("pupilId", -1));
			if (pupil == null) {
				return Backend.fail("用户不存在");
			}
			List<String> subjects = State.split(c.str("subjectNames"));
			List<String> points = new ArrayList<String>();
			for (JSONObject course : reachable(s, st, pupil, false)) {
				if (subjects.isEmpty() || subjects.contains(course.optString("subjectName"))) {
					points.addAll(State.split(course.optString("knowledgePoint")));
				}
			}
			JSONArray data = new JSONArray();
			JSONArray counts = State.counts(points);
			for (int i = 0; i < counts.length(); i++) {
				JSONObject n = counts.optJSONObject(i);
				data.put(Json.obj("num", n.optInt("count"), "knowledge", n.optString("name")));
			}
			return Backend.ok("data", data);
		});
		b.path("/LoginServer/course/findAllByPupilAndKnowledge.json", c -> {
			User pupil = s.user(c.num("pupilId", -1));
			if (pupil == null) {
				return Backend.fail("用户不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject course : reachable(s, st, pupil, false)) {
				if ((c.str("subjectName").isEmpty() || c.str("subjectName").equals(course.optString("subjectName")))
						&& State.split(course.optString("knowledgePoint")).contains(c.str("knowledge"))) {
					found.add(listRow(s, st, course, pupil));
				}
			}
			State.newestFirst(found, "create_time");
			return Backend.ok("data", State.array(found));
		});
		b.path("/LoginServer/course/score.json", c -> {
			JSONObject course = State.byId(State.list(s.seed("courses")), c.num("courseId", -1));
			int score = c.num("score", 0);
			if (course == null || s.user(c.num("pupilId", -1)) == null || score < 1 || score > 5) {
				return Backend.fail("评分失败");
			}
			Map<Integer, Integer> votes = st.votes.get(course.optInt("id"));
			if (votes == null) {
				votes = new LinkedHashMap<Integer, Integer>();
				st.votes.put(course.optInt("id"), votes);
			}
			votes.put(c.num("pupilId", -1), score);
			return Backend.ok();
		});
		b.path("/LoginServer/course/comment/add.json", c -> {
			JSONObject course = State.byId(State.list(s.seed("courses")), c.num("courseId", -1));
			User sender = s.user(c.num("senderId", -1));
			String content = c.str("content").trim();
			if (course == null || sender == null || content.isEmpty()) {
				return Json.obj("flag", 1, "restResult", Json.obj("flag", 1, "msg", "评论失败"));
			}
			JSONObject comment = Json.obj("id", st.nextId(), "courseId", course.optInt("id"), "senderId", sender.id,
					"senderName", sender.name.isEmpty() ? sender.username : sender.name, "senderHeader", sender.headerPic,
					"senderType", c.str("senderType"), "receiverId", c.num("receiverId", -1), "receiverType", c.str("receiverType"),
					"content", content, "createTime", System.currentTimeMillis());
			st.courseComments.add(comment);
			return Backend.ok("restResult", Json.obj("flag", 0), "courseCommentEntity", comment);
		});
	}

	/** Courses of the pupil's grade or of a class the pupil is in; drafts only when asked for. */
	private static List<JSONObject> reachable(Store s, State st, User pupil, boolean drafts) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject course : State.list(s.seed("courses"))) {
			boolean mine = course.optString("grade").equals(State.baseGrade(pupil.grade))
					|| ClassRoutes.in(st, course.optInt("classId")).contains(pupil.id);
			if (mine && course.optBoolean("isDraft") == drafts) {
				found.add(course);
			}
		}
		return found;
	}

	/** score (the pupil's own vote, -1 if none), totalScore (sum, as text), numberOfVotes. */
	private static JSONObject rating(State st, JSONObject course, User pupil) {
		Map<Integer, Integer> votes = st.votes.get(course.optInt("id"));
		int total = 0;
		for (int v : votes == null ? new ArrayList<Integer>() : votes.values()) {
			total += v;
		}
		Integer own = votes == null || pupil == null ? null : votes.get(pupil.id);
		return Json.obj("score", own == null ? -1 : own, "totalScore", String.valueOf(total),
				"numberOfVotes", votes == null ? 0 : votes.size());
	}

	/** A course as the course lists read it (snake-case keys). */
	private static JSONObject listRow(Store s, State st, JSONObject course, User pupil) {
		JSONObject t = State.byId(State.list(s.seed("teachers")), course.optInt("teacherId"));
		JSONObject rating = rating(st, course, pupil);
		return Json.obj("id", course.optInt("id"), "create_time", State.dayStart(course.optInt("createDaysAgo")),
				"description", course.optString("description"), "title", course.optString("title"),
				"video_ids", course.optString("videoIds"), "video_paths", course.optString("videoPaths"),
				"knowledge_point", course.optString("knowledgePoint"), "user_id", course.optInt("teacherId"),
				"headerPicture", t == null ? -1 : t.optInt("headerPicture"), "question_ids", course.optString("questionIds"),
				"cover_id", course.optString("coverId"), "subject_name", course.optString("subjectName"),
				"price", course.optDouble("price", 0), "course_code", course.optString("courseCode"),
				"createUsername", t == null ? "" : t.optString("realname"), "score", rating.optInt("score"),
				"totalScore", rating.optString("totalScore"), "numberOfVotes", rating.optInt("numberOfVotes"));
	}

	// ---- study time and rankings ----

	private static JSONObject study(Store s, String username) {
		for (JSONObject study : State.list(s.seed("study"))) {
			if (study.optString("username").equals(username)) {
				return study;
			}
		}
		return null;
	}

	/**
	 * Pupils of the store (their seeded study time, else 0) and the seed's other pupils, most
	 * total study time first; classId -1 ranks everybody, else the class's members.
	 */
	private static Object ranking(Store s, State st, int uid, int classId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> names = new ArrayList<String>();
		for (User u : s.users()) {
			if (u.isPupil() && (classId < 0 || ClassRoutes.in(st, classId).contains(u.id))) {
				JSONObject study = study(s, u.username);
				rows.add(Json.obj("uid", u.id, "sumtime", study == null ? 0 : study.optLong("totalSeconds"),
						"pupilHeaderPic", u.headerPic, "pupilName", u.name.isEmpty() ? u.username : u.name));
			}
			names.add(u.username);
		}
		List<JSONObject> seeds = State.list(s.seed("study"));
		for (int i = 0; i < seeds.size(); i++) {
			JSONObject study = seeds.get(i);
			boolean inClass = false;
			JSONArray classes = study.optJSONArray("classIds");
			for (int j = 0; classes != null && j < classes.length(); j++) {
				inClass |= classes.optInt(j) == classId;
			}
			if (!names.contains(study.optString("username")) && (classId < 0 || inClass)) {
				rows.add(Json.obj("uid", 100000 + i, "sumtime", study.optLong("totalSeconds"),
						"pupilHeaderPic", study.optString("pupilHeaderPic"), "pupilName", study.optString("pupilName")));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				int byTime = Long.compare(y.optLong("sumtime"), x.optLong("sumtime"));
				return byTime != 0 ? byTime : x.optInt("uid") - y.optInt("uid");
			}
		});
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).optInt("uid") == uid) {
				JSONObject mine = Json.parse(rows.get(i).toString());
				Json.put(mine, "rank", i + 1);
				return Backend.ok("list", State.array(rows), "user", mine);
			}
		}
		return Backend.fail(classId < 0 ? "用户不存在" : "你不在这个班级里");
	}
}
