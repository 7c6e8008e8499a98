/*
 * Tests app locking per user and the jimao message summary and deletion through db(), against rows
 * the test writes itself.
 */
package dorrevel.net;

import org.junit.Test;

import static org.junit.Assert.*;

public class PrivateDBTest extends AppFixture {
	@Test
	public void storeRules() {
		db().lockApp("ann", "a.app", "", true);
		db().lockApp("bob", "b.app", "", true);
		assertArrayEquals(new String[] { "a.app" }, db().getAppList("ann"));
		db().lockApp("ann", "a.app", "", false);
		// Once the last app is unlocked, getAppList gives null rather than an empty array.
		assertNull(db().getAppList("ann"));

		// Ann's rows go in newest first, so picking the newest must go by time; bob's row must not
		// count.
		sql("INSERT INTO jimao (user, name, body, time, unread) VALUES"
				+ " ('ann', 'bob', 'latest', '2026-12-01 10:00:00', 0),"
				+ " ('ann', 'bob', 'first', '2026-11-01 10:00:00', 0),"
				+ " ('bob', 'bob', 'other user', '2026-12-09 10:00:00', 1)");
		JimaoInfo ji = new JimaoInfo();
		ji.setPalName("bob");
		db().getJimaoInfo("ann", ji);
		assertEquals(2, ji.getMsgCount());
		assertEquals("latest", ji.getMsgText());
		assertEquals("2026-12-01 10:00:00", ji.getMsgTime());
		assertFalse(ji.hasUnread());

		assertFalse(db().delJimao("nobody", null, null));
		assertTrue(db().delJimao("bob", "ann", null));
		// ji still names pal bob, so this sums bob's single unread row.
		db().getJimaoInfo("bob", ji);
		assertEquals(1, ji.getMsgCount());
		assertTrue(ji.hasUnread());
	}
}
