/*
 * Robolectric tests of the public class detail screen, run against the in-process backend that
 * TestSupport starts. setUp logs in one pupil and has a second pupil join class 1 through
 * ClassInfoRequest, so the class starts with exactly one member. It then opens
 * PublicClassDetailActivity with a PublicClassInfo extra and waits until the teacher card and
 * pupil count have loaded. The tests read views by id from that activity. The join test follows
 * the started intent into MyClassActivity and checks the backend's member list for class 1 before
 * and after leaving.
 */
package com.pridevio.contact;

import static com.pridevio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pridevio.TestSupport;
import com.pridevio.activity.MyClassActivity;
import com.pridevio.activity.PublicClassDetailActivity;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.request.ClassInfoRequest;
import com.pridevio.view.ShareDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class PublicClassTest {

	private UserInfo me;
	private PublicClassDetailActivity detail;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		me = TestSupport.loginPupil("wo");
		User hong = Backend.get().store().addPupil("xiaohong", TestSupport.PASSWORD, "", "五年级");
		ClassInfoRequest join = new ClassInfoRequest("", "1", 2);
		join.setStudentId(hong.id);
		// setUp stops here unless the join request answers 193. The "已加入学生(1)" count asserted
		// later depends on this second pupil being the only member.
		assertEquals(193, TestSupport.run(join));
		PublicClassInfo info = new PublicClassInfo();
		// classId 1 must match the class joined above and the key that members() reads.
		info.classId = 1;
		info.teacherId = 501;
		info.teacherName = "王老师";
		info.className = "五年级数学提高班";
		info.grade = "五年级";
		info.subjectName = "数学";
		info.schoolName = "海淀实验小学";
		info.cover = 1;
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PublicClassDetailActivity.class)
				.putExtra(PublicClassDetailActivity.EXTRA_PUBLIC_CLASS_INFO, info)
				.putExtra(PublicClassDetailActivity.EXTRA_IS_HIDE_BOTTOM, false);
		detail = Robolectric.buildActivity(PublicClassDetailActivity.class, open).setup().get();
		// The teacher age "12" is not in the extra, so it can only appear once the screen's own
		// request has answered. Waiting for it and for the pupil count means every test starts on
		// a loaded screen.
		assertTrue(idleUntil(() -> text(R.id.teacher_age).equals("12")
				&& text(R.id.class_stu_count_tv).length() > 0));
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private List<Integer> members() {
		// Reads class 1's member ids straight from backend state, so the join test checks the
		// server side rather than the screen.
		return State.of(Backend.get().store()).members.get(1);
	}

	@Test
	public void showsTheClassTheTeacherCardAndThePupilsWhoJoined() {
		assertEquals("班级名称：五年级数学提高班", text(R.id.class_name));
		assertEquals("五年级数学 教师：王老师", text(R.id.teacher_name));
		assertEquals("善于用生活中的例子讲解数学", text(R.id.teacher_feature_content));
		assertEquals("分数、小数与几何的专题练习", text(R.id.preview_public_class_class_desc_tv));
		assertEquals("已加入学生(1)", text(R.id.class_stu_count_tv));
		// One avatar fits in the row, so the trailing total cell is dropped.
		assertEquals(1, ((GridView) detail.findViewById(R.id.public_class_grid)).getAdapter().getCount());
	}

	@Test
	public void theTeachersVideoPlaysFromItsThumbnail() {
		View thumbnail = detail.findViewById(R.id.video_thumbnail_frame_layout);
		assertTrue(idleUntil(() -> thumbnail.getVisibility() == View.VISIBLE));

		thumbnail.performClick();

		// getNextStartedActivity hands back the intent that the thumbnail click started. The
		// player is then built from that same intent, so the asserted URI is the one the detail
		// screen passed.
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
		assertTrue(shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString()
				.endsWith("file_id=v501"));
	}

	@Test
	public void joiningMakesMeAMemberAndOffersToShareThenOpensMyClassWhichILeave() {
		detail.findViewById(R.id.confirm_button).performClick();

		// Once the join succeeds the button reads "查看班级". The second click on the same button
		// below opens the class instead of joining again.
		assertTrue(idleUntil(() -> text(R.id.confirm_button).equals("查看班级")));
		assertTrue(members().contains(me.pupilId));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		// The join also sends an app-wide broadcast. Index 0 is the first broadcast this test
		// recorded.
		assertEquals("add_public_class", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The share sheet is dismissed so that the quit confirmation opened later is the latest
		// dialog when its positive button is looked up.
		ShadowDialog.getLatestDialog().dismiss();

		detail.findViewById(R.id.confirm_button).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		// The started intent carries the class id under "classId". The 0 default would fail the
		// assert if the extra were missing.
		assertEquals(1, open.getIntExtra("classId", 0));
		MyClassActivity myClass = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
		assertTrue(idleUntil(() -> ((TextView) myClass.findViewById(R.id.tv_class_name)).getText().toString().equals("五年级数学提高班")));
		myClass.findViewById(R.id.btn_quit_class).performClick();
		// Confirming in the quit dialog makes MyClassActivity finish. The member check therefore
		// waits on isFinishing first.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();

		assertTrue(idleUntil(myClass::isFinishing));
		assertFalse(members().contains(me.pupilId));
	}

	@Test
	public void theShareButtonOpensTheShareSheet() {
		detail.findViewById(R.id.btn_common).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
