package com.umeng.message.entity;

/** Stand-in for Umeng's push message: the pass-through text (custom) or the notification's title and text. */
public class UMessage {

	public String custom;
	public String text;
	public String title;
}
