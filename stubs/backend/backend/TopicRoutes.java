/*
 * Stand-in replacement of the app's backend for tests and the start: a pupil's subjects, tags and
 * topics (upload, update, delete, list, detail, analysis), the help list, and the file store
 * (upload, download by name or id).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the routes on a Backend. A topic record keeps the keys of the app's topicInfo. */
final class TopicRoutes {

	/** The topicInfo keys stored from an upload or update. */
	static final String[] TOPIC_KEYS = {"topicurl", "answerurl", "textanswer", "topictype", "knowledgepoint",
			"faultanilysis", "importance", "errornum", "surmmarize", "subjecttype", "createTime", "lastmodify",
			"topicUploaded", "anwserUploaded", "isParentTopic", "topicCategory", "userid", "isDraft", "topicSource",
			"voiceMsgTime", "voiceMsgUrl", "topicTag", "isLearn"};

	private TopicRoutes() {
	}

	static void install(final Backend b) {
		final Store s = b.store();
		final State st = State.of(s);
		b.app("getSubjects", true, c -> getSubjects(s, st, c));
		b.app("addSubject", false, c -> {
			int userId = c.num("userId", -1);
			String type = c.str("subjectType");
			if (s.user(userId) == null || type.isEmpty()) {
				return Backend.fail("参数错误");
			}
			List<String[]> added = st.addedSubjects.get(userId);
			if (added == null) {
				added = new ArrayList<String[]>();
				st.addedSubjects.put(userId, added);
			}
			for (String[] subject : added) {
				if (subject[0].equals(type)) {
					return Backend.ok();
				}
			}
			added.add(new String[] {type, c.str("subjectName")});
			return Backend.ok();
		});
		b.px("find_subjects", c -> {
			String grade = "";
			for (JSONObject g : State.list(s.seed("grades"))) {
				if (String.valueOf(g.optInt("gradeId")).equals(c.str("gradeId"))) {
					grade = g.optString("gradeName");
				}
			}
			JSONArray data = new JSONArray();
			for (String[] subject : gradeSubjects(s, grade)) {
				data.put(Json.obj("subjectType", subject[0], "subjectName", subject[1]));
			}
			return Backend.ok("data", data);
		});
		b.app("getTagInfos", false, c -> getTags(s, st, c));
		b.app("uploadTopic", false, c -> {
			JSONObject topic = topicRecord(c.params.optJSONObject("topicInfo"));
			if (topic == null || topic.optInt("userid", -1) != c.user.id && PupilRoutes.ownPupil(s, c, topic.optInt("userid", -1)) == null) {
				return Backend.fail("参数错误");
			}
			int id = st.nextId();
			Json.put(topic, "id", id);
			st.topics.add(topic);
			return Backend.ok("result", id);
		});
		b.app("updateTopic", false, c -> {
			JSONObject info = c.params.optJSONObject("topicInfo");
			JSONObject topic = info == null ? null : State.byId(st.topics, info.optInt("id", -1));
			if (topic == null || topic.optInt("userid") != info.optInt("userid", -1)) {
				return Backend.fail("题目不存在");
			}
			JSONObject updated = topicRecord(info);
			for (String key : TOPIC_KEYS) {
				Json.put(topic, key, updated.opt(key));
			}
			return Backend.ok();
		});
		b.app("updateTopicAnswer", false, c -> {
			JSONObject topic = find(st, c.num("userid", -1), c.str("topicurl"));
			if (topic == null) {
				return Backend.fail("题目不存在");
			}
			List<String> answers = State.split(topic.optString("answerurl"));
			int i = answers.indexOf(c.str("olderAnswerUrl"));
			if (i >= 0) {
				answers.set(i, c.str("newAnswerUrl"));
			} else {
				answers.add(c.str("newAnswerUrl"));
			}
			Json.put(topic, "answerurl", String.join(",", answers));
			return Backend.ok();
		});
		b.app("deleteTopic", false, c -> {
			JSONObject info = c.params.optJSONObject("topicInfo");
			JSONObject topic = info == null ? null : find(st, info.optInt("userid", -1), info.optString("topicurl"));
			if (topic == null) {
				return Backend.fail("题目不存在");
			}
			st.topics.remove(topic);
			st.help.remove(topic.optInt("id"));
			return Backend.ok();
		});
		b.app("clearAllDraftTopics", false, c -> {
			int userId = c.num("userId", -1);
			Iterator<JSONObject> it = st.topics.iterator();
			while (it.hasNext()) {
				JSONObject t = it.next();
				if (t.optInt("userid") == userId && t.optInt("isDraft") == 1) {
					it.remove();
				}
			}
			return Backend.ok();
		});
		b.app("deletePicture", false, c -> {
			String url = c.str("fileUrl");
			String name = url.substring(url.lastIndexOf('/') + 1);
			return st.files.remove(name) != null ? Backend.ok() : Backend.fail("文件不存在");
		});
		b.app("getTopics", false, c -> {
			String subject = c.str("subjectType");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : st.topics) {
				if (t.optInt("userid") == c.num("userId", -1) && (subject.isEmpty() || subject.equals(t.optString("subjecttype")))) {
					found.add(t);
				}
			}
			State.newestFirst(found, "createTime");
			return Backend.ok("result", State.array(found));
		});
		b.app("getTopicDetail", false, c -> {
			JSONObject topic = State.byId(st.topics, c.num("topicId", -1));
			if (topic == null) {
				return Backend.fail("题目不存在");
			}
			JSONObject detail = Json.parse(topic.toString());
			Json.put(detail, "similarTopicCount", similar(st, topic).size());
			JSONArray courses = new JSONArray();
			for (JSONObject course : coursesFor(s, topic)) {
				courses.put(Json.obj("id", course.optInt("id"), "title", course.optString("title"),
						"subjectName", course.optString("subjectName"), "knowledgePoint", course.optString("knowledgePoint")));
			}
			Json.put(detail, "microCourses", courses);
			JSONArray plans = new JSONArray();
			String subject = subjectName(s, topic.optString("subjecttype"));
			for (JSONObject plan : ContactScreenRoutes.plans(s, st, topic.optInt("userid"))) {
				if (plan.optString("subjectName").equals(subject)) {
					plans.put(plan);
				}
			}
			Json.put(detail, "studyPlans", plans);
			return Backend.ok("result", detail);
		});
		b.app("isTopicExist", false, c -> Backend.ok("result", find(st, c.num("userId", -1), c.str("topicurl")) != null));
		b.app("getAnalyseReport", false, c -> {
			List<JSONObject> topics = analysed(st, c);
			JSONArray rows = new JSONArray();
			String[][] types = {{"错因分析", "faultanilysis"}, {"题型", "topictype"}, {"重要程度", "importance"}};
			for (String[] type : types) {
				List<String> values = new ArrayList<String>();
				for (JSONObject t : topics) {
					values.addAll(State.split(t.optString(type[1])));
				}
				rows.put(Json.obj("type", type[0], "items", State.counts(values)));
			}
			return Backend.ok("result", rows);
		});
		b.app("getKnowledgeReport", false, c -> {
			List<String> values = new ArrayList<String>();
			for (JSONObject t : analysed(st, c)) {
				values.addAll(State.split(t.optString("knowledgepoint")));
			}
			return Backend.ok("result", State.counts(values));
		});
		b.px("urgent_topic_add", c -> {
			JSONObject topic = State.byId(st.topics, c.num("topic_id", -1));
			if (topic == null) {
				return Backend.fail("题目不存在");
			}
			if (st.help.containsKey(topic.optInt("id"))) {
				return Backend.fail("该题已在求助列表中");
			}
			st.help.put(topic.optInt("id"), System.currentTimeMillis());
			return Backend.ok();
		});
		b.px("urgent_topic_find_all_by_student", c -> {
			User pupil = s.user(c.num("student_id", -1));
			JSONObject clazz = State.byId(State.list(s.seed("classes")), c.num("class_id", -1));
			JSONArray data = new JSONArray();
			for (Map.Entry<Integer, Long> entry : st.help.entrySet()) {
				JSONObject t = State.byId(st.topics, entry.getKey());
				if (pupil != null && t != null && t.optInt("userid") == pupil.id && (c.str("class_id").isEmpty()
						|| clazz != null && clazz.optString("subjectName").equals(subjectName(s, t.optString("subjecttype"))))) {
					data.put(Json.obj("topicId", t.optInt("id"), "topicUrl", t.optString("topicurl"),
							"knowledgePoint", t.optString("knowledgepoint"), "createTime", t.optLong("createTime"),
							"pupilId", pupil.id, "pupilUsername", pupil.username, "pupilHeaderPic", pupil.headerPic,
							"addSpokenTime", 0, "addUrgentTime", entry.getValue(), "teachFlag", false,
							"subjectType", t.optString("subjecttype"), "subjectName", subjectName(s, t.optString("subjecttype")),
							"studyPlanNum", 0, "courseNum", coursesFor(s, t).size()));
				}
			}
			return Backend.ok("data", data);
		});
		b.px("urgent_topic_delete", c -> st.help.remove(c.num("topic_id", -1)) != null ? Backend.ok() : Backend.fail("该题不在求助列表中"));
		b.path("/LoginServer/servlet/FileUpload", c -> upload(st, c));
		b.path("/LoginServer/downloadServlet/", c -> {
			byte[] data = st.files.get(c.rest("/LoginServer/downloadServlet/"));
			if (data == null) {
				data = s.seedPicture(c.rest("/LoginServer/downloadServlet/"));
			}
			return data == null ? Backend.NOT_FOUND : data;
		});
		b.path("/LoginServer/px/file/download.json", c -> {
			String name = st.fileNames.get(c.num("file_id", -1));
			byte[] data = name == null ? null : st.files.get(name);
			return data == null ? Backend.NOT_FOUND : data;
		});
	}

	/** The topicInfo's keys only (userid as a number), or null. */
	private static JSONObject topicRecord(JSONObject info) {
		if (info == null) {
			return null;
		}
		JSONObject topic = new JSONObject();
		for (String key : TOPIC_KEYS) {
			Json.put(topic, key, info.opt(key));
		}
		Json.put(topic, "userid", info.optInt("userid", -1));
		return topic;
	}

	/** The user's topic with these picture keys. */
	static JSONObject find(State st, int userId, String topicUrl) {
		for (JSONObject t : st.topics) {
			if (t.optInt("userid") == userId && t.optString("topicurl").equals(topicUrl)) {
				return t;
			}
		}
		return null;
	}

	/** The pupil's topics of the same subject sharing a knowledge point with the topic (it included). */
	private static List<JSONObject> similar(State st, JSONObject topic) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String> points = State.split(topic.optString("knowledgepoint"));
		for (JSONObject t : st.topics) {
			if (t.optInt("userid") == topic.optInt("userid") && t.optString("subjecttype").equals(topic.optString("subjecttype"))) {
				List<String> shared = State.split(t.optString("knowledgepoint"));
				shared.retainAll(points);
				if (t == topic || !shared.isEmpty()) {
					found.add(t);
				}
			}
		}
		return found;
	}

	/** Published micro courses of the topic's subject that treat one of its knowledge points. */
	static List<JSONObject> coursesFor(Store s, JSONObject topic) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String> points = State.split(topic.optString("knowledgepoint"));
		for (JSONObject course : State.list(s.seed("courses"))) {
			if (!course.optBoolean("isDraft") && course.optString("subjectType").equals(topic.optString("subjecttype"))) {
				for (String p : State.split(course.optString("knowledgePoint"))) {
					if (points.contains(p)) {
						found.add(course);
						break;
					}
				}
			}
		}
		return found;
	}

	/** The non-draft topics of the report's user and subject. */
	private static List<JSONObject> analysed(State st, Call c) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : st.topics) {
			if (t.optInt("userid") == c.num("userId", -1) && t.optInt("isDraft") != 1
					&& c.str("subjectType").equals(t.optString("subjecttype"))) {
				found.add(t);
			}
		}
		return found;
	}

	/** [type, name] of the subjects the seed gives a grade (all subjects for "" or an unknown grade). */
	static List<String[]> gradeSubjects(Store s, String grade) {
		Map<String, String[]> subjects = new LinkedHashMap<String, String[]>();
		for (JSONObject g : State.list(s.seed("subjects"))) {
			if (grade.isEmpty() || g.optString("grade").equals(State.baseGrade(grade)) || !knownGrade(s, grade)) {
				JSONArray list = g.optJSONArray("subjects");
				for (int i = 0; i < list.length(); i++) {
					JSONArray pair = list.optJSONArray(i);
					if (!subjects.containsKey(pair.optString(0))) {
						subjects.put(pair.optString(0), new String[] {pair.optString(0), pair.optString(1)});
					}
				}
			}
		}
		return new ArrayList<String[]>(subjects.values());
	}

	private static boolean knownGrade(Store s, String grade) {
		for (JSONObject g : State.list(s.seed("subjects"))) {
			if (g.optString("grade").equals(State.baseGrade(grade))) {
				return true;
			}
		}
		return false;
	}

	static String subjectName(Store s, String type) {
		for (String[] subject : gradeSubjects(s, "")) {
			if (subject[0].equals(type)) {
				return subject[1];
			}
		}
		return type;
	}

	/**
	 * The subjects of the user's grade plus those the user added and those of the user's topics. A
	 * guest (user -1) gets those of a new user without a grade.
	 */
	private static Object getSubjects(Store s, State st, Call c) {
		User u = s.user(c.num("userId", -1));
		if (u == null && c.num("userId", -1) != -1) {
			return Backend.fail("用户不存在");
		}
		Map<String, String[]> subjects = new LinkedHashMap<String, String[]>();
		for (String[] subject : gradeSubjects(s, u == null ? "" : u.grade)) {
			subjects.put(subject[0], subject);
		}
		List<String[]> added = u == null ? null : st.addedSubjects.get(u.id);
		if (added != null) {
			for (String[] subject : added) {
				subjects.put(subject[0], subject);
			}
		}
		for (JSONObject t : st.topics) {
			String type = t.optString("subjecttype");
			if (u != null && t.optInt("userid") == u.id && !type.isEmpty() && !subjects.containsKey(type)) {
				subjects.put(type, new String[] {type, subjectName(s, type)});
			}
		}
		JSONArray list = new JSONArray();
		for (String[] subject : subjects.values()) {
			list.put(Json.obj("subjecttype", subject[0], "subjectname", subject[1]));
		}
		return Backend.ok("subjects", list);
	}

	/**
	 * One group per tag type of the seed, each with the distinct values the user's topics of the
	 * subject carry under that key.
	 */
	private static Object getTags(Store s, State st, Call c) {
		User u = s.byName(c.str("userName"));
		if (u == null) {
			return Backend.fail("用户不存在");
		}
		String subject = c.str("subjectType");
		JSONArray groups = new JSONArray();
		for (JSONObject type : State.list(s.seed("tag_types"))) {
			JSONArray tags = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (JSONObject t : st.topics) {
				if (t.optInt("userid") != u.id || !subject.equals(t.optString("subjecttype"))) {
					continue;
				}
				for (String value : State.split(t.optString(type.optString("key")))) {
					if (!seen.contains(value)) {
						seen.add(value);
						String id = type.optInt("id") + "_" + seen.size();
						tags.put(Json.obj("id", id, "subjectType", subject, "userName", u.username, "topicTag", value,
								"tagId", id, "tagTypeId", String.valueOf(type.optInt("id"))));
					}
				}
			}
			groups.put(Json.obj("typeName", type.optString("typeName"), "alias", type.optString("alias"),
					"id", String.valueOf(type.optInt("id")), "tags", tags));
		}
		return Backend.ok("result", groups);
	}

	/**
	 * The multipart form of CommonUtils.uploadFile (fields userId, key, isTopic, file). The file is
	 * stored under its file name; the reply gives its id and name.
	 */
	private static Object upload(State st, Call c) throws Exception {
		String type = c.headers.getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return Backend.fail("不是文件上传");
		}
		byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		String name = null;
		byte[] data = null;
		int pos = indexOf(c.body, boundary, 0);
		while (pos >= 0) {
			int headStart = pos + boundary.length + 2;
			int headEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(c.body, boundary, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(c.body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int fileAt = head.indexOf("filename=\"");
			if (fileAt >= 0) {
				name = head.substring(fileAt + 10, head.indexOf('"', fileAt + 10));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(c.body, headEnd + 4, next - 2 - (headEnd + 4));
				data = out.toByteArray();
			}
			pos = next;
		}
		if (name == null || name.isEmpty() || name.contains("/")) {
			return Backend.fail("没有文件");
		}
		int id = st.nextId();
		st.files.put(name, data);
		st.fileNames.put(id, name);
		return Backend.ok("fileId", id, "fileName", name);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
