package com.QuateZo.GRE;

import static com.QuateZo.GRE.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	AppServer server;
	New_main main;

	@Before
	public void firstRun() throws Exception {
		server = new AppServer(0);
		pointServerAt(server.base());
		newDevice(true);
		main = new AppHost().start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A later start, up to the first dialog that has this title. */
	static AppHost laterRunUntil(String title) {
		AppHost later = new AppHost();
		later.launch();
		waitFor(() -> dialog() != null && dialog().isShowing() && dialogTitle().equals(title), 10000);
		return later;
	}

	@Test
	public void aMessageFromTheServerIsShownThenTheMainScreen() {
		server.message = "词库已更新";
		AppHost later = laterRunUntil("新消息 ");
		assertEquals("词库已更新", text(dialog().findViewById(R.id.new_ui_dialog_message)));
		clickDialog(R.id.new_ui_dialog_positive_button);
		waitFor(() -> later.main.mainView != null, 10000);
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledOrPutOff() throws Exception {
		server.version = "2";
		server.headlines = "新增例句";
		AppHost later = laterRunUntil("检测到有新版本 2");
		assertEquals("新增例句", text(dialog().findViewById(R.id.new_ui_dialog_message)));
		clickDialog(R.id.new_ui_dialog_positive_button);
		File apk = new File(New_main.APPDOWNLOAD_PATH);
		waitFor(() -> shadowOf(later.loading).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(later.loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(server.updatePackage, Files.readAllBytes(apk.toPath()));
		AppHost putOff = laterRunUntil("检测到有新版本 2");
		clickDialog(R.id.new_ui_dialog_negative_button);
		waitFor(() -> putOff.main.mainView != null, 10000);
		// a download that fails goes on to the main screen
		AppHost failed = laterRunUntil("检测到有新版本 2");
		server.stop();
		clickDialog(R.id.new_ui_dialog_positive_button);
		waitFor(() -> failed.main.mainView != null, 10000);
	}

	@Test
	public void feedbackReachesTheServerOrFails() {
		for (String answer : new String[] { "反馈成功", "反馈失败" }) {
			shadowOf(main).clickMenuItem(3);
			((EditText) dialogContent().getChildAt(0)).setText("例句很好");
			clickDialog(R.id.new_ui_dialog_positive_button);
			assertEquals(answer, toast());
			assertEquals("APP-User-" + New_settings.appKey + ": 例句很好", server.messages.get(0));
			server.stop();
		}
	}

	@Test
	public void shareUsesTheServersLink() {
		server.shareLink = server.base() + "/share";
		AppHost later = new AppHost();
		New_main main = later.start();
		shadowOf(main).clickMenuItem(4);
		assertEquals(server.shareLink, shadowOf(main).getNextStartedActivity().getDataString());
	}
}
