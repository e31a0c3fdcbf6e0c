/*
 * Tests Schedule's firing rules, its validity flag and its persistence. Most cases build a
 * schedule with the helper below and probe it with instants offset from DAY: isOnTime says whether
 * the schedule fires at that instant, and getRemainedTime gives the seconds until the next firing.
 * The last test round-trips one schedule two ways: through an XML archive, where it sits between
 * other elements, and through the binary Archive.
 */
package lib.turbok.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.archive.Archive;
import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.XMLArchive;

public class ScheduleTest {

	// 2014-04-15 is a Tuesday
	static final DateTime DAY = new DateTime(2014, 4, 15, 0, 0, 0);

	/**
	 * Every schedule built here begins on DAY and fires first at 10:30, so each expected instant
	 * below is DAY plus an offset.
	 */
	static Schedule schedule(Schedule.Type type, int period) {
		Schedule s = new Schedule(type, period);
		s.setBeginDate(2014, 4, 15);
		s.addStartingTime(10, 30);
		return s;
	}

	@Test
	public void whenEachTypeFires() {
		Schedule once = schedule(Schedule.Type.justDefined, 0);
		assertTrue(once.isValid());
		// A firing covers the whole starting minute: 10:30:20 counts, but 10:31 does not.
		assertTrue(once.isOnTime(DAY.plusHours(10).plusMinutes(30).plusSeconds(20)));
		assertFalse(once.isOnTime(DAY.plusHours(10).plusMinutes(31)));
		// From 10:20 to 10:30 is 10 minutes, which is 600 seconds.
		assertEquals(600, once.getRemainedTime(DAY.plusHours(10).plusMinutes(20)));

		Schedule minutes = schedule(Schedule.Type.everyMinutes, 5);
		assertTrue(minutes.isOnTime(DAY.plusHours(10).plusMinutes(40)));
		assertFalse(minutes.isOnTime(DAY.plusHours(10).plusMinutes(41)));
		// 10:25 lies before the first start, so a 5-minute period still does not fire then.
		assertFalse(minutes.isOnTime(DAY.plusHours(10).plusMinutes(25)));
		// From 10:41 the next firing is 10:45, which is 4 minutes or 240 seconds away.
		assertEquals(240, minutes.getRemainedTime(DAY.plusHours(10).plusMinutes(41)));

		Schedule hours = schedule(Schedule.Type.everyHour, 2);
		assertTrue(hours.isOnTime(DAY.plusHours(12).plusMinutes(30)));
		assertFalse(hours.isOnTime(DAY.plusHours(11).plusMinutes(30)));
		// With a 2-hour period the firings are 10:30, 12:30 and so on, so from 11:30 the next is
		// one hour (3600 seconds) away.
		assertEquals(3600, hours.getRemainedTime(DAY.plusHours(11).plusMinutes(30)));

		Schedule week = schedule(Schedule.Type.everyWeek, 0);
		// With no weekday turned on, the weekly schedule must not fire on the Tuesday start; the
		// assertion passes if it is invalid or if it is not on time.
		assertFalse(week.isValid() && week.isOnTime(DAY.plusHours(10).plusMinutes(30)));
		week.setDayOfWeekOn(Schedule.DayOfWeek.Thursday, true);
		// Thursday is two days after the Tuesday DAY, so only DAY+2 fires and the wait from
		// Tuesday 10:30 is 2 × 86400 seconds.
		assertTrue(week.isOnTime(DAY.plusDays(2).plusHours(10).plusMinutes(30)));
		assertFalse(week.isOnTime(DAY.plusDays(1).plusHours(10).plusMinutes(30)));
		assertEquals(2 * 86400, week.getRemainedTime(DAY.plusHours(10).plusMinutes(30)));

		Schedule off = schedule(Schedule.Type.everyMinutes, 5);
		// A deactivated schedule is reported invalid and never on time, even at its exact starting
		// time.
		off.setActivated(false);
		assertFalse(off.isValid());
		assertFalse(off.isOnTime(DAY.plusHours(10).plusMinutes(30)));
	}

