/*
 * Runs the app twice against a local AppServer with one shared device state, so the second run
 * sees the files the first one left. It prints the visible texts of each screen. On a first run
 * the intro is passed by tapping its start button; on a later run host.intro is null.
 */
package com.QuateZo.GRE;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app twice on one device, a first run and a later one that asks the stand-in
 * server in stubs/, and prints what the screens show. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(0);
		AppHost.pointServerAt(server.base());
		// Called only once, before the loop, so both runs share the device.
		AppHost.newDevice(true);
		for (String run : new String[] { "first run", "later run" }) {
			AppHost host = new AppHost();
			New_loadResources loading = host.launch();
			System.out.println("== " + run + ", loading screen: " + AppHost.screen(loading.getWindow().getDecorView()));
			if (host.intro != null) {
				System.out.println("== intro: " + host.intro.pageControl_count + " pages, " + AppHost.screen(host.intro.getWindow().getDecorView()));
				host.intro.findViewById(R.id.new_firsttimeaccess_start_imageview).performClick();
			}
			AppHost.waitFor(() -> host.main.mainView != null, 20000);
			System.out.println("== " + run + ", main screen: " + AppHost.screen(host.main.mainView));
		}
		server.stop();
	}
}
