/*
 * Describes one recorded file: its name, begin and end times, size and a handle array, with the
 * date parts read from the begin time.
 */
package com.example.yeelens.entity;

import com.example.yeelens.network.FileList.FileTime;

public class FileItem implements Cloneable {
	public String strFileName;
	public FileTime fileBeginTime;
	public FileTime fileEndTime;
	public int nFileSize;
	public int[] fileHandler;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	@Override
    public Object clone() throws CloneNotSupportedException {
         return super.clone();
    }
	
	/**
	 * The result is end minus begin in whatever unit getTimeLong returns; it is negative if the
	 * end comes before the begin, and a null time throws.
	 */
	public long getDuration() {
		long lYear = fileBeginTime.getTimeLong();
		long lMonth = fileEndTime.getTimeLong();

		long timeDuration = lMonth - lYear;
		return timeDuration;
	}
	public int getYear() {
		return fileBeginTime.year;
	}
	
	public int getMonth() {
		return fileBeginTime.month;
	}
	
	public int getDay() {
		return fileBeginTime.day;
	}
	
	public int getHour() {
		return fileBeginTime.hour;
	}
	
	public int getMinute() {
		return fileBeginTime.minute;
	}
	
	public int getSecond() {
		return fileBeginTime.second;
	}

	@Override
	public String toString() {
		return "FileItem{" +
				"strFileName='" + strFileName + '\'' +
				", fileBeginTime=" + fileBeginTime.toString() +
				", fileEndTime=" + fileEndTime.toString() +
				", nFileSize=" + nFileSize +
				'}';
	}
}
