/*
 * Drives MainActivity under Robolectric and checks what it plays by counting the playbacks that
 * ShadowAssetSoundPool records for each sample path. The helpers build on each other: create runs
 * onCreate and sets the volume and preferences, and launch runs the rest of the lifecycle up to
 * visible so that the drums get real bounds. centre turns a drum's bounds into a point in
 * drumLayout, touch sends drumLayout a multi-pointer MotionEvent at such points, and tap is a down
 * followed by an up. The tests cover layout, the drum-to-sample mapping and volume, sliding and
 * multi-finger hits, pausing and resuming, and the Rec/Stop/Play toasts.
 */
package com.valsatra.zdrums2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Each drum with the number of its sample in session_drum_kit. */
	private static final int[][] DRUMS = { { R.id.ikick, 1 }, { R.id.isnare, 2 }, { R.id.itom1, 3 },
			{ R.id.itom2, 4 }, { R.id.itom3, 5 }, { R.id.itom4, 6 }, { R.id.ihat, 7 }, { R.id.ihatClosed, 8 },
			{ R.id.icrash, 9 }, { R.id.isplash, 10 }, { R.id.iride, 11 }, { R.id.irim_shot, 12 },
			{ R.id.isnare_roll, 13 } };
	/** A point in drumLayout that no drum covers. */
	private static final float[] OFF_KIT = { 200, 280 };
	/**
	 * ACTION_POINTER_DOWN is 5 and ACTION_POINTER_INDEX_SHIFT is 8, so this is 5 | 256 = 0x105:
	 * getActionMasked gives POINTER_DOWN and getActionIndex gives 1, the second pointer.
	 */
	private static final int SECOND_FINGER_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Creates MainActivity with the music stream at 6, and the "basePath" preference if given. */
	private void create(String basePath) {
		// Only onCreate runs here, so each test decides how far the lifecycle goes, for example
		// stopping before visible to touch an unlaid kit.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		if (basePath != null) {
			// commit writes synchronously, but onCreate has already run, so the value only reaches
			// code that reads prefs later in the lifecycle.
			activity.prefs.edit().putString("basePath", basePath).commit();
		}
		// tapPlays... expects each playback at 6 divided by the stream maximum; with a maximum of
		// 15 that would be 0.4.
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
	}

	private void launch() {
		create(null);
		// visible() attaches the window and lays it out; before it every drum has zero size and
		// centre gives meaningless points.
		controller.start().postCreate(null).resume().visible();
	}

	private float[] centre(int id) {
		View drum = activity.findViewById(id);
		// getLeft and getTop are relative to the parent, which launchShowsTheKit asserts is
		// drumLayout, so the point is in the coordinates touch dispatches in.
		return new float[] { drum.getLeft() + drum.getWidth() / 2f, drum.getTop() + drum.getHeight() / 2f };
	}

	/** Sends drumLayout an event with a pointer at each point, ids 0, 1, ... in order. */
	private void touch(int action, float[]... points) {
		// Every event carries all of its pointers, and the id equals the index, so finger 0 keeps
		// id 0 across events.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		activity.findViewById(R.id.drumLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void tap(int id) {
		touch(MotionEvent.ACTION_DOWN, centre(id));
		touch(MotionEvent.ACTION_UP, centre(id));
	}

	private List<Playback> playbacks(int sample) {
		// soundPool is read on each call because pause sets it to null and resume creates a new
		// pool.
		ShadowAssetSoundPool pool = Shadow.extract(activity.soundPool);
		// This must match the asset path under which ShadowAssetSoundPool loads the sample.
		return pool.getPathPlaybacks("session_drum_kit/" + sample + ".wav");
	}

	private int played(int sample) {
		return playbacks(sample).size();
	}

	private int playedInAll() {
		int count = 0;
		for (int[] drum : DRUMS) {
			count += played(drum[1]);
		}
		return count;
	}

	private void press(int id) {
		// performClick calls the click listener directly, with no touch events through drumLayout.
		activity.findViewById(id).performClick();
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
			// Each drum lies inside drumLayout, so a touch at its centre lands within the layout.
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

	@Test
	public void tapPlaysTheDrumsOwnSampleOnceAtStreamVolumeAndAnimatesIt() {
		launch();
		float volume = 6f / activity.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		for (int[] drum : DRUMS) {
			tap(drum[0]);
			List<Playback> playbacks = playbacks(drum[1]);
			assertEquals(1, playbacks.size());
			assertEquals(volume, playbacks.get(0).leftVolume, 1e-6);
			assertEquals(volume, playbacks.get(0).rightVolume, 1e-6);
		}
		assertEquals(DRUMS.length, playedInAll());
		assertTrue(activity.findViewById(R.id.itom1).getAnimation() instanceof ScaleAnimation);
		assertEquals(80, activity.findViewById(R.id.itom1).getAnimation().getDuration());
		assertTrue(activity.findViewById(R.id.isnare_roll).getAnimation() instanceof AlphaAnimation);
		assertEquals(100, activity.findViewById(R.id.isnare_roll).getAnimation().getDuration());
		// Kick and closed hat are tapped but must get no animation at all.
		assertNull(activity.findViewById(R.id.ikick).getAnimation());
		assertNull(activity.findViewById(R.id.ihatClosed).getAnimation());
	}

	@Test
	public void slidingFingerPlaysEachDrumItEnters() {
		launch();
		float[] snare = centre(R.id.isnare);
		float[] tom = centre(R.id.itom1);
		touch(MotionEvent.ACTION_DOWN, snare);
		// A 10-pixel move that stays inside the snare must not play it again, so the count stays
		// at 1.
		touch(MotionEvent.ACTION_MOVE, new float[] { snare[0] + 10, snare[1] + 10 });
		assertEquals(1, played(2));
		touch(MotionEvent.ACTION_MOVE, tom);
		assertEquals(1, played(3));
		touch(MotionEvent.ACTION_MOVE, OFF_KIT);
		// Leaving for OFF_KIT and coming back counts as entering the drum again and plays it a
		// second time.
		touch(MotionEvent.ACTION_MOVE, tom);
		assertEquals(2, played(3));
		touch(MotionEvent.ACTION_UP, tom);
		touch(MotionEvent.ACTION_DOWN, tom);
		assertEquals(3, played(3));
		// 1 snare plus 3 tom1 plays.
		assertEquals(4, playedInAll());
	}

	@Test
	public void eachFingerPlaysTheDrumItReaches() {
		launch();
		float[] hat = centre(R.id.ihat);
		touch(MotionEvent.ACTION_DOWN, centre(R.id.isnare));
		// The first finger stays on the snare, so only the new finger's hat is played.
		touch(SECOND_FINGER_DOWN, centre(R.id.isnare), hat);
		assertEquals(1, played(7));
		// The resting finger's drum comes after the rim shot in the hit test order.
		touch(MotionEvent.ACTION_MOVE, centre(R.id.irim_shot), hat);
		assertEquals(1, played(12));
		// Snare, hat and rim shot: 3 in all.
		assertEquals(3, playedInAll());
	}

	@Test
	public void touchOffTheKitOrBeforeLayoutPlaysNothing() {
		create(null);
		controller.start().postCreate(null).resume();
		// Without visible() no drum has size, so this touch hits nothing.
		touch(MotionEvent.ACTION_DOWN, new float[] { 40, 40 });
		assertEquals(0, playedInAll());
		controller.visible();
		tap(R.id.icrash);
		touch(MotionEvent.ACTION_DOWN, OFF_KIT);
		touch(SECOND_FINGER_DOWN, OFF_KIT, new float[] { 76, 40 });
		assertEquals(1, playedInAll());
		assertEquals(1, played(9));
	}

	@Test
	public void missingKitLeavesEveryDrumAtMinusOne() {
		create("no_such_kit");
		controller.start().postCreate(null).resume().visible();
		for (int[] drum : DRUMS) {
			// getTag must be an Integer -1, since assertEquals compares it with the boxed int by
			// equals.
			assertEquals(-1, activity.findViewById(drum[0]).getTag());
		}
		// There is no assertion: the test passes if tapping with no loaded samples throws nothing.
		tap(R.id.isnare);
	}

	@Test
	public void pauseReleasesThePoolAndResumeLoadsTheKitAgain() {
		launch();
		controller.pause();
		assertNull(activity.soundPool);
		controller.resume();
		tap(R.id.isnare);
		assertEquals(1, played(2));
	}

	@Test
	public void recThenStopRecordsAndStops() {
		launch();
		press(R.id.rec);
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		press(R.id.rec);
		press(R.id.stop);
		assertEquals("Recording Stopped...", ShadowToast.getTextOfLatestToast());
		press(R.id.play);
		press(R.id.rec);
		// Only "Recording..." and "Recording Stopped..." were shown; the second Rec, Play and the
		// Rec after Stop add no toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void stopOrPlayInIdleChangesNothing() {
		launch();
		press(R.id.stop);
		press(R.id.play);
		// Stop and Play in idle show nothing, and Rec still starts recording afterwards.
		assertEquals(0, ShadowToast.shownToastCount());
		press(R.id.rec);
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
	}
}
