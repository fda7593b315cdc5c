/*
 * Stand-in replacement of the app's backend for tests and the start: one account (pupil or parent)
 * with its profile and gift counters.
 */
package backend;

import org.json.JSONObject;

/** A user record; tests may set any field directly. */
public class User {

	public static final int PUPIL = 1;
	public static final int PARENT = 2;

	public final int id;
	public final int userType;
	public String username;
	public String password;
	public String phone = "";
	public final long registerTime = System.currentTimeMillis();

	// profile (pupil fields; parents use name, nickName, headerPic)
	public String name = "";
	public String nickName = "";
	public String headerPic = "";
	public String gender = "";
	public String signature = "";
	public String region = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String school = "";
	public String grade = "";
	public String pupilClass = "";
	public String classCode = "";
	public String qrCode = "";
	public String jjwUserId;
	public String channelId = "";
	/** Id of the bound parent (for a pupil) or child (for a parent), -1 if none. */
	public int linkedId = -1;

	// devices and IM
	public String deviceToken;
	public String imAccid;
	public String imToken;

	// gift counters (giftInfo.result)
	public int milk, juice, biscuit, chocolate, mysticalBox, coin, continousDays;
	public long lastCheckTime, parentCheckTime;

	public User(int id, int userType, String username, String password) {
		this.id = id;
		this.userType = userType;
		this.username = username;
		this.password = password;
	}

	public boolean isPupil() {
		return userType == PUPIL;
	}

	/** 1 when the profile has name, gender, school and grade, else 0. */
	public int infoComplete() {
		return name.isEmpty() || gender.isEmpty() || school.isEmpty() || grade.isEmpty() ? 0 : 1;
	}

	public JSONObject pupilInfo() {
		return Json.obj("pupilId", id, "pupilUsername", username, "pupilName", name,
				"pupilPhonenumber", phone, "pupilPassword", password, "pupilHeaderPic", headerPic,
				"region", region, "province", province, "city", city, "district", district,
				"school", school, "grade", grade, "pupilClass", pupilClass, "classCode", classCode,
				"nickName", nickName, "pupilRegisterTime", registerTime, "signature", signature,
				"gender", gender, "qr_code", qrCode, "infoComplete", infoComplete(), "jjwUserId", jjwUserId);
	}

	public JSONObject parentInfo() {
		return Json.obj("parentId", id, "parentUsername", username, "parentPhoneNumber", phone,
				"parentName", name, "parentPassword", password, "parentHeaderPic", headerPic,
				"parentNickname", nickName, "parentRegisterTime", registerTime);
	}

	/** The giftInfo "result" object (12 fields). */
	public JSONObject giftResult() {
		return Json.obj("id", id, "pupilUsername", username, "milk", milk, "juice", juice,
				"biscuit", biscuit, "chocolate", chocolate, "mysticalBox", mysticalBox, "coin", coin,
				"lastCheckTime", lastCheckTime, "parentCheckTime", parentCheckTime,
				"currentTime", System.currentTimeMillis(), "continousDays", continousDays);
	}
}
