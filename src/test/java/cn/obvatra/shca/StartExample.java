/*
 * Launches LoadingActivity under Robolectric, polls the main looper every 100 ms for up to about 6
 * seconds until the screen starts another activity, then builds HomeActivity from that intent and
 * prints the URL its web view loaded, so a run shows the start-up path in the console.
 */
package cn.obvatra.shca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric: mvn -B test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("started: LoadingActivity");
		Intent next = null;
		// The loop ends as soon as an intent appears, or after 60 rounds; idling the looper each
		// round lets the posted splash timer run.
		for (int i = 0; i < 60 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(loading).getNextStartedActivity();
		}
		System.out.println("after its 2-second timer LoadingActivity opened: " + next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		WebView page = home.findViewById(R.id.webviewdisplay);
		System.out.println("HomeActivity loaded: " + shadowOf(page).getLastLoadedUrl());
	}
}
