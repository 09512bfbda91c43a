package com.talsalin.gamepea.db;

/**
 * 最近会话库 (只被取出, 还没有成员)
 */
public class RecentDB {
}
