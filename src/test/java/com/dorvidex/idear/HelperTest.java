/*
 * Plain unit tests of Helper's number checks and date labels and of GmtDate round trips, needing
 * no host or relay.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class HelperTest {

    @Test
    public void numbersAreCleanedAndOnlyChinaMobileNumbersPass() {
        // Spaces are removed by the test; formatNumber itself drops the +86 or 86 prefix and the
        // dashes.
        assertEquals("13812345678", Helper.formatNumber("+86 138-1234-5678".replace(" ", "")));
        assertEquals("13812345678", Helper.formatNumber("8613812345678"));
        assertTrue(Helper.isChinaMobile("13812345678"));
        assertTrue(Helper.isChinaMobile("18512345678"));
        // 154 and 182 prefixes fail, as do 10 digits and a number starting with 0.
        assertFalse(Helper.isChinaMobile("15412345678"));
        assertFalse(Helper.isChinaMobile("18212345678"));
        assertFalse(Helper.isChinaMobile("1381234567"));
        assertFalse(Helper.isChinaMobile("01012345678"));
    }

    private static String shown(Calendar local, boolean withTime) {
        return Helper.formatDate(GmtDate.newGmtDate(local.getTimeInMillis()), withTime);
    }

    @Test
    public void datesShowTodayYesterdayThisYearOrTheYear() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        assertEquals("今天，9:05", shown(c, true));
        assertEquals("9:05", shown(c, false));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天", shown(c, false));
        // Only the date moves to 2020, the time stays 9:05, giving a two-digit year label.
        c.set(2020, Calendar.MARCH, 4);
        assertEquals("20年3月4日，9:05", shown(c, true));
    }

    @Test
    public void gmtDatesTurnBackIntoTheSameMoment() {
        long now = System.currentTimeMillis();
        assertEquals(now, GmtDate.gmtDateToLocalDate(GmtDate.newGmtDate(now)).getTime());
        // newGmtDate() with no argument is checked to the second with a 2-second tolerance.
        assertEquals(now / 1000, GmtDate.gmtDateToLocalDate(GmtDate.newGmtDate()).getTime() / 1000, 2);
    }
}
