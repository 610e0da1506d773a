/*
 * Checks that drawing a NoteEditText in a live activity leaves its text unchanged, including the
 * leading and trailing spaces, and leaves the cursor where it was set.
 */
package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTextTest {

	// drawing the ruled lines leaves a one-line note and its cursor as the user typed them
	@Test
	public void drawKeepsTextAndCursor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoteEditText note = new NoteEditText(activity);
		activity.setContentView(note);
		note.setText(" 明天开会 ");
		note.setSelection(3);
		// Idling the main looper runs pending layout work, so the view is laid out before its
		// lines are drawn.
		shadowOf(Looper.getMainLooper()).idle();
		note.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(" 明天开会 ", note.getText().toString());
		assertEquals(3, note.getSelectionStart());
	}
}
