/*
 * Checks the SubjectManager singleton in three areas. It keeps separate subject lists for the
 * guest and for a logged-in pupil. It parses the gift status from a slash-separated string.
 * handleFailure clears the stored login and opens the login screen.
 */
package com.pridevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pridevio.activity.ClientApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SubjectManagerTest {

	@Test
	public void subjectsAreKeptPerUserAndForTheGuest() {
		SubjectManager session = SubjectManager.getInstance();
		UserInfo pupil = new UserInfo();
		pupil.userType = 1;
		pupil.pupilId = 5;
		pupil.pupilUsername = "p";
		// Saving with a null user stores the guest's list, which getSubjects returns while no
		// pupil is logged in.
		session.saveSubjects(Arrays.asList(new SubjectInfo("english", "英语")), null);
		assertEquals("english", session.getSubjects().get(0).subjectType);

		ClientApplication app = ClientApplication.getInstance();
		// The pupil's info and login are saved before the second list, so that list is saved for
		// the pupil.
		app.getDataManager().saveUserInfo(app, pupil);
		session.saveLogin("p", "token");
		session.saveSubjects(Arrays.asList(new SubjectInfo("math", "数学"), new SubjectInfo("chinese", "语文")), pupil);

		assertEquals(2, session.getSubjects().size());
		// The guest's list can still be read through getDefaultSubjects, so the two lists don't
		// overwrite each other.
		assertEquals("english", session.getDefaultSubjects().get(0).subjectType);
	}

	@Test
	public void giftStatusIsReadBackFromItsSlashString() {
		SubjectManager session = SubjectManager.getInstance();
		// Fields are read by position. juice takes the fourth field, 2, and continousDays takes
		// the twelfth, 10. The non-numeric second field does not stop the parse.
		session.saveGiftInfo("5/a/1/2/3/4/5/6/7/8/9/10");
		GiftInfo gift = session.getGiftInfo();
		assertEquals(2, gift.juice);
		assertEquals(10, gift.continousDays);

		session.saveGiftInfo("broken");
		// A string without the expected fields gives null instead of throwing.
		assertNull(session.getGiftInfo());
	}

	@Test
	public void anExpiredSessionIsClearedAndLoginOpens() {
		SubjectManager session = SubjectManager.getInstance();
		session.saveLogin("p", "token");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		session.handleFailure(activity);

		assertTrue(session.getAuth().isEmpty());
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("com.pridevio.activity.LoginActivity", next.getComponent().getClassName());
	}
}
