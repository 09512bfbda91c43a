package com.talsalin.gamepea.db;

/**
 * 聊天消息库 (只被取出, 还没有成员)
 */
public class MessageDB {
}