	@Test
	public void everyDayCountsWholeDaysFromTheBeginDay() {
		// No begin date is set, so the test expects the two-day count to start from the current
		// day.
		Schedule days = new Schedule(Schedule.Type.everyDay, 2);
		days.addStartingTime(10, 30);
		DateTime today = new DateTime().withTimeAtStartOfDay().plusHours(10).plusMinutes(30);
		assertTrue(days.isOnTime(today));
		assertFalse(days.isOnTime(today.plusDays(1)));
		assertTrue(days.isOnTime(today.plusDays(2)));
		assertFalse(days.isOnTime(today.plusDays(3)));
		assertFalse(days.isOnTime(today.plusHours(1)));
		// Firings fall on the 15th and the 17th, so from the 16th at 10:30 the next one is 86400
		// seconds away.
		assertEquals(86400, schedule(Schedule.Type.everyDay, 2).getRemainedTime(DAY.plusDays(1).plusHours(10).plusMinutes(30)));

		// clocks went forward in Berlin on 2014-03-30, so that day had 23 hours
		DateTimeZone zone = DateTimeZone.getDefault();
		// DateTime values built below use the default zone, so the default is switched here and
		// restored in finally to keep other tests unaffected.
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
		try {
			Schedule overTheChange = new Schedule(Schedule.Type.everyDay, 2);
			overTheChange.setBeginDate(2014, 3, 29);
			overTheChange.addStartingTime(10, 30);
			// From the 29th to the 31st is two calendar days but only 47 hours, so firing here
			// shows that days are counted by date, not by elapsed hours divided by 24.
			assertTrue(overTheChange.isOnTime(new DateTime(2014, 3, 31, 10, 30, 0)));
		} finally {
			DateTimeZone.setDefault(zone);
		}
	}

	@Test
	public void saveAndLoadInsideALargerDocument(@TempDir Path dir) throws Exception {
		// A second starting time, a weekday and the inactive flag are set so that each kind of
		// field has to survive the round trip.
		Schedule saved = schedule(Schedule.Type.everyWeek, 3);
		saved.addStartingTime(22, 5);
		saved.setDayOfWeekOn(Schedule.DayOfWeek.Sunday, true);
		saved.setActivated(false);
		String file = dir.resolve("s.xml").toString();
		XMLArchive out = new XMLArchive(file, false);
		// The schedule is written between other elements, so load has to stop at its own closing
		// tag and leave the following element for this loop.
		out.write("<tasks>\n");
		saved.save(out, "\t");
		out.write("\t<after>kept</after>\n");
		out.write("</tasks>\n");
		out.close();

		Schedule loaded = new Schedule();
		String after = null;
		XMLArchive in = new XMLArchive(file, true);
		ArchiveElement elem;
		while ((elem = in.readElement()) != null) {
			// load is called when the schedule's opening tag is read, and it consumes the element
			// through its end.
			if (elem.getTagPath().endsWith("/tasks/schedule") && !elem.isReadFinished()) {
				loaded.load(in);
			} else if (elem.getTagPath().endsWith("/tasks/after") && elem.isReadFinished()) {
				after = elem.getTextValue();
			}
		}
		in.close();
		assertEquals("kept", after);
		assertEquals(saved.toString(), loaded.toString());
		assertEquals(saved.getDayOfWeekOn(), loaded.getDayOfWeekOn());
		// Because the saved schedule was deactivated, an invalid loaded schedule shows that the
		// activation flag was restored.
		assertFalse(loaded.isValid());

		File bin = dir.resolve("s.bin").toFile();
		// The same serialize method both writes and reads; the Archive's mode decides which.
		Archive ar = new Archive(bin, Archive.Mode.Store);
		saved.serialize(ar);
		ar.close();
		Schedule read = new Schedule();
		ar = new Archive(bin, Archive.Mode.Load);
		read.serialize(ar);
		ar.close();
		assertEquals(saved.toString(), read.toString());
		// Index 1 is the 22:05 starting time added after the helper's 10:30.
		assertEquals(saved.getStartingTime(1), read.getStartingTime(1));
	}
}
