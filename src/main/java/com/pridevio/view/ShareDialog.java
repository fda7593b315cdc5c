// The share sheet of a public class or of a saved topic picture, shared through ShareDialog2.
package com.pridevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pridevio.common.ServerConfig;

/**
 * Collects what to share and hands it to ShareDialog2 as a ShareInfo when shown.
 * Mode 0 shares the local picture file given to the constructor; otherwise (the default) a link
 * to the share page of a public class: title from the class name, summary from the teacher.
 */
public class ShareDialog extends ShareDialog2 {

	private static final int MODE_PICTURE = 0;
	private static final int MODE_LINK = 1;

	private final String filePath;
	private final String className;
	private final String teacherName;
	private int mode = MODE_LINK;
	private int shareType;
	private boolean joinSuccess;
	private String shareUrl;
	private String imageUrl;
	private String classId;
	private Bitmap shareBitmap;

	/** Shares the picture at filePath; callers pick mode 0. */
	public ShareDialog(Context context, Activity activity, int theme, String filePath) {
		this(context, activity, theme, filePath, null, null);
	}

	/** Shares a public class; filePath may be empty. The activity is the one QQ returns to. */
	public ShareDialog(Context context, Activity activity, int theme, String filePath, String className,
			String teacherName) {
		super(activity != null ? activity : context, theme);
		this.filePath = filePath;
		this.className = className;
		this.teacherName = teacherName;
	}

	/** 0 shares the picture file, anything else the class link. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 1 is a public class (the only kind shared as a link). */
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/** After joining, the title says the user joined the class. */
	public void setJoinSuccess(boolean joinSuccess) {
		this.joinSuccess = joinSuccess;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/** Remote picture (class cover) that QQ shows. */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Used for the link when no share url was set. */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	/** Thumbnail that WeChat shows. */
	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}

	@Override
	public void show() {
		setShareInfo(mode == MODE_PICTURE ? pictureInfo() : linkInfo());
		super.show();
	}

	private ShareInfo pictureInfo() {
		ShareInfo info = new ShareInfo();
		info.title = "错题会";
		info.summary = "分享一道错题";
		info.imageUrl = filePath;
		info.localImage = true;
		if (!TextUtils.isEmpty(filePath)) {
			// A small copy of the picture as the thumbnail: every fourth pixel each way.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			info.thumb = BitmapFactory.decodeFile(filePath, options);
		}
		return info;
	}

	private ShareInfo linkInfo() {
		ShareInfo info = new ShareInfo();
		String name = className == null ? "" : className;
		String kind = shareType == 1 ? "公开课" : "课程";
		info.title = joinSuccess ? "我加入了" + kind + "《" + name + "》" : kind + "《" + name + "》";
		info.summary = TextUtils.isEmpty(teacherName) ? "来错题会一起学习吧" : "主讲老师：" + teacherName;
		info.targetUrl = !TextUtils.isEmpty(shareUrl) ? shareUrl
				: (TextUtils.isEmpty(classId) ? null : ServerConfig.classSchoolShareUrl + classId);
		info.imageUrl = imageUrl;
		info.localImage = false;
		info.thumb = shareBitmap;
		return info;
	}
}
