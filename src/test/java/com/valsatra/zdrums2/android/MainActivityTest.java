package com.valsatra.zdrums2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Each drum with the number of its sample in session_drum_kit. */
	private static final int[][] DRUMS = { { R.id.ikick, 1 }, { R.id.isnare, 2 }, { R.id.itom1, 3 },
			{ R.id.itom2, 4 }, { R.id.itom3, 5 }, { R.id.itom4, 6 }, { R.id.ihat, 7 }, { R.id.ihatClosed, 8 },
			{ R.id.icrash, 9 }, { R.id.isplash, 10 }, { R.id.iride, 11 }, { R.id.irim_shot, 12 },
			{ R.id.isnare_roll, 13 } };
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Creates MainActivity with the music stream at 6, and the "basePath" preference if given. */
	private void create(String basePath) {
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		if (basePath != null) {
			activity.prefs.edit().putString("basePath", basePath).commit();
		}
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
	}

	private void launch() {
		create(null);
		controller.start().postCreate(null).resume().visible();
	}

	@Test
	public void launchShowsTheKit() {
		launch();
		ViewGroup drumLayout = activity.findViewById(R.id.drumLayout);
		assertEquals(DRUMS.length, drumLayout.getChildCount());
		for (int[] drum : DRUMS) {
			View view = activity.findViewById(drum[0]);
			assertSame(drumLayout, view.getParent());
			assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
			assertTrue(view.getRight() <= drumLayout.getWidth() && view.getBottom() <= drumLayout.getHeight());
		}
		int[] controls = { R.id.rec, R.id.stop, R.id.play };
		String[] words = { "Rec", "Stop", "Play" };
		for (int i = 0; i < controls.length; i++) {
			TextView control = activity.findViewById(controls[i]);
			assertEquals(words[i], control.getText().toString());
			assertTrue(control.isShown() && control.getWidth() > 0);
		}
	}
}
