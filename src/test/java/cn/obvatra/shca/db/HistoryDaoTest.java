/*
 * Checks HistoryDao on a Robolectric database: visit rows go through insertOrModify, so a repeated
 * id updates its row instead of adding one, while push rows go through insert, are read back by
 * getLastPushLog as the latest one, and never appear in the visit history.
 */
package cn.obvatra.shca.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

	private static ContentValues visit(String id, String state) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("state", state);
		values.put("time", "1");
		return values;
	}

	private static ContentValues push(String pushid) {
		ContentValues values = new ContentValues();
		values.put("shopurl", "http://shop.example/");
		values.put("type", 1);
		values.put("pushid", pushid);
		values.put("content", "c" + pushid);
		values.put("url", "");
		values.put("time", "2");
		return values;
	}

	@Test
	public void historyKeepsOneRowPerIdAndPushLogGivesTheNewest() {
		// Clearing the static dao makes instance open a fresh database, so rows written by other
		// tests cannot change the counts below.
		HistoryDao.dao = null;
		HistoryDao dao = HistoryDao.instance(RuntimeEnvironment.getApplication());
		assertNull(dao.getLastPushLog());

		dao.insertOrModify(visit("a", "0"));
		dao.insertOrModify(visit("b", "0"));
		// A second write for id a leaves two rows, not three, and carries state 1.
		dao.insertOrModify(visit("a", "1"));
		ArrayList<HashMap<String, String>> all = dao.getAllHistory();
		assertEquals(2, all.size());
		assertEquals("1", all.get(1).get("state"));
		assertEquals(2, dao.getTop10History().size());

		dao.insert(push("1"));
		dao.insert(push("2"));
		// Two pushes were inserted; the later one, pushid 2, is returned.
		assertEquals("2", dao.getLastPushLog().get("pushid"));
		assertEquals("c2", dao.getLastPushLog().get("content"));
		assertEquals(2, dao.getAllHistory().size());
	}
}
