/*
 * Checks that NXToySessionManager keeps its session, SNS flags and SNS user info through load. It
 * checks that the backup slot restores once and is then empty. It checks that remove clears the
 * stored data but keeps the service id.
 */
package com.callalin.core.session;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest
{
    @Test
    public void keepsSessionFlagsAndUserInfoAcrossLoads()
    {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication());
        manager.setServiceId("svc");
        NXToySession session = new NXToySession();
        session.setNpsn(42);
        session.setNPToken("token");
        manager.setSession(session);
        manager.setSnsEnable(3, true);
        NXToyUserInfo info = new NXToyUserInfo();
        info.name = "player";
        manager.setSnsUserinfo(info);

        // Calling load after the setters must leave every value intact. An SNS code that was never
        // set reads as false.
        manager.load();
        assertEquals(42, manager.getSession().getNpsn());
        assertEquals("token", manager.getSession().getNptoken());
        assertTrue(manager.getSnsEnable(3));
        assertFalse(manager.getSnsEnable(4));
        assertEquals("player", manager.getSnsUserinfo().name);

        manager.backupToLastSession();
        manager.getSession().setNpsn(7);
        manager.restoreLastSession();
        assertEquals(42, manager.getSession().getNpsn());
        // The second restore finds no backup left and yields a session whose npsn is 0.
        manager.restoreLastSession();
        assertEquals(0, manager.getSession().getNpsn());

        manager.setSession(session);
        // remove wipes the stored session, flags and user info. The service id survives, as the
        // following load shows.
        manager.remove();
        manager.load();
        assertEquals(0, manager.getSession().getNpsn());
        assertEquals("svc", manager.getSession().getServiceId());
        assertFalse(manager.getSnsEnable(3));
        assertNull(manager.getSnsUserinfo().name);
    }
}
