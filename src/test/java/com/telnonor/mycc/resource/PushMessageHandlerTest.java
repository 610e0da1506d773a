package com.telnonor.mycc.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.PushMessage;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void decodeSplitsThemeAndUrlAndCutsIntro() {
		// Rule: #theme# gives the theme and stays in content, a trailing URL is split off, intro is cut to 300 UTF-8 bytes
		PushMessage msg = decode("#Sale#" + "汉".repeat(150) + "https://example.com/a", null, "Title");
		assertEquals("Sale", msg.theme);
		assertEquals("Title", msg.title);
		assertEquals("https://example.com/a", msg.url);
		assertEquals("#Sale#" + "汉".repeat(150), msg.content);
		assertEquals("#Sale#" + "汉".repeat(98) + "...", msg.intro);
		msg = decode("a".repeat(300), null, null);
		assertEquals("a".repeat(300), msg.intro);
		assertNull(msg.theme);
		assertNull(msg.url);
		assertEquals(app.getString(R.string.default_push_message_theme), decode("#no closing mark", null, null).theme);
	}

	@Test
	public void decodeTakesCustomThenTextAndDropsBlank() {
		// Rule: custom wins, text is the fallback for a blank custom, and a message with neither is dropped
		assertEquals("custom", decode("custom", "text", null).content);
		assertEquals("text", decode("  ", "text", null).content);
		assertEquals("text", decode(null, "text", null).content);
		assertNull(decode(" ", "\n", "Title"));
		assertNull(decode(null, null, "Title"));
	}

	private PushMessage decode(String custom, String text, String title) {
		UMessage msg = new UMessage();
		msg.custom = custom;
		msg.text = text;
		msg.title = title;
		return PushMessageHandler.decode(msg, app);
	}
}
