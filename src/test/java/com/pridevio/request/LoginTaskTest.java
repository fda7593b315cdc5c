/*
 * Checks that a login with no server to reach returns 163 and saves no user. The pupil exists on
 * the backend, but ServerConfig.host points at port 1 on the loopback address. The old host is
 * restored in finally, so later tests reach the backend even if the assertion fails.
 */
package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	private ClientApplication app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
	}

	/** The network error path, which no screen test reaches. */
	@Test
	public void withoutAServerTheLoginReports163AndSavesNoUser() {
		Backend.get().store().addPupil("xiaohong", "pw123456", "", "一年级");
		String host = ServerConfig.host;
		ServerConfig.host = "127.0.0.1:1";
		try {
			assertEquals(163, TestSupport.run(new LoginTask(app, "xiaohong", "pw123456")));
		} finally {
			ServerConfig.host = host;
		}
		assertNull(app.getDataManager().getUserInfo(app));
	}
}
