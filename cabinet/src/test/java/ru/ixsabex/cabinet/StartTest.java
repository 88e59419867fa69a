/*
 * Checks the start-up state of an unlicensed start: a lockout map, no export or actions, and the
 * version message in Init's log. It then checks that the context can stop and start again.
 */
package ru.ixsabex.cabinet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class StartTest extends WebApp {

    @Test
    public void startsUnlicensedWithVersionAndStops() throws Exception {
        assertTrue(app.getServletContext().getAttribute("blockedAccounts") instanceof Map);
        assertNull(app.getServletContext().getAttribute("export"));
        assertNull(app.getServletContext().getAttribute("actions"));
        assertTrue(initLog.toString(), initLog.contains("Version: TopazCabinet 1.0.0.r1 Info"));

        app.stop();
        assertTrue(initLog.contains("Stopping service..."));
        app.start();
        contains(logOn("0000000012", "1111"), "Чужая карта");
    }
}
