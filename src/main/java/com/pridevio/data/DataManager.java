/*
 * Keeps the app's local SQLite copy of the logged-in account, the grade list, the school
 * directory, topics and tags, and hands them out as UserInfo, GradeInfo, SchoolInfo,
 * CreateTopicInfo and TagInfo objects. Writes turn an object into ContentValues, through
 * userValues, topicValues or inline puts. Reads map cursor rows back through getString, getInt and
 * getLong, which turn NULL or absent columns into "" or 0. The logged-in user is shared state:
 * saveUserInfo gives one row loginStatus 1, and saveTopic and the subject loadTopics read that row
 * to get the pupilId that ties topic rows to a pupil. The topic loaders queue on one worker
 * thread, so their callbacks come back in the order the calls were made.
 */
package com.pridevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.BaseInfoListener;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.Marker;
import com.pridevio.common.ProviderContract.GradeColumns;
import com.pridevio.common.ProviderContract.SchoolColumns;
import com.pridevio.common.ProviderContract.TagInfoColumns;
import com.pridevio.common.ProviderContract.TopicColumns;
import com.pridevio.common.ProviderContract.UserColumns;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's local store: an SQLite database with the user, grade, school, topic and tag tables
 * and the columns of ProviderContract. The boolean "notify" of the write methods tells observers
 * of the table's ProviderContract URI about the change. Topic lists load on a worker thread and
 * are delivered on the main thread; everything else runs on the calling thread.
 */
public class DataManager {

	/**
	 * A screen bound to the store through ClientApplication.bindDataManager.
	 */
	public interface ResponseCallback extends Marker {
	}

	/**
	 * Name of the database file in the app's private database directory; changing it starts a new,
	 * empty store and leaves the old file unread.
	 */
	private static final String DB_NAME = "cuotiben.db";
	/**
	 * Raising this runs DatabaseHelper.onUpgrade on existing installs, which drops every table and
	 * recreates it empty. It is also the only way new columns in onCreate reach an existing
	 * database, because onCreate runs once, when the file is first made.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * SQL table names. They are also used in DROP TABLE during an upgrade, so renaming one leaves
	 * the old table behind on devices that already have it.
	 */
	private static final String TABLE_USER = "user";
	private static final String TABLE_GRADE = "grade";
	private static final String TABLE_SCHOOL = "schools";
	private static final String TABLE_TOPIC = "topic";
	private static final String TABLE_TAG = "taginfo";

