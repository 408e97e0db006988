/*
 * Process-wide holder for the latest file search result, shared through the static instance that
 * Instant returns. SetSearchResult adds pages of FileItem entries and clears the list when a page
 * starts at index 0 or below. GetSearchResult returns a new copy, and both lock on the instance.
 * FileTime holds the calendar fields of a file's start and end, and FileItem.getDuration subtracts
 * their epoch-millisecond values.
 */
package com.example.yeelens.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileList {

	public static FileList m_fileList = new FileList();

	public static FileList Instant() {
		return m_fileList;
	}

	SearchResult m_searchResult = new SearchResult();

	/**
	 * Example: pages (0, 10) then (10, 10) leave 20 items, and a later page starting at 0 starts
	 * over. The device ID changes only on such a starting page.
	 */
	public int SetSearchResult(String strDeviceID, short nBeginFileIndex, short nFileCount,
			FileItem[] fileItem) {
		synchronized(this) {
			if (nBeginFileIndex <= 0) {
				m_searchResult.fileItem.clear();
				m_searchResult.strDeviceID = strDeviceID;
			}
			// nFileCount, not the array length, sets how many entries are read, so it must not
			// exceed fileItem.length. Each entry is copied field by field, but its FileTime and
			// fileHandler objects are shared, not copied.
			for (int i = 0; i < nFileCount; i++) {
				FileItem item = new FileItem();
				item.fileBeginTime = fileItem[i].fileBeginTime;
				item.fileEndTime = fileItem[i].fileEndTime;
				item.nFileSize = fileItem[i].nFileSize;
				item.strFileName = fileItem[i].strFileName;
				item.fileHandler = fileItem[i].fileHandler;
				m_searchResult.fileItem.add(item);
			}
			return 0;
		}
	}

	/**
	 * Returns a new String copy of the ID, or null until a starting page has set it.
	 */
	public String GetSelectDevice() {
		synchronized (this) {
			if (m_searchResult.strDeviceID == null) {
				return null;
			} else {
				return new String(m_searchResult.strDeviceID);
			}
		}
	}

	public SearchResult GetSearchResult() {
		SearchResult result = new SearchResult();
		// The copy is made under the lock so a concurrent SetSearchResult cannot change the list
		// mid-loop. The list returned is separate, but it holds the stored FileTime and
		// fileHandler objects.
		synchronized(this) {
			result.strDeviceID = m_searchResult.strDeviceID;
			for (int i = 0; i < m_searchResult.fileItem.size(); i++) {
				FileItem itemList = m_searchResult.fileItem.get(i);
				FileItem item = new FileItem();
				item.fileBeginTime = itemList.fileBeginTime;
				item.fileEndTime = itemList.fileEndTime;
				item.nFileSize = itemList.nFileSize;
				item.strFileName = itemList.strFileName;
				item.fileHandler = itemList.fileHandler;
				result.fileItem.add(item);
			}
			return result;
		}
	}

	static public class SearchResult {
		public String 			strDeviceID = null;
		public List<FileItem> fileItem = new ArrayList<FileItem>();
	}

	static public class FileTime{
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
		public int millisecond;

		public FileTime(){

		}

		/**
		 * Needs at least seven entries, in order year, month, day, hour, minute, second,
		 * millisecond.
		 */
		public FileTime(int[] times){
			year = times[0];
			month = times[1];
			day = times[2];
			hour = times[3];
			minute = times[4];
			second = times[5];
			millisecond = times[6];
		}

		public FileTime(long time){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so the +1 makes month 1-12; the fields are read in the
			// device's default time zone.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			second = calendar.get(Calendar.SECOND);
			millisecond = calendar.get(Calendar.MILLISECOND);
		}

		@Override
		public String toString() {
			// Only the time part is zero-padded: month 5, day 7, 9:03:00 prints as 5-7 09:03:00
			// after the year.
			String min = String.format(" %02d:%02d:%02d",hour, minute, second);
			return year +"-"+month+"-"+day+min;

		}

		public long getTimeLong(){
			StringBuilder sb = new StringBuilder();
			// The trailing ":millisecond" is ignored by the pattern below, so the result is in
			// whole seconds, in the default time zone.
			sb.append(year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second+":"+millisecond);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// If parsing fails, the current time is returned instead.
			Date data = new Date();
			try {
				data =  sdf.parse(sb.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return data.getTime();
		}

		/**
		 * millisecond stays at its default of 0.
		 */
		public static FileTime getNowTime(){
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int scond = calendar.get(Calendar.SECOND);
			FileTime time = new FileTime();
			time.setYear(year);
			time.setDay(day);
			time.setMonth(month);
			time.setHour(hour);
			time.setMinute(minute);
			time.setSecond(scond);
			return time;
		}

		public void setTime(FileTime fileTime) {
			this.year = fileTime.year;
			this.month = fileTime.month;
			this.day = fileTime.day;
			this.hour = fileTime.hour;
			this.minute = fileTime.minute;
			this.second = fileTime.second;
			this.millisecond = fileTime.millisecond;
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public int getMinute() {
			return minute;
		}

		public void setMinute(int minute) {
			this.minute = minute;
		}

		public int getSecond() {
			return second;
		}

		public void setSecond(int second) {
			this.second = second;
		}

		public int getMillisecond() {
			return millisecond;
		}

		public void setMillisecond(int millisecond) {
			this.millisecond = millisecond;
		}
	}

	static public class FileItem implements Cloneable {
		public String     strFileName;
		public FileTime	  fileBeginTime;
		public FileTime	  fileEndTime;
		public int		  nFileSize;
		public int[]	  fileHandler;
		@Override
		public String toString() {
			return "FileItem{" +
					"strFileName='" + strFileName + '\'' +
					", fileBeginTime=" + fileBeginTime.toString() +
					", fileEndTime=" + fileEndTime.toString() +
					", nFileSize=" + nFileSize +
					'}';
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			// Shallow copy: the clone shares fileBeginTime, fileEndTime and fileHandler with the
			// original.
			return super.clone();
		}

		/**
		 * Milliseconds from begin to end, in whole seconds because getTimeLong drops milliseconds;
		 * negative if the end comes before the begin.
		 */
		public long getDuration(){
			long start = fileBeginTime.getTimeLong();
			long end = fileEndTime.getTimeLong();
			long duration = end - start;
			return duration;
		}
	}
}
