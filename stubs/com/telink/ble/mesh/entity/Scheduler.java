// Stand-in for the mesh device library (no radio): a scheduler entry.
package com.telink.ble.mesh.entity;

public class Scheduler {
    private final int index;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;
    private final int week;
    private final int action;
    private final int transTime;
    private final int sceneId;

    public Scheduler(int index, int year, int month, int day, int hour, int minute, int second, int week,
                     int action, int transTime, int sceneId) {
        this.index = index;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.week = week;
        this.action = action;
        this.transTime = transTime;
        this.sceneId = sceneId;
    }

    public int getIndex() {
        return index;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getWeek() {
        return week;
    }

    public int getAction() {
        return action;
    }

    public int getTransTime() {
        return transTime;
    }

    public int getSceneId() {
        return sceneId;
    }
}
