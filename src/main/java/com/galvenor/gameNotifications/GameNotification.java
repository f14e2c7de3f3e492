/*
 * Holds one game notification as plain values: its text, due time, priority, remaining repeats,
 * icon name and id. Only the repeat count changes after construction, through Update; nothing is
 * checked on the way in.
 */
package com.galvenor.gameNotifications;

/**
 * One game notification: what it shows, when it is due, its priority and how many repeats remain.
 */
public class GameNotification
{
	private String _gameNotificationTitle;
	private String _gameNotificationMessage;
	private int    _gameNotificationTime;
	private int    _gameNotificationPriority;
	/**
	 * No lower bound is kept here, so Update can take this below zero.
	 */
	private int    _gameNotificationRepeats;
	/**
	 * In the tests "-" posts with the ic_stat_notify_msg drawable and "app_icon" with the drawable
	 * of that name.
	 */
	private String _gameNotificationIconName;
	/**
	 * Also the id the notification is posted under: in the tests entry id 2 is found with
	 * tray.getNotification(2).
	 */
	private int    _gameNotificationId;

	public GameNotification(String title, String message, int time, int priority, int repeats, String iconName, int id)
	{
		_gameNotificationTitle    = title;
		_gameNotificationMessage  = message;
		_gameNotificationTime     = time;
		_gameNotificationPriority = priority;
		_gameNotificationRepeats  = repeats;
		_gameNotificationIconName = iconName;
		_gameNotificationId       = id;
	}

	//Spends one repeat; the notification is used up once its repeats fall below zero
	public void Update()
	{
		_gameNotificationRepeats--;
	}

	public String get_gameNotificationTitle()
	{
		return _gameNotificationTitle;
	}

	public String get_gameNotificationMessage()
	{
		return _gameNotificationMessage;
	}

	public int get_gameNotificationTime()
	{
		return _gameNotificationTime;
	}

	public int get_gameNotificationPriority()
	{
		return _gameNotificationPriority;
	}

	public int get_gameNotificationRepeats()
	{
		return _gameNotificationRepeats;
	}

	public String get_gameNotificationIconName()
	{
		return _gameNotificationIconName;
	}

	public int get_gameNotificationId()
	{
		return _gameNotificationId;
	}
}
