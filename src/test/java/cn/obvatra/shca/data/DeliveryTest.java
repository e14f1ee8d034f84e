package cn.obvatra.shca.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.app.MyApplication;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public class DeliveryTest extends AppTestSupport {

	@Test
	public void theDataThreadDeliversTheAnswerWithoutItsLastNewlineOnTheMainThread() throws Exception {
		Files.write(new File(files, "list.json").toPath(), "[\"a b\",\"c\"]\n".getBytes("UTF-8"));
		WebView page = new WebView(RuntimeEnvironment.getApplication());
		for (String url : new String[] {"http://api.customer.example/list.json?q=a b&n=1", "http://api.customer.example/list.json"}) {
			Thread thread = new JSAndroiJavaDataThread(page, "list", url, "get");
			thread.start();
			thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> urls = loaded(page);
		assertEquals(6, urls.size()); // the address without a query part is answered too
		assertEquals("javascript:backdatafromclent('list','<beekee200>')", urls.get(0));
		assertEquals("javascript:backdatafromclent('list','[\\u0022a b\\u0022,\\u0022c\\u0022]')", urls.get(1));
		assertEquals("javascript:backdatafromclent('list','<beekeeok>')", urls.get(2));
		assertEquals(urls.subList(0, 3), urls.subList(3, 6));
	}

	@Test
	public void aClickedPushNotificationKeepsItsTitle() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
				.setPackage(app.getPackageName()).putExtra("title", "备案提醒").putExtra("description", "d"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("备案提醒", MyApplication.noticeTitle);
	}
}