	/**
	 * Opens the database lazily on the first getReadableDatabase or getWritableDatabase call, and
	 * creates the tables then if the file is new.
	 */
	private final DatabaseHelper helper;
	/**
	 * A single thread, so topic loads run one at a time in the order they were submitted.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper; deliver posts the topic lists here so callbacks can touch views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only the application context is kept, so the store holds no reference to the Context passed
	 * in, which may be an activity.
	 */
	public DataManager(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	// ---- user ----

	/**
	 * The logged-in user (the row with loginStatus 1), or null when nobody is logged in.
	 */
	public UserInfo getUserInfo(Context context) {
		// Selects on loginStatus 1 with a limit of one row. saveUserInfo leaves exactly one such
		// row and clearLoginInfo leaves none, so this returns the last saved account or nothing.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_USER, null,
				UserColumns.loginStatusColumn + " = ?", new String[] { "1" }, null, null, null, "1");
		try {
			// A row read back has "" for text columns stored as NULL and 0 for numbers stored as
			// NULL. The IM fields account, alias and imUserType are not stored, so they come back
			// null.
			return cursor.moveToFirst() ? readUser(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Always notifies observers of the user URI.
	 */
	public void saveUserInfo(Context context, UserInfo user) {
		saveUserInfo(context, user, true);
	}

	/**
	 * Makes this user the logged-in one: its row (found by the account's username, the parent's
	 * for a parent, else the pupil's) is replaced and every other row is logged out.
	 */
	public void saveUserInfo(Context context, UserInfo user, boolean notify) {
		// Only userType 2 takes the parent's username. Any other value, 1 or unset 0, takes the
		// pupil's. A null username becomes "", so the delete below still has a value to bind.
		String account = user.userType == 2 ? user.parentUsername : user.pupilUsername;
		if (account == null) {
			account = "";
		}
		// Both fields are written into the caller's object as well as the row, so the same
		// UserInfo afterwards reads as logged in under this account.
		user.userBelongs = account;
		user.loginStatus = 1;
		SQLiteDatabase db = helper.getWritableDatabase();
		// The logout of all rows, the removal of this account's old row and the insert commit
		// together. If any step throws, endTransaction rolls all of them back and the previous
		// login stays.
		db.beginTransaction();
		try {
			ContentValues loggedOut = new ContentValues();
			loggedOut.put(UserColumns.loginStatusColumn, 0);
			// Logs out every stored account, so after the insert exactly one row has loginStatus
			// 1. For example, with pupil "ann" logged in, saving parent "bob" sets ann's row to 0
			// and adds bob's row with 1.
			db.update(TABLE_USER, loggedOut, null, null);
			// Removes this account's earlier row so that logging the same account in again does
			// not pile up rows; other accounts keep their logged-out rows.
			db.delete(TABLE_USER, UserColumns.userBelongsColumn + " = ?", new String[] { account });
			db.insert(TABLE_USER, null, userValues(user));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The notification goes out after endTransaction, so observers that query see the
		// committed rows.
		notifyChange(context, notify, UserColumns.notifyTrueUri);
	}

	/**
	 * Logs the stored user out: afterwards getUserInfo returns null.
	 */
	public void clearLoginInfo(Context context) {
		// Rows stay in the table and are only marked logged out; saveUserInfo for the same account
		// later replaces its row.
		ContentValues loggedOut = new ContentValues();
		loggedOut.put(UserColumns.loginStatusColumn, 0);
		helper.getWritableDatabase().update(TABLE_USER, loggedOut, null, null);
		notifyChange(context, true, UserColumns.notifyTrueUri);
	}

	// ---- grades ----

	/** Replaces the stored grade list. */
	public void saveGrades(Context context, List<GradeInfo> grades) {
		// Delete and inserts run in one transaction, so readers never see a half-written list. An
		// empty list leaves the table empty. A null list throws before setTransactionSuccessful,
		// and the delete is rolled back.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_GRADE, null, null);
			for (GradeInfo grade : grades) {
				ContentValues values = new ContentValues();
				values.put(GradeColumns.idColumn, grade.id);
				values.put(GradeColumns.nameColumn, grade.name);
				db.insert(TABLE_GRADE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(context, true, GradeColumns.contentUri);
	}

	/** The stored grades in the order saved; a new, possibly empty list. */
	public List<GradeInfo> getGradeList(Context context) {
		// Ordering by rowid gives insertion order, which after saveGrades is the order of the list
		// that was saved.
		List<GradeInfo> grades = new ArrayList<GradeInfo>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_GRADE, null, null, null, null,
				null, "rowid");
		try {
			while (cursor.moveToNext()) {
				grades.add(readGrade(cursor));
			}
		} finally {
			cursor.close();
		}
		return grades;
	}

	/** The stored grade of this name, or null. */
	public GradeInfo getGradeInfo(Context context, String name) {
		// A null name is queried as "", so it matches only a grade stored with the name "" and not
		// one stored as NULL. If several grades share the name, the first saved wins through rowid
		// order and the limit of 1.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_GRADE, null,
				GradeColumns.nameColumn + " = ?", new String[] { name == null ? "" : name }, null,
				null, "rowid", "1");
		try {
			return cursor.moveToFirst() ? readGrade(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	// ---- schools ----

	/**
	 * Tells the listener, through getItemCountFor, how many schools are stored; 0 means the
	 * directory still has to be downloaded.
	 */
	public void registerCallback(Context context, BaseInfoListener listener) {
		// Counts the schools of all provinces together; a listener that gets a count above 0
		// cannot tell whether a given province has been stored yet.
		long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE_SCHOOL);
		// The count is cast to int. The listener is called synchronously on the calling thread
		// before this method returns.
		listener.getItemCountFor((int) count);
	}

	/** Stores the schools of one province, replacing those stored for it. */
	public void saveSchools(Context context, String province, List<SchoolInfo> schools) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Only this province's rows are replaced; schools saved earlier for other provinces
			// stay. Passing an empty list removes the province.
			db.delete(TABLE_SCHOOL, SchoolColumns.provinceColumn + " = ?", new String[] { province });
			for (SchoolInfo school : schools) {
				// Only province, city, district and school are filled; the other school columns
				// created in onCreate stay NULL.
				ContentValues values = new ContentValues();
				values.put(SchoolColumns.provinceColumn, province);
				values.put(SchoolColumns.cityColumn, school.city);
				values.put(SchoolColumns.districtColumn, school.district);
				values.put(SchoolColumns.schoolColumn, school.school);
				db.insert(TABLE_SCHOOL, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(context, true, SchoolColumns.notifyTrueUri);
	}

	/** Hands the listener one SchoolInfo (city set) per city of the province. */
	public void loadCities(Context context, String province, BaseInfoListener listener) {
		// GROUP BY gives one row per city, and ORDER BY MIN(rowid) lists the cities in the order
		// they first appear in the saved data. For example, rows saved for cities A, B, A give [A,
		// B]. The district and school of each result are "" because those columns are not
		// selected.
		listener.onBaseInfoLoaded(querySchools("SELECT " + SchoolColumns.cityColumn + " FROM "
				+ TABLE_SCHOOL + " WHERE " + SchoolColumns.provinceColumn + " = ? GROUP BY "
				+ SchoolColumns.cityColumn + " ORDER BY MIN(rowid)", province));
	}

	/** Hands the listener one SchoolInfo (city and district set) per district of the city. */
	public void loadDistricts(Context context, String city, BaseInfoListener listener) {
		// Rows are matched on the city name alone, whatever their province. The selected city is
		// the same in every row of a group because the WHERE fixes it, and the districts come in
		// the order they first appear.
		listener.onBaseInfoLoaded(querySchools("SELECT " + SchoolColumns.cityColumn + ", "
				+ SchoolColumns.districtColumn + " FROM " + TABLE_SCHOOL + " WHERE "
				+ SchoolColumns.cityColumn + " = ? GROUP BY " + SchoolColumns.districtColumn
				+ " ORDER BY MIN(rowid)", city));
	}

	/** Hands the listener the schools (city, district and school set) of the district. */
	public void loadSchools(Context context, String district, BaseInfoListener listener) {
		// Rows are matched on the district name alone, across cities and provinces, and come back
		// in saved order, one result per stored school, with duplicates kept.
		listener.onBaseInfoLoaded(querySchools("SELECT " + SchoolColumns.cityColumn + ", "
				+ SchoolColumns.districtColumn + ", " + SchoolColumns.schoolColumn + " FROM "
				+ TABLE_SCHOOL + " WHERE " + SchoolColumns.districtColumn + " = ? ORDER BY rowid",
				district));
	}

	/**
	 * Runs a query with one bound argument and maps every row to a SchoolInfo. A null argument is
	 * bound as "".
	 */
	private List<BaseInfo> querySchools(String sql, String arg) {
		List<BaseInfo> list = new ArrayList<BaseInfo>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql,
				new String[] { arg == null ? "" : arg });
		try {
			while (cursor.moveToNext()) {
				SchoolInfo info = new SchoolInfo();
				// getString returns "" for a column that the query did not select, so each
				// caller's narrower SELECT gives "" rather than null in the unselected fields.
				info.city = getString(cursor, SchoolColumns.cityColumn);
				info.district = getString(cursor, SchoolColumns.districtColumn);
				info.school = getString(cursor, SchoolColumns.schoolColumn);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---- topics ----

	/**
	 * Stores the topic for the logged-in user: the row with the same picture key (or, without
	 * one, the same id) is updated, otherwise a row is added.
	 */
	public void saveTopic(Context context, CreateTopicInfo topic, boolean notify) {
		// topicValues does not include the pupil id; only this method sets it, so updateTopic
		// later keeps the id stored here.
		ContentValues values = topicValues(topic);
		UserInfo user = getUserInfo(context);
		// With nobody logged in, the row is stored under pupilId -1. loadTopics without a time
		// range then finds it when it too runs with nobody logged in.
		values.put(TopicColumns.pupilIdColumn, user == null ? -1 : user.pupilId);
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] where = topicWhere(topic);
		// update returns the number of rows changed. When no row matches, or the topic has neither
		// a picture key nor a positive id, a new row is inserted. A topic with key "" and id 0
		// therefore adds a new row on every call, and a matching key updates every row that has
		// that key.
		if (where == null || db.update(TABLE_TOPIC, values, where[0], new String[] { where[1] }) == 0) {
			db.insert(TABLE_TOPIC, null, values);
		}
		notifyChange(context, notify, TopicColumns.topicNotifyUri);
	}

	/** Updates the stored row of the topic (same picture key, or same id); no row, no change. */
	public void updateTopic(Context context, CreateTopicInfo topic, boolean notify) {
		// No insert happens here: when no row matches, or there is no key and no id, the table is
		// unchanged.
		String[] where = topicWhere(topic);
		if (where != null) {
			helper.getWritableDatabase().update(TABLE_TOPIC, topicValues(topic), where[0],
					new String[] { where[1] });
		}
		// Observers are notified even when nothing was written, as long as notify is true.
		notifyChange(context, notify, TopicColumns.topicNotifyUri);
	}

	/** Removes the stored row of the topic (same picture key, or same id). */
	public void deleteTopic(Context context, CreateTopicInfo topic, boolean notify) {
		// Every row with the same picture key, or with the same id when there is no key, is
		// removed, whichever pupil it belongs to.
		String[] where = topicWhere(topic);
		if (where != null) {
			helper.getWritableDatabase().delete(TABLE_TOPIC, where[0], new String[] { where[1] });
		}
		notifyChange(context, notify, TopicColumns.topicNotifyUri);
	}

	/** The stored topic whose picture key is this one, or null. */
	public CreateTopicInfo findTopicByUrlKey(Context context, String urlKey) {
		// The search is not limited to the logged-in pupil. A null key is queried as "", which
		// matches only rows stored with an empty key, not NULL ones.
		List<CreateTopicInfo> topics = queryTopics(TopicColumns.topicUrlColumn + " = ?",
				new String[] { urlKey == null ? "" : urlKey });
		// queryTopics sorts by create time descending, so if several rows share the key the newest
		// one is returned.
		return topics.isEmpty() ? null : topics.get(0);
	}

	/**
	 * The logged-in user's topics of one subject ("" for all), newest first, handed to the
	 * callback on the main thread.
	 */
	public void loadTopics(Context context, final String subjectType, final TopicListCallback callback) {
		// The worker task captures only the application context and the two arguments, not the
		// caller's context.
		final Context appContext = context.getApplicationContext();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The logged-in user is read on the worker thread, at the time the task runs
				// rather than when loadTopics was called.
				UserInfo user = getUserInfo(appContext);
				// The id is bound as text; the INTEGER affinity of the pupilId column turns it
				// into a number for the comparison, so "5" matches a stored 5.
				String pupilId = String.valueOf(user == null ? -1 : user.pupilId);
				List<CreateTopicInfo> topics;
				if (TextUtils.isEmpty(subjectType)) {
					// Both empty and null subjectType load all of the pupil's subjects.
					topics = queryTopics(TopicColumns.pupilIdColumn + " = ?", new String[] { pupilId });
				} else {
					topics = queryTopics(TopicColumns.pupilIdColumn + " = ? AND "
							+ TopicColumns.subjectTypeColumn + " = ?", new String[] { pupilId, subjectType });
				}
				deliver(callback, topics);
			}
		});
	}

	/**
	 * The pupil's topics created from startMs to endMs (both included, epoch milliseconds as
	 * text), newest first, handed to the callback on the main thread.
	 */
	public void loadTopics(Context context, final String startMs, final String endMs,
			final String pupilId, final TopicListCallback callback) {
		// The pupil id is given by the caller rather than read from the logged-in user, so this
		// can load any pupil's topics.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The CASTs compare the bounds as integers, so "1000" and "2000" select create
				// times 1000 through 2000 inclusive rather than comparing them as text. Text that
				// is not a number is cast to 0.
				deliver(callback, queryTopics(TopicColumns.pupilIdColumn + " = ? AND "
						+ TopicColumns.createTimeColumn + " >= CAST(? AS INTEGER) AND "
						+ TopicColumns.createTimeColumn + " <= CAST(? AS INTEGER)",
						new String[] { pupilId, startMs, endMs }));
			}
		});
	}

	/** As loadTopics with a time range, for one subject code only. */
	public void queryTopicsBySubject(Context context, final String startMs, final String endMs,
			final String pupilId, final String subjectCode, final TopicListCallback callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Same range and pupil test as loadTopics, plus an exact match on the subject
				// column.
				deliver(callback, queryTopics(TopicColumns.pupilIdColumn + " = ? AND "
						+ TopicColumns.createTimeColumn + " >= CAST(? AS INTEGER) AND "
						+ TopicColumns.createTimeColumn + " <= CAST(? AS INTEGER) AND "
						+ TopicColumns.subjectTypeColumn + " = ?",
						new String[] { pupilId, startMs, endMs, subjectCode }));
			}
		});
	}

	/**
	 * Posts to the main looper; the worker has finished with the list by then, so the callback may
	 * keep or change it.
	 */
	private void deliver(final TopicListCallback callback, final List<CreateTopicInfo> topics) {
		// Posts from the single worker go to the main looper's queue in order, so callbacks of
		// several loads arrive in the order the loads were started.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onTopicsLoaded(topics);
			}
		});
	}

	/**
	 * Builds a new list each time; an empty list means no rows matched. Newest first, by create
	 * time.
	 */
	private List<CreateTopicInfo> queryTopics(String selection, String[] args) {
		List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
		// A null column list selects every column, so readTopic finds each field it maps.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_TOPIC, null, selection, args,
				null, null, TopicColumns.createTimeColumn + " DESC");
		try {
			while (cursor.moveToNext()) {
				topics.add(readTopic(cursor));
			}
		} finally {
			cursor.close();
		}
		return topics;
	}

	/** Selection and argument naming the topic's row, or null when it has no key and no id. */
	private static String[] topicWhere(CreateTopicInfo topic) {
		// The picture key takes precedence, since the topic table comment notes ids are shared by
		// unsent topics. An empty key counts as absent and falls through to the id.
		if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
			return new String[] { TopicColumns.topicUrlColumn + " = ?", topic.mTopUrlKey };
		}
		// Ids of 0 or less are not used as a key, because unsent topics share them.
		if (topic.id > 0) {
			return new String[] { TopicColumns.idColumn + " = ?", String.valueOf(topic.id) };
		}
		// Callers treat null as "no row can be named": saveTopic inserts, updateTopic and
		// deleteTopic do nothing.
		return null;
	}

	// ---- tags ----

	/**
	 * Stores a tag, replacing the stored tag with the same id for the same user (or, without an
	 * id, the same tag text of the same subject and user).
	 */
	public void saveTagInfo(Context context, TagInfo tag, boolean notify) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null user name is stored as "", which is also what getTags queries for a null user, so
		// both match.
		String userName = tag.userName == null ? "" : tag.userName;
		// With an id, the previous copy is found by id and user. Without one, it is found by tag
		// text, subject and user, for example topicTag "x", subject "math", user "ann". The delete
		// and the insert are separate statements, not one transaction.
		if (!TextUtils.isEmpty(tag.id)) {
			db.delete(TABLE_TAG, TagInfoColumns.idColumn + " = ? AND " + TagInfoColumns.userNameColumn
					+ " = ?", new String[] { tag.id, userName });
		} else {
			// Null tag text or subject is matched as "", so it finds rows stored with "" but not
			// rows stored with NULL.
			db.delete(TABLE_TAG, TagInfoColumns.topicTagColumn + " = ? AND "
					+ TagInfoColumns.subjectTypeColumn + " = ? AND " + TagInfoColumns.userNameColumn
					+ " = ?", new String[] { nonNull(tag.topicTag), nonNull(tag.subjectType), userName });
		}
		ContentValues values = new ContentValues();
		values.put(TagInfoColumns.idColumn, tag.id);
		values.put(TagInfoColumns.subjectTypeColumn, tag.subjectType);
		values.put(TagInfoColumns.userNameColumn, userName);
		values.put(TagInfoColumns.topicTagColumn, tag.topicTag);
		values.put(TagInfoColumns.tagIdColumn, tag.tagId);
		values.put(TagInfoColumns.tagTypeIdColumn, tag.tagTypeId);
		values.put(TagInfoColumns.typeNameColumn, tag.typeName);
		values.put(TagInfoColumns.aliasColumn, tag.alias);
		values.put(TagInfoColumns.idTypeNameColumn, tag.id_typeName);
		values.put(TagInfoColumns.categoryColumn, tag.category);
		values.put(TagInfoColumns.categoryUsernameColumn, tag.categoryUsername);
		// The tag is inserted after the delete, so a replaced tag gets a new rowid and moves to
		// the end of the saved order that getTags returns.
		db.insert(TABLE_TAG, null, values);
		notifyChange(context, notify, TagInfoColumns.notifyTrueUri);
	}

	/** The stored tags of one subject and user, in the order saved; a new, possibly empty list. */
	public ArrayList<TagInfo> getTags(Context context, String subjectType, String userName) {
		ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
		// Null arguments are queried as "", matching tags saved with a null user name, since
		// saveTagInfo stores that as "".
		Cursor cursor = helper.getReadableDatabase().query(TABLE_TAG, null,
				TagInfoColumns.subjectTypeColumn + " = ? AND " + TagInfoColumns.userNameColumn + " = ?",
				new String[] { nonNull(subjectType), nonNull(userName) }, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				TagInfo tag = new TagInfo();
				tag.id = getString(cursor, TagInfoColumns.idColumn);
				tag.subjectType = getString(cursor, TagInfoColumns.subjectTypeColumn);
				tag.userName = getString(cursor, TagInfoColumns.userNameColumn);
				tag.topicTag = getString(cursor, TagInfoColumns.topicTagColumn);
				tag.tagId = getString(cursor, TagInfoColumns.tagIdColumn);
				tag.tagTypeId = getString(cursor, TagInfoColumns.tagTypeIdColumn);
				tag.typeName = getString(cursor, TagInfoColumns.typeNameColumn);
				tag.alias = getString(cursor, TagInfoColumns.aliasColumn);
				tag.id_typeName = getString(cursor, TagInfoColumns.idTypeNameColumn);
				tag.category = getString(cursor, TagInfoColumns.categoryColumn);
				tag.categoryUsername = getString(cursor, TagInfoColumns.categoryUsernameColumn);
				tags.add(tag);
			}
		} finally {
			cursor.close();
		}
		return tags;
	}

	// ---- rows ----

	private static ContentValues userValues(UserInfo user) {
		// The IM fields account, alias and imUserType have no column and are not stored. Null
		// strings are stored as SQL NULL.
		ContentValues v = new ContentValues();
		v.put(UserColumns.userTypeColumn, user.userType);
		// userBelongs must be set before this is called; saveUserInfo sets it to the account
		// username, which its delete relies on.
		v.put(UserColumns.userBelongsColumn, user.userBelongs);
		v.put(UserColumns.loginStatusColumn, user.loginStatus);
		v.put(UserColumns.jjwUserIdColumn, user.jjwUserId);
		v.put(UserColumns.classCodeColumn, user.classCode);
		v.put(UserColumns.pupilIdColumn, user.pupilId);
		v.put(UserColumns.pupilUsernameColumn, user.pupilUsername);
		v.put(UserColumns.pupilPhoneNumberColumn, user.pupilPhoneNumber);
		v.put(UserColumns.pupilNameColumn, user.pupilRealName);
		v.put(UserColumns.pupilPasswordColumn, user.pupilPassword);
		v.put(UserColumns.pupilHeaderPicColumn, user.pupilHeaderPic);
		v.put(UserColumns.regionColumn, user.region);
		v.put(UserColumns.schoolColumn, user.school);
		v.put(UserColumns.gradeColumn, user.grade);
		v.put(UserColumns.pupilClassColumn, user.pupilClass);
		v.put(UserColumns.pupilRegisterTimeColumn, user.pupilRegisterTime);
		v.put(UserColumns.pupilNickNameColumn, user.pupilNickName);
		v.put(UserColumns.signatureColumn, user.signature);
		v.put(UserColumns.genderColumn, user.gender);
		v.put(UserColumns.qrCodeColumn, user.qrCode);
		v.put(UserColumns.infoCompleteColumn, user.infoComplete);
		v.put(UserColumns.channelIdColumn, user.channelId);
		v.put(UserColumns.provinceColumn, user.province);
		v.put(UserColumns.cityColumn, user.city);
		v.put(UserColumns.districtColumn, user.district);
		v.put(UserColumns.parentIdColumn, user.parentId);
		v.put(UserColumns.parentUsernameColumn, user.parentUsername);
		v.put(UserColumns.parentPhoneNumberColumn, user.parentPhoneNumber);
		v.put(UserColumns.parentNameColumn, user.parentRealName);
		v.put(UserColumns.parentPasswordColumn, user.parentPassword);
		v.put(UserColumns.parentHeaderPicColumn, user.parentHeaderPic);
		v.put(UserColumns.parentNickNameColumn, user.parentNickName);
		v.put(UserColumns.parentRegisterTimeColumn, user.parentRegisterTime);
		return v;
	}

	/**
	 * Reads by column name, so the order of columns in the table does not matter; a column missing
	 * from the cursor yields "" or 0.
	 */
	private static UserInfo readUser(Cursor c) {
		UserInfo user = new UserInfo();
		user.userType = getInt(c, UserColumns.userTypeColumn);
		// Text stored as NULL comes back as "" rather than null.
		user.userBelongs = getString(c, UserColumns.userBelongsColumn);
		user.loginStatus = getInt(c, UserColumns.loginStatusColumn);
		// For an account that is not from the partner platform this reads "" rather than null,
		// because the null was stored as NULL.
		user.jjwUserId = getString(c, UserColumns.jjwUserIdColumn);
		user.classCode = getString(c, UserColumns.classCodeColumn);
		user.pupilId = getInt(c, UserColumns.pupilIdColumn);
		user.pupilUsername = getString(c, UserColumns.pupilUsernameColumn);
		user.pupilPhoneNumber = getString(c, UserColumns.pupilPhoneNumberColumn);
		user.pupilRealName = getString(c, UserColumns.pupilNameColumn);
		user.pupilPassword = getString(c, UserColumns.pupilPasswordColumn);
		user.pupilHeaderPic = getString(c, UserColumns.pupilHeaderPicColumn);
		user.region = getString(c, UserColumns.regionColumn);
		user.school = getString(c, UserColumns.schoolColumn);
		user.grade = getString(c, UserColumns.gradeColumn);
		user.pupilClass = getString(c, UserColumns.pupilClassColumn);
		user.pupilRegisterTime = getLong(c, UserColumns.pupilRegisterTimeColumn);
		user.pupilNickName = getString(c, UserColumns.pupilNickNameColumn);
		user.signature = getString(c, UserColumns.signatureColumn);
		user.gender = getString(c, UserColumns.genderColumn);
		user.qrCode = getString(c, UserColumns.qrCodeColumn);
		user.infoComplete = getString(c, UserColumns.infoCompleteColumn);
		user.channelId = getString(c, UserColumns.channelIdColumn);
		user.province = getString(c, UserColumns.provinceColumn);
		user.city = getString(c, UserColumns.cityColumn);
		user.district = getString(c, UserColumns.districtColumn);
		user.parentId = getInt(c, UserColumns.parentIdColumn);
		user.parentUsername = getString(c, UserColumns.parentUsernameColumn);
		user.parentPhoneNumber = getString(c, UserColumns.parentPhoneNumberColumn);
		user.parentRealName = getString(c, UserColumns.parentNameColumn);
		user.parentPassword = getString(c, UserColumns.parentPasswordColumn);
		user.parentHeaderPic = getString(c, UserColumns.parentHeaderPicColumn);
		user.parentNickName = getString(c, UserColumns.parentNickNameColumn);
		user.parentRegisterTime = getLong(c, UserColumns.parentRegisterTimeColumn);
		return user;
	}

	/**
	 * A NULL id reads as 0.
	 */
	private static GradeInfo readGrade(Cursor c) {
		GradeInfo grade = new GradeInfo();
		grade.id = getInt(c, GradeColumns.idColumn);
		grade.name = getString(c, GradeColumns.nameColumn);
		return grade;
	}

	/**
	 * Writes every field that readTopic reads, except the pupil id, which saveTopic adds.
	 */
	private static ContentValues topicValues(CreateTopicInfo t) {
		ContentValues v = new ContentValues();
		// The server id is stored as it stands, including 0 or -1 for unsent topics.
		v.put(TopicColumns.idColumn, t.id);
		v.put(TopicColumns.topicUrlColumn, t.mTopUrlKey);
		v.put(TopicColumns.answerUrlColumn, t.mAnswerUrlKey);
		v.put(TopicColumns.textAnswerColumn, t.mTextAnswer);
		v.put(TopicColumns.topicTypeColumn, t.mTopicType);
		v.put(TopicColumns.knowledgePointColumn, t.mKnowledgePoint);
		v.put(TopicColumns.faultAnilysisColumn, t.mFaultAnilysis);
		v.put(TopicColumns.importanceColumn, t.mImportance);
		v.put(TopicColumns.errorNumColumn, t.mErrorNum);
		v.put(TopicColumns.summarizeColumn, t.mSummarize);
		v.put(TopicColumns.subjectTypeColumn, t.mSubjectType);
		v.put(TopicColumns.needUploadColumn, t.mNeedUpload);
		v.put(TopicColumns.createTimeColumn, t.mCreateTime);
		v.put(TopicColumns.lastModifyColumn, t.mLastModify);
		v.put(TopicColumns.topicCategoryColumn, t.mTopicCategory);
		v.put(TopicColumns.topicTagColumn, t.topicTag);
		v.put(TopicColumns.isParentTopicColumn, t.mIsParentTopic);
		v.put(TopicColumns.topicUploadedColumn, t.mTopicBitmapUploaded);
		v.put(TopicColumns.topicUploaded1Column, t.mTopicBitmapUploaded1);
		v.put(TopicColumns.topicUploaded2Column, t.mTopicBitmapUploaded2);
		v.put(TopicColumns.answerUploadedColumn, t.mAnswerBitmapUploaded);
		v.put(TopicColumns.answerUploaded1Column, t.mAnswerBitmapUploaded1);
		v.put(TopicColumns.answerUploaded2Column, t.mAnswerBitmapUploaded2);
		v.put(TopicColumns.voiceMsgUrlColumn, t.mVoiceMsgUrl);
		v.put(TopicColumns.voiceMsgTimeColumn, t.mVoiceMsgTime);
		v.put(TopicColumns.topicSourceColumn, t.topicSource);
		v.put(TopicColumns.isDraftColumn, t.isDraft);
		v.put(TopicColumns.isLearnColumn, t.isLearn);
		return v;
	}

	/**
	 * Columns of the topic table that are not mapped here, such as the invite and exam columns,
	 * are left out of the object.
	 */
	private static CreateTopicInfo readTopic(Cursor c) {
		CreateTopicInfo t = new CreateTopicInfo();
		// The id comes back as 0 if it was stored as NULL.
		t.id = getInt(c, TopicColumns.idColumn);
		t.mTopUrlKey = getString(c, TopicColumns.topicUrlColumn);
		t.mAnswerUrlKey = getString(c, TopicColumns.answerUrlColumn);
		t.mTextAnswer = getString(c, TopicColumns.textAnswerColumn);
		t.mTopicType = getString(c, TopicColumns.topicTypeColumn);
		t.mKnowledgePoint = getString(c, TopicColumns.knowledgePointColumn);
		t.mFaultAnilysis = getString(c, TopicColumns.faultAnilysisColumn);
		t.mImportance = getString(c, TopicColumns.importanceColumn);
		t.mErrorNum = getInt(c, TopicColumns.errorNumColumn);
		t.mSummarize = getString(c, TopicColumns.summarizeColumn);
		t.mSubjectType = getString(c, TopicColumns.subjectTypeColumn);
		t.mNeedUpload = getString(c, TopicColumns.needUploadColumn);
		t.mCreateTime = getLong(c, TopicColumns.createTimeColumn);
		t.mLastModify = getLong(c, TopicColumns.lastModifyColumn);
		t.mTopicCategory = getString(c, TopicColumns.topicCategoryColumn);
		t.topicTag = getString(c, TopicColumns.topicTagColumn);
		t.mIsParentTopic = getInt(c, TopicColumns.isParentTopicColumn);
		t.mTopicBitmapUploaded = getInt(c, TopicColumns.topicUploadedColumn);
		t.mTopicBitmapUploaded1 = getInt(c, TopicColumns.topicUploaded1Column);
		t.mTopicBitmapUploaded2 = getInt(c, TopicColumns.topicUploaded2Column);
		t.mAnswerBitmapUploaded = getInt(c, TopicColumns.answerUploadedColumn);
		t.mAnswerBitmapUploaded1 = getInt(c, TopicColumns.answerUploaded1Column);
		t.mAnswerBitmapUploaded2 = getInt(c, TopicColumns.answerUploaded2Column);
		t.mVoiceMsgUrl = getString(c, TopicColumns.voiceMsgUrlColumn);
		t.mVoiceMsgTime = getString(c, TopicColumns.voiceMsgTimeColumn);
		t.topicSource = getString(c, TopicColumns.topicSourceColumn);
		t.isDraft = getInt(c, TopicColumns.isDraftColumn);
		t.isLearn = getInt(c, TopicColumns.isLearnColumn);
		return t;
	}

	/**
	 * An index below 0 means the cursor has no such column, as in the narrow SELECTs of
	 * querySchools; that and a NULL value both give "".
	 */
	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// The name lookup runs per field and per row; readUser does it for all 33 fields of every
		// row it reads.
		return index < 0 || c.isNull(index) ? "" : c.getString(index);
	}

	/**
	 * A missing column or a NULL gives 0, not the -1 that UserInfo uses for ids the server left
	 * out.
	 */
	private static int getInt(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
	}

	private static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
	}

	/**
	 * Lets null be bound as a selection argument by turning it into "".
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * A null context skips the notification even when notify is true; it is sent to every observer
	 * of the URI, with no sync adapter.
	 */
	private static void notifyChange(Context context, boolean notify, Uri uri) {
		if (notify && context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * Creates the tables with every column of ProviderContract for them.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The null CursorFactory gives the default cursors.
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Text columns come first and integer columns second, since each columns call takes
			// one type. The _ID key gives each saved login its own row.
			db.execSQL("CREATE TABLE " + TABLE_USER + " (" + UserColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ columns(new String[] { UserColumns.parentUsernameColumn,
							UserColumns.parentPhoneNumberColumn, UserColumns.parentNameColumn,
							UserColumns.parentPasswordColumn, UserColumns.parentHeaderPicColumn,
							UserColumns.parentNickNameColumn, UserColumns.userBelongsColumn,
							UserColumns.jjwUserIdColumn, UserColumns.classCodeColumn,
							UserColumns.pupilUsernameColumn, UserColumns.pupilPhoneNumberColumn,
							UserColumns.pupilNameColumn, UserColumns.pupilPasswordColumn,
							UserColumns.pupilHeaderPicColumn, UserColumns.regionColumn,
							UserColumns.schoolColumn, UserColumns.gradeColumn,
							UserColumns.pupilClassColumn, UserColumns.pupilNickNameColumn,
							UserColumns.signatureColumn, UserColumns.genderColumn,
							UserColumns.qrCodeColumn, UserColumns.infoCompleteColumn,
							UserColumns.channelIdColumn, UserColumns.provinceColumn,
							UserColumns.cityColumn, UserColumns.districtColumn }, "TEXT")
					+ ", "
					+ columns(new String[] { UserColumns.parentRegisterTimeColumn,
							UserColumns.userTypeColumn, UserColumns.loginStatusColumn,
							UserColumns.pupilIdColumn, UserColumns.pupilRegisterTimeColumn,
							UserColumns.parentIdColumn }, "INTEGER")
					+ ")");
			// The grade table has no key, so duplicate ids are allowed; saveGrades keeps the list
			// unique by clearing it first.
			db.execSQL("CREATE TABLE " + TABLE_GRADE + " (" + GradeColumns.idColumn + " INTEGER, "
					+ GradeColumns.nameColumn + " TEXT)");
			// Besides the four columns that saveSchools fills, the table has columns that the code
			// here never fills.
			db.execSQL("CREATE TABLE " + TABLE_SCHOOL + " (" + SchoolColumns.idColumn
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ columns(new String[] { SchoolColumns.provinceColumn, SchoolColumns.cityColumn,
							SchoolColumns.districtColumn, SchoolColumns.schoolColumn,
							SchoolColumns.stageColumn, SchoolColumns.regionColumn,
							SchoolColumns.postcodeColumn, SchoolColumns.telephoneColumn,
							SchoolColumns.websiteColumn }, "TEXT")
					+ ")");
			// _id holds the topic's server id (several unsent topics share -1 or 0), so it is
			// no key; rows are found by topicUrl.
			db.execSQL("CREATE TABLE " + TABLE_TOPIC + " (" + TopicColumns.idColumn + " INTEGER, "
					+ columns(new String[] { TopicColumns.topicUrlColumn,
							TopicColumns.answerUrlColumn, TopicColumns.textAnswerColumn,
							TopicColumns.topicTypeColumn, TopicColumns.knowledgePointColumn,
							TopicColumns.faultAnilysisColumn, TopicColumns.importanceColumn,
							TopicColumns.summarizeColumn, TopicColumns.subjectTypeColumn,
							TopicColumns.needUploadColumn, TopicColumns.topicCategoryColumn,
							TopicColumns.topicTagColumn, TopicColumns.inviteTopicCategoryColumn,
							TopicColumns.inviteImportanceColumn, TopicColumns.inviteErrorAnalyseColumn,
							TopicColumns.inviteTopicTypeColumn, TopicColumns.inviteExamKnowledgeColumn,
							TopicColumns.inviteExamSubjectColumn, TopicColumns.inviteExamKeyColumn,
							TopicColumns.pupilNameColumn, TopicColumns.parentNameColumn,
							TopicColumns.examPupilColumn, TopicColumns.examParentColumn,
							TopicColumns.examStatusColumn, TopicColumns.examTypeColumn,
							TopicColumns.noselectUrlColumn, TopicColumns.voiceMsgUrlColumn,
							TopicColumns.voiceMsgTimeColumn, TopicColumns.topicSourceColumn,
							TopicColumns.selectAnswerColumn, TopicColumns.examKeyColumn }, "TEXT")
					+ ", "
					+ columns(new String[] { TopicColumns.errorNumColumn,
							TopicColumns.createTimeColumn, TopicColumns.lastModifyColumn,
							TopicColumns.inviteTestCountColumn, TopicColumns.isConfirmColumn,
							TopicColumns.presentCountColumn, TopicColumns.isExamedColumn,
							TopicColumns.currentTimeColumn, TopicColumns.inviteTopicCountColumn,
							TopicColumns.inviteErrorCountColumn, TopicColumns.topicStartTimeColumn,
							TopicColumns.topicStopTimeColumn, TopicColumns.shouldExamcountColumn,
							TopicColumns.inviteExamcountColumn, TopicColumns.selfExamcountColumn,
							TopicColumns.shouldExamScoreColumn, TopicColumns.inviteExamScoreColumn,
							TopicColumns.selfExamScoreColumn, TopicColumns.examTimeDateColumn,
							TopicColumns.examTimeColumn, TopicColumns.pupilIdColumn,
							TopicColumns.isParentTopicColumn, TopicColumns.answerUploadedColumn,
							TopicColumns.topicUploadedColumn, TopicColumns.answerUploaded1Column,
							TopicColumns.topicUploaded1Column, TopicColumns.answerUploaded2Column,
							TopicColumns.topicUploaded2Column, TopicColumns.voiceFileUploadedColumn,
							TopicColumns.isDraftColumn, TopicColumns.isLearnColumn }, "INTEGER")
					+ ")");
			// The server tag id is a TEXT column separate from the _ID key, so rows without a
			// server id can be stored.
			db.execSQL("CREATE TABLE " + TABLE_TAG + " (" + TagInfoColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ columns(new String[] { TagInfoColumns.idColumn, TagInfoColumns.subjectTypeColumn,
							TagInfoColumns.userNameColumn, TagInfoColumns.topicTagColumn,
							TagInfoColumns.tagIdColumn, TagInfoColumns.tagTypeIdColumn,
							TagInfoColumns.typeNameColumn, TagInfoColumns.aliasColumn,
							TagInfoColumns.idTypeNameColumn, TagInfoColumns.categoryColumn,
							TagInfoColumns.categoryUsernameColumn }, "TEXT")
					+ ")");
		}

		/**
		 * Runs only when DB_VERSION is higher than the version stored in the file. All data,
		 * including the logged-in account, is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS lets the drop succeed even if a table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRADE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOL);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOPIC);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG);
			onCreate(db);
		}

		/**
		 * Joins names into a column list of one type; for example, {"a", "b"} with "TEXT" gives "a
		 * TEXT, b TEXT".
		 */
		private static String columns(String[] names, String type) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				// Names are inserted as they are, without quoting, so every column name must be a
				// plain SQL identifier.
				sb.append(names[i]).append(' ').append(type);
			}
			return sb.toString();
		}
	}
}
