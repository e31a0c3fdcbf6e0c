/*
 * Decides whether a recurring schedule fires at a given instant and how many seconds remain until
 * it next fires, and stores the schedule as XML or in a binary archive. A schedule is a begin
 * date, a list of start times of which only hour and minute count, a period count, a weekday bit
 * mask and an active flag. Each Type constant carries a calculator. Schedule.isOnTime and
 * getRemainedTime check isValid first and then delegate to that calculator, which reads the
 * schedule back through getStartingDateTime; that method places each start time on the begin date.
 */
package lib.turbok.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lib.turbok.archive.Archive;
import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.Archiving;
import lib.turbok.archive.IXMLSerializable;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.DiosLogs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Schedule implements IXMLSerializable, Archiving, Cloneable {
	
	
	/**
	 * Weekdays are single bits, from Monday 1 up to Sunday 64, so any set of days fits in one byte
	 * mask.
	 */
	public static enum DayOfWeek {
		Monday(1), Tuesday(2), Wednesday(1<<2), Thursday(1<<3), Friday(1<<4),
		Saturday(1<<5), Sunday(1<<6);  
		private byte _index = 0;
		DayOfWeek(int index) {
			this._index = (byte) index;
		}
		public byte getIndex() {
			return this._index;
		}
		/**
		 * @param weekNumber
		 * Monday : 1
		 * ...
		 * Sunday : 7
		 * @return appropriate DayOfWeek
		 */
		public static DayOfWeek getDataOfWeek(int weekNumber) {
			// Maps an ISO day number, as Joda's getDayOfWeek gives it, to its bit: 3 shifts 1 left
			// by two to 4, which is Wednesday. A number outside 1 to 7 matches no bit and gives
			// null.
			byte temp = 1;
			temp <<= (byte) (weekNumber-1);
			for (DayOfWeek w : DayOfWeek.values()) {
				if (w.getIndex() == temp )
					return w;
			}
			return null;
		}
	} // end of DayOfWeek
	
////////////////////////////////////////////////////////////////////////////
	
	interface IScheduleCalculator {
		/**
		 * Both methods receive a time whose seconds the Type wrapper has already zeroed;
		 * getRemainedTime answers in seconds.
		 */
		boolean isOn(Schedule schedule, DateTime theTime);
		long    getRemainedTime(Schedule schedule, DateTime theTime);
	}

////////////////////////////////////////////////////////////////////////////	
	
	private static final long _MAX_REMAIN_SECOND_TIME = 60*60*24*365*10;
	
	public static enum Type {
		/**
		 * Fires only on the begin date, once at each start time.
		 */
		justDefined(1, "justDefined", new IScheduleCalculator() {
			@Override
			public boolean isOn(Schedule s, DateTime t) {
				// Compares the whole instant down to seconds, date included, ignoring
				// milliseconds, so t must equal a start time placed on the begin date.
				DateTimeComparator comp = DateTimeComparator.getInstance(DateTimeFieldType.secondOfDay());

				for (int i = 0; i < s.sizeOfStartingTime(); i++) {
					DateTime sTime = s.getStartingDateTime(i);
					if (comp.compare(sTime, t) == 0) {
						return true;
					}
				}
				return false;
			}
			@Override
			public long getRemainedTime(Schedule s, DateTime t) {
				// Starts from the ten-year sentinel of 315,360,000 seconds, which stays the answer
				// when every start time has already passed.
				long minRemainedTime = _MAX_REMAIN_SECOND_TIME;
				for (int i = 0; i < s.sizeOfStartingTime(); i++) {
					DateTime sTime = s.getStartingDateTime(i);
					// The duration runs from the start to t, so a negative gap means the start is
					// still ahead: a start at 10:00 and t at 09:30 give -1800, reported as 1800
					// seconds.
					Duration duration = new Duration(sTime, t);
					long gap = duration.getStandardSeconds();
					if (gap < 0 ) {
						gap = Math.abs(gap);
						if ( minRemainedTime > gap ) {
							minRemainedTime = gap;
						}
					}
					else if (gap == 0) {
						return 0;
					}
				}
				return minRemainedTime;
			}
		}),
	
		/**
		 * Fires every periodicNumber minutes counted from the first start time on the begin date;
		 * other start times are ignored.
		 */
		everyMinutes(2, "everyMinutes", new IScheduleCalculator() {
			@Override
			public boolean isOn(Schedule s, DateTime t) {
				DateTime sTime = s.getStartingDateTime(0);
				Duration duration = new Duration(sTime, t);
				long gap = duration.getStandardMinutes();
				// With period 15 and a start at 08:00, a t of 08:45 gives 45, a multiple of 15, so
				// it fires; any t before 08:00 gives a negative gap and does not fire.
				if (gap >= 0
						&& 0 == (gap % s.getPeriodicNumber())
						)
				{
					return true;
				}
				return false;
			}
			@Override
			public long getRemainedTime(Schedule s, DateTime t) {
				// Converts the period to seconds for the shared modulo calculation.
				return Schedule.getRemainedTime(s, t, s.getPeriodicNumber()*60);
			}
		}),
	
		/**
		 * Same rule as everyMinutes with the period in hours: the minute gap must be a multiple of
		 * periodicNumber*60.
		 */
		everyHour(3, "everyHour", new IScheduleCalculator() {
			@Override
			public boolean isOn(Schedule s, DateTime t) {
				DateTime sTime = s.getStartingDateTime(0);
				Duration duration = new Duration(sTime, t);
				long gap = duration.getStandardMinutes();
				if (gap >= 0
						&& 0 == (gap % (s.getPeriodicNumber()*60))
						)
				{
					return true;
				}
				return false;
			}
			@Override
			public long getRemainedTime(Schedule s, DateTime t) {
				return Schedule.getRemainedTime(s, t, s.getPeriodicNumber()*60*60);
			}
		}),
	
		/**
		 * Fires on every periodicNumber-th calendar day from the begin date, at any of the start
		 * times.
		 */
		everyDay(4, "everyDay", new IScheduleCalculator() {
			@Override
			public boolean isOn(Schedule s, DateTime t) {
				DateTime sDate = s.getBeginDateTime().withTimeAtStartOfDay();
				// Midnight of t's day is compared with the begin date's midnight so only whole
				// days count toward the period; calendar days, so a daylight-saving day counts as
				// one.
				DateTime dateOnly = new DateTime(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth(), 0, 0, 0);
				long gap = Days.daysBetween(sDate, dateOnly).getDays();
				// With period 2, days 0, 2 and 4 after the begin date qualify. The gap >= 0 test
				// is needed because in Java -2 % 2 is also 0.
				if ( gap >= 0
						&& 0 == (gap % s.getPeriodicNumber())
						)
				{
					// day base check after. if time is matched, return true.
					for (int i = 0; i < s.sizeOfStartingTime(); i++) {
						DateTime sTime = s.getStartingDateTime(i);
						if ( sTime.getHourOfDay() == t.getHourOfDay()
								&& sTime.getMinuteOfHour() == t.getMinuteOfHour()
								&& sTime.getSecondOfMinute() == t.getSecondOfMinute() ) {
								return true;
						}
					}
					return false;
				}

				return false;
			}
			@Override
			public long getRemainedTime(Schedule s, DateTime t) {
				// The first pass finds the start time lying latest on the begin date; because
				// maxGap starts at 0, index 0 is kept when no offset is positive.
				long maxGap = 0;
				long tempTimeGap = 0;
				DateTime maxDateTime = s.getStartingDateTime(0);
				Duration timeDuration;
				for (int i = 0; i < s.sizeOfStartingTime(); i++) {
					DateTime sTime = s.getStartingDateTime(i);
					timeDuration = new Duration(new DateTime( s.getBeginDate() ), sTime);
					tempTimeGap = timeDuration.getStandardSeconds();
					if (maxGap < tempTimeGap) {
						maxGap = tempTimeGap;
						maxDateTime = sTime;
					}
				}
				Duration tempDuration = new Duration(maxDateTime, t);
				long gap = tempDuration.getStandardSeconds();
				// At that latest start the answer is 0. Before it, t is still ahead of the first
				// day's runs, and getMinTime gives the nearest start not yet passed.
				if (gap == 0) {
					return 0;
				} else if( gap < 0 ) {
					return getMinTime(s, t);
				}
				// After it, each start repeats every period seconds, with a day counted as 86,400
				// seconds. With starts at 09:00 and 18:00, a one-day period and t at 08:00 the
				// next day, the gaps are 82,800 and 50,400, which leave 3,600 and 36,000; the
				// minimum, one hour, is returned.
				long period = s.getPeriodicNumber()*60*60*24;
				long minRemainedTime = _MAX_REMAIN_SECOND_TIME;
				for ( int i = 0; i < s.sizeOfStartingTime(); ++i )
				{
					DateTime sTime = s.getStartingDateTime(i);
					tempDuration = new Duration(sTime, t);
					tempTimeGap = tempDuration.getStandardSeconds();

					// A start at or after t is logged and skipped rather than fed into the modulo.
					if ( tempTimeGap <= 0 )
					{
						DiosLogs.error("[everyDay] getRemainedTime. tempTimeGap: " + tempTimeGap);
						continue;
					}

					long tempGap = period - tempTimeGap % period;

					// A remainder of 0 means t sits exactly on a repetition, so the answer is 0
					// rather than a full period.
					if ( period == tempGap )
						return 0;

					if ( minRemainedTime > tempGap )
					{
						minRemainedTime = tempGap;
					}
				}
				return minRemainedTime;
			}
		}),
	
		/**
		 * Fires on enabled weekdays on or after the begin date, at any of the start times;
		 * periodicNumber is not read.
		 */
		everyWeek(5, "everyWeek", new IScheduleCalculator() {
			@Override
			public boolean isOn(Schedule s, DateTime t) {
				DateTime sDate = s.getBeginDateTime();
				DateTime dateOnly = new DateTime(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth(), 0, 0, 0);
				long gap = Days.daysBetween(sDate, dateOnly).getDays();
				if ( gap >= 0) {
					if ( s.isDayOfWeekOn(t.getDayOfWeek()) ) {
						//time base
						for (int i = 0; i < s.sizeOfStartingTime(); i++) {
							DateTime sTime = s.getStartingDateTime(i);
							if ( sTime.getHourOfDay() == t.getHourOfDay()
									&& sTime.getMinuteOfHour() == t.getMinuteOfHour()
									&& sTime.getSecondOfMinute() == t.getSecondOfMinute() ) {
									return true;
							}
						}
						return false;
					}
				}

				return false;
			}
			@Override
			public long getRemainedTime(Schedule s, DateTime t) {
				long maxTime = _MAX_REMAIN_SECOND_TIME;
				
				// Finds the first enabled weekday on or after the begin date. Null means the mask
				// enables no day, so nothing will ever fire.
				DateTime date = getMatchedDateFromDayOfWeek(s, s.getBeginDateTime());
				
				if (date == null) return _MAX_REMAIN_SECOND_TIME;
				
				DateTime dateOnly = new DateTime(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth(), 0, 0, 0);
				long gap = Days.daysBetween(date, dateOnly).getDays();
				// When t's day is before that first firing day, the answer is the time to that
				// day's earliest start. The work is done on clones with the begin date moved, so
				// this schedule keeps its own begin date.
				if (gap < 0) {
					Schedule tempSchedule = s.clone();
					tempSchedule.setBeginDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
					return getMinTime(tempSchedule, t);
				} else if (gap == 0) {
					Schedule tempSchedule = s.clone();
					tempSchedule.setBeginDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
					long minTime = getMinTime(tempSchedule, t);
					if (minTime != _MAX_REMAIN_SECOND_TIME) {
						return minTime;
					}
					
				}
				
				// Since the first search found a day, the mask holds an enabled weekday, so this
				// search and the one from tomorrow each find a day within seven days.
				DateTime nextDate = getMatchedDateFromDayOfWeek(s, t); 
				if (nextDate == null) {
					DiosLogs.error("[everyWeek] getRemainedTime. nextDate is null. schedule: " + s + " , time: " + t);
				}
				// nextDate is t's own day only when today is enabled; then a start still ahead
				// today is returned.
				if (nextDate.getYear() == t.getYear() && nextDate.getMonthOfYear() == t.getMonthOfYear()
						&& nextDate.getDayOfMonth() == t.getDayOfMonth()) {
					Schedule tempSchedule = s.clone();
					tempSchedule.setBeginDate(nextDate.getYear(), nextDate.getMonthOfYear(), nextDate.getDayOfMonth());
					long minTime = getMinTime(tempSchedule, t);
					if (minTime != _MAX_REMAIN_SECOND_TIME) {
						return minTime;
					}
				}

				
				// Otherwise the next firing day after today is used. Example: Monday only at
				// 09:00, with t on a Monday at 10:00; today's start has passed, so this finds next
				// Monday and getMinTime returns 601,200 seconds, seven days less one hour.
				nextDate = getMatchedDateFromDayOfWeek(s, t.plusDays(1));
				
				
				Schedule tempSchedule = s.clone();
				tempSchedule.setBeginDate(nextDate.getYear(), nextDate.getMonthOfYear(), nextDate.getDayOfMonth());
				long minTime = getMinTime(tempSchedule, t);
				if (minTime == _MAX_REMAIN_SECOND_TIME) {
					DiosLogs.error("[everyWeek] getRemainedTime. minTime is max. schedule: " + tempSchedule + " , time: " + t);
				}
				return minTime;
			}
		});
	
///////////////////////////////////////////////////////////////////////	
		private int _index = 0;
		private String _name = null;
		private IScheduleCalculator _calc = null;
		Type(int index, String name, IScheduleCalculator calc) {
			_index = index;
			_name = name;
			_calc = calc;
		}
		public int toInteger() {
			return _index;
		}
		/**
		 * An unknown code falls back to justDefined instead of failing.
		 */
		public static Type fromInteger(int index) {
			for (Type t : Type.values()) {
				if (t.toInteger() == index) return t;
			}
			return justDefined;
		}

		public boolean isOn(Schedule s, DateTime theTime) {
			// Zeroing the seconds makes a call at any second of a minute count as that minute's
			// start, matching start times, which always have zero seconds.
			theTime = theTime.withSecondOfMinute(0);
			return _calc.isOn(s, theTime);
		}
		public long getRemainedTime(Schedule s, DateTime theTime){
			theTime = theTime.withSecondOfMinute(0);
			return _calc.getRemainedTime(s, theTime);
		}
		@Override
		public String toString() {
			return _name;
		}

	} 
	
///////////////////////////////////////////////////////////////////////
	
	private Type _type = null;
	private int _periodicNum = 5;
	/**
	 * The constructor sets this to the current instant and setBeginDate sets it to midnight;
	 * getStartingDateTime uses only its year, month and day.
	 */
	private DateTime _startDate = null;
	/**
	 * Only the hour and minute of each entry are read back.
	 */
	private List<DateTime> _startTimes = null;
	/**
	 * Bit mask of DayOfWeek values, read by the everyWeek rules and by
	 * getMatchedDateFromDayOfWeek.
	 */
	private byte _weekOn = 0;
	private boolean _activated = true;
	
	public Schedule() {
		// Default schedule: every 6 hours.
		this(Type.everyHour, 6);
	}
	public Schedule(Type type) {
		this(type, 1);
	}
	public Schedule(Type type, int periodicNum) {
		this._startDate = new DateTime();
		this._startTimes = new ArrayList<DateTime>();
		this._activated = true;
		setScheduleType(type, periodicNum);
	}
	@Override
	public Schedule clone() {
		Schedule cp = new Schedule(_type, _periodicNum);
		cp._startDate = (this._startDate == null) ? null : new DateTime (this._startDate.getMillis()) ;
		// Start times go into the fresh list the constructor created, so the copy's list is
		// independent of this one.
		for (DateTime time : this._startTimes) {
			cp._startTimes.add(new DateTime(time.getMillis()));
		}
		cp._weekOn = this._weekOn;
		cp._activated = this._activated;
		return cp;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String startTimeStr = "";
		if (this._startTimes != null)
		{
			if (this._startTimes.size() >= 1 )
			{
				startTimeStr = "/_startTimes.size: " + this._startTimes.size() + "/firstStartTime: " + this._startTimes.get(0).getHourOfDay() + "h " 
				+ this._startTimes.get(0).getMinuteOfHour() + "m";
			}
			else
			{
				startTimeStr = "/_startTimes.size: " + this._startTimes.size();
			}
		}
		sb.append("Schedule")
		.append("/")
		.append(this._type.toString())
		.append("/_periodicNum: ")
		.append(this._periodicNum)
		.append("/_startDate: ")
		.append(this._startDate.getYear() + "-" + this._startDate.getMonthOfYear() + "-" + this._startDate.getDayOfMonth() )
		.append(startTimeStr)
		.append("/_weekOn: ")
		.append(this._weekOn);
		return sb.toString();
	}
	public boolean isValid() {
		boolean validFlag = this._activated
				&& this._startDate != null
				&& !this._startTimes.isEmpty();
		// The period must be positive only for types that take a remainder by it, since a zero
		// period would make % throw ArithmeticException; justDefined and everyWeek never read it.
		// The weekday mask is not checked here.
		if( this._type == Type.justDefined
				|| this._type == Type.everyWeek ) {
			return validFlag;
		} else {
			return (validFlag && this._periodicNum > 0);
		}
	}
	public void setActivated(boolean active) {
		this._activated = active;
	}
	public void setScheduleType(Type type, int periodicNum) {
		this._type = type;
		this._periodicNum = periodicNum;
	}
	public Type getScheduleType() {
		return this._type;
	}
	public int getPeriodicNumber() {
		return this._periodicNum;
	}
	public void setBeginDate(int year, int month, int day) {
		this._startDate = new DateTime(year, month, day, 0, 0, 0);
	}
	public void setBeginDate(Date date) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(date);
		this.setBeginDate(currentTime.get(Calendar.YEAR), 
				currentTime.get(Calendar.MONTH)+1, // month in joda time is from 1 to 12
				currentTime.get(Calendar.DAY_OF_MONTH));
	}
	public Date getBeginDate() {
		return (this._startDate == null) ? null : this._startDate.toDate();
	}
	public DateTime getBeginDateTime() {
		return this._startDate;
	}
	public void addStartingTime(int hour, int minute) {
		// Stored on the epoch date; that date part is dropped when read, and the begin date takes
		// its place.
		this._startTimes.add(new DateTime(1970, 1, 1, hour, minute, 0));
	}
	public void addStartingTime( long time ) {
		// The seconds and milliseconds of this instant are dropped when it is read back.
		DateTime dt = new DateTime( time );
		this._startTimes.add( dt );
	}
	public int sizeOfStartingTime() {
		return this._startTimes.size();
	}
	public Date getStartingTime(int index) {
		DateTime theTime = getStartingDateTime(index);
		return theTime.toDate();
	}
	public DateTime getStartingDateTime(int index) {
		DateTime datePart = this._startDate;
		DateTime timePart = this._startTimes.get(index);
		// Combines the begin date's day with the start's hour and minute, with seconds and
		// milliseconds set to 0; for example, a 09:30 start on a Monday begin date gives Monday
		// 09:30:00.
		return new DateTime( datePart.getYear(),
				datePart.getMonthOfYear(),
				datePart.getDayOfMonth(),
				timePart.getHourOfDay(),
				timePart.getMinuteOfHour(),
				0);
	}
	public void clearStartingTime() {
		this._startTimes.clear();
	}
	public void removeStartingTime(int index) {
		this._startTimes.remove(index);
	}
	/**
	 * ex. to set Saturday or Sunday
	 * setDayOfWeekOn(DayOfWeek.Saturday, true);
	 *  ...  setDayOfWeekOn(DayOfWeek.Sunday, true);
	 * @param weekday
	 * @param on
	 */
	public void setDayOfWeekOn(DayOfWeek weekday, boolean on) {
		byte b = weekday.getIndex();
		if (on) {
			// OR sets the one bit and AND with its complement clears it, leaving every other day
			// as it was.
			this._weekOn |= b;
		} else {
			this._weekOn &= ~b;
		}
	}
	public void setDayOfWeekOn(byte dayOfWeek)
	{
		// Replaces the whole mask at once.
		this._weekOn = dayOfWeek;
	}
	public byte getDayOfWeekOn()
	{
		return this._weekOn;
	}
	public boolean isDayOfWeekOn(DayOfWeek weekday) {
		if ( (this._weekOn & weekday.getIndex()) != 0) {
			return true;
		}
		return false;
	}
	public boolean isDayOfWeekOn(int weekday) {
		// Takes the ISO number that Joda's getDayOfWeek returns, 1 for Monday to 7 for Sunday.
		return isDayOfWeekOn(DayOfWeek.getDataOfWeek(weekday));
	}

	public boolean isOnTime() {
		return isOnTime( new DateTime() );
	}
	
	public boolean isOnTime(Date time) {
		return isOnTime(new DateTime(time));
	}
	
	public boolean isOnTime(DateTime time) 
	{
		// An invalid or deactivated schedule never fires.
		if ( !this.isValid() ) return false;
		return this._type.isOn(this, time);
	}
	
	public long getRemainedTime(DateTime time)
	{
		// Seconds until the next firing, or 0 if firing now; an invalid schedule gives the
		// ten-year sentinel, as does a calculator that finds nothing ahead.
		if (!this.isValid() ) return _MAX_REMAIN_SECOND_TIME;
		return this._type.getRemainedTime(this, time);
	}
	
	@Override
	public void load(XMLArchive ar) throws Exception {
		DateTimeFormatter sFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		// Cleared first so loaded start times replace the current ones instead of extending them;
		// fields whose elements are absent keep their values.
		this._startTimes.clear();

		ArchiveElement arElem = null;
		while ( (arElem = ar.readElement()) != null )
		{
			// Elements not yet fully read are skipped, so each value comes from a finished
			// element.
			if (arElem.isReadFinished() == false)
				continue;
			String elemPath = arElem.getTagPath();
			
			// Matching is by the suffix of the tag path, so the schedule may sit inside a larger
			// document; the closing schedule element stops the loop.
			if ( elemPath.endsWith("/schedule") ) break;
			
			if ( elemPath.endsWith("/schedule/type") ) {
				// Expects the name save writes; an unknown name makes valueOf throw.
				this._type = Type.valueOf(arElem.getTextValue());
				continue;
			}
			
			if ( elemPath.endsWith("/schedule/periodicNum") ) {
				this._periodicNum = Integer.parseInt( arElem.getTextValue() );
				continue;
			}
			
			if ( elemPath.endsWith("/schedule/startDate") ) {
				// Read with the same pattern save prints.
				this._startDate = sFormat.parseDateTime(arElem.getTextValue());
				continue;
			}
			
			if ( elemPath.endsWith("/schedule/startTimes/startTime") ) {
				this._startTimes.add(sFormat.parseDateTime(arElem.getTextValue()));
				continue;
			}
			
			if ( elemPath.endsWith("/schedule/weekDay") ) {
				// Parsed as a signed byte, matching the decimal save writes; all seven day bits
				// together total 127, which fits.
				this._weekOn = Byte.parseByte( arElem.getTextValue() );
				continue;
			}

			if ( elemPath.endsWith("/schedule/activated") ) {
				// Any text other than exactly true reads as false.
				this._activated = ("true".equals(arElem.getTextValue()) );
				continue;
			}
		}
	}

	@Override
	public void save(XMLArchive ar, String indent) throws Exception {
		DateTimeFormatter sFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		ar.write(indent + "<schedule>\n");
		ar.write(indent + "\t<type>" + this._type.toString() + "</type>\n");
		ar.write(indent + "\t<periodicNum>" + this._periodicNum + "</periodicNum>\n");
		ar.write(indent + "\t<activated>" + (this._activated ? "true" : "false") + "</activated>\n");
		ar.write(indent + "\t<startDate>" + sFormat.print(this._startDate.getMillis()) + "</startDate>\n");
		ar.write(indent + "\t<startTimes>\n");
		for (DateTime sTime : this._startTimes) {
			// Each start time is written as a full date-time, including its stored date; load
			// reads it back with the same pattern.
			ar.write(indent + "\t\t<startTime>" + sFormat.print(sTime.getMillis()) + "</startTime>\n");
		}
		ar.write(indent + "\t</startTimes>\n");
		ar.write(indent + "\t<weekDay>" + this._weekOn + "</weekDay>\n");
		ar.write(indent + "</schedule>\n");
	}
	
	@Override
	public void serialize(Archive ar) throws Exception {
		// Storing and loading must keep this exact field order: version, type name, active flag,
		// period, mask, begin millis, start count, then each start's millis.
		if ( ar.isStoring() ) {
			int version = 1;
			ar.write( version );
			ar.write( (this._type.toString()) ).write( this._activated ).write( this._periodicNum )
			.write( this._weekOn ).write( this._startDate.getMillis() );
			ar.write(this._startTimes.size());
			for( DateTime sTime : this._startTimes )
				ar.write(sTime.getMillis());
		}	else {
			int version = ar.readInt();
			// Checked only when assertions are enabled.
			assert( version == 1 );
			this._type = Type.valueOf(ar.readString());
			this._activated = ar.readBoolean();
			this._periodicNum = ar.readInt();
			this._weekOn = ar.readByte();
			this._startDate = new DateTime( ar.readLong() );
			
			int sCount = ar.readInt();
			this._startTimes.clear();
			for( int i = 0; i < sCount; ++i )
				this._startTimes.add( new DateTime( ar.readLong() ) );
		}
	}
	
	public static DateTime getMatchedDateFromDayOfWeek(Schedule s, DateTime date){
		DateTime nextDate = date;
		// Checks the given day and the six after it and returns the first enabled weekday with the
		// given time of day kept; returns null when the mask enables none of them.
		for (int i = 0; i < 7; ++i) {
			if ( s.isDayOfWeekOn(nextDate.getDayOfWeek()) ) {
				return nextDate;
			}
			nextDate = nextDate.plusDays(1);
		}
		DiosLogs.error("[getMatchedDateFromDayOfWeek] schedule: " + s
				+ " , date: " + nextDate);
		
		return null;
	}

	/**
	 * Seconds from t to the nearest start time on s's begin date that is at or after t. Starts
	 * already passed are ignored, and if all have passed the sentinel is returned.
	 */
	public static long getMinTime(Schedule s, DateTime t){
		long minRemainedTime = _MAX_REMAIN_SECOND_TIME;
		Duration tempDuration = null;
		long tempTimeGap = 0;
		for (int i = 0; i < s.sizeOfStartingTime(); i++) {
			DateTime sTime = s.getStartingDateTime(i);
			tempDuration = new Duration(t, sTime);
			tempTimeGap = tempDuration.getStandardSeconds();
			if( tempTimeGap >= 0 )	{
				if ( tempTimeGap == 0 ) {
					return 0;
				}
				else if(minRemainedTime > tempTimeGap){
					minRemainedTime = tempTimeGap;
				}
			}
		}
		return minRemainedTime;
	}

	/**
	 * Seconds until the next multiple of period after the first start, or the distance to that
	 * start if t is at or before it. With a start at 08:00, a period of 900 and t at 08:50, the
	 * gap of 3000 leaves 300, so 600 is returned; at exactly 09:00 the remainder 0 gives 900,
	 * which the second modulo turns into 0.
	 */
	public static long getRemainedTime(Schedule s, DateTime t, long period) {
		DateTime sTime = s.getStartingDateTime(0);
		Duration duration = new Duration(sTime, t);
		long gap = duration.getStandardSeconds();
		if (gap <= 0) {
			return Math.abs( gap );
		}
		long remainedTime = period - gap % period;
		remainedTime %= period;
		return remainedTime;
	}

}
