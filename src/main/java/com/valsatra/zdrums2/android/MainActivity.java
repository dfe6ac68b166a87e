/*
 * Turns a layout of thirteen drum images into a multi-touch drum pad. onResume loads one asset
 * sample per drum into a fresh SoundPool and stores each returned sound id in that image's tag,
 * and onPause releases the pool again. onTouch builds the hit rectangles once the layout is ready,
 * then hit-tests every pointer and plays a drum when a pointer newly enters it. Two maps keyed by
 * pointer id carry that state across events. Record, stop and play buttons step a session state
 * machine that only logs and shows toasts.
 */
package com.valsatra.zdrums2.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Sizes drumRects, playSounds and the pool's stream count, and must equal the length of
	 * allDrums, because drumRects and playSounds are indexed by allDrums positions.
	 */
	private static final int DRUMS_COUNT = 13;
	private static final String TAG = "MainActivity";
	SoundPool soundPool;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	float leftVolume, rightVolume, curVolume, maxVolume;
	/**
	 * True while the pointer with that id is down. After every handled event it holds only the
	 * pointers present in that event.
	 */
	HashMap<Integer, Boolean> isPointerStillDown = new HashMap<Integer, Boolean>();
	/**
	 * Index into allDrums of the drum a pointer is currently inside. A pointer with no entry
	 * triggers a sound on entering any drum.
	 */
	HashMap<Integer, Integer> pointerInDrum = new HashMap<Integer, Integer>();
	private View[] allDrums;

	Animation scaleAnimation, alphaAnimation;

	/**
	 * Bounds are taken from getLeft/getTop/getRight/getBottom, so they are relative to each drum's
	 * parent, in allDrums order.
	 */
	private Rect[] drumRects;
	private boolean isDrumsInitialized = false;
	private ViewGroup drumLayout;
	// Sound Parameter
	int priority = 1, no_loop = 0;
	float normal_playback_rate = 1f;
	ImageView itom1;
	ImageView itom2;
	ImageView itom3;
	ImageView itom4;
	ImageView ikick;
	ImageView iride;
	ImageView isplash;
	ImageView isnare;
	ImageView ihat;
	ImageView ihatClosed;
	ImageView icrash;
	ImageView irimShot;
	ImageView isnareRoll;

	/**
	 * Changed only by onClick.
	 */
	private static enum SessionState {
		IDLE,
		RECORDING,
		STOPPED,
		PLAYBACK
	}
	private SessionState sessionState;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sessionState = SessionState.IDLE;
		priority = 1;
		no_loop = 0;
		normal_playback_rate = 1;
		
		prefs = this.getSharedPreferences("prefs", MODE_PRIVATE);
		editor = prefs.edit();

		scaleAnimation = createScaleAnimation();
		alphaAnimation = createAlphaAnimation();

		drumLayout = findViewById(R.id.drumLayout);
		drumLayout.setOnTouchListener(this);
		findViewById(R.id.rec).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.play).setOnClickListener(this);

		itom1 = findViewById(R.id.itom1);
		itom2 = findViewById(R.id.itom2);
		itom3 = findViewById(R.id.itom3);
		itom4 = findViewById(R.id.itom4);
		ikick = findViewById(R.id.ikick);
		iride = findViewById(R.id.iride);
		isplash = findViewById(R.id.isplash);
		isnare = findViewById(R.id.isnare);
		ihat = findViewById(R.id.ihat);
		ihatClosed = findViewById(R.id.ihatClosed);
		icrash = findViewById(R.id.icrash);
		irimShot = findViewById(R.id.irim_shot);
		isnareRoll = findViewById(R.id.isnare_roll);
		
		// Order is significant: index i is shared with drumRects and playSounds, and where
		// rectangles overlap the hit test stops at the earliest entry.
		allDrums = new View[] { irimShot, isnareRoll, icrash, ihatClosed, ihat, isnare,
				isplash, iride, itom3, itom4, itom2, itom1, ikick };
	}

	@Override
	protected void onResume() {
		// A new pool is built on every resume because onPause releases the old one. It allows up
		// to 13 simultaneous streams.
		soundPool = new SoundPool(DRUMS_COUNT, AudioManager.STREAM_MUSIC, 100);
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: stream volume 9 of a maximum 15 gives 0.6 on both channels. It is read only
		// here, so later system volume changes apply from the next resume.
		leftVolume = curVolume / maxVolume;
		rightVolume = curVolume / maxVolume;

		// The kit folder comes from the "basePath" preference and defaults to "session_drum_kit".
		// Samples are numbered files inside it.
		String basePath = prefs.getString("basePath", "session_drum_kit") + "/";
		// The tag holds the sound id that animateNPlay casts back to Integer, or -1 when the asset
		// could not be opened.
		itom1.setTag(addItemToPool(basePath + "3.wav"));
		itom2.setTag(addItemToPool(basePath + "4.wav"));
		itom3.setTag(addItemToPool(basePath + "5.wav"));
		itom4.setTag(addItemToPool(basePath + "6.wav"));
		ikick.setTag(addItemToPool(basePath + "1.wav"));
		iride.setTag(addItemToPool(basePath + "11.wav"));
		isplash.setTag(addItemToPool(basePath + "10.wav"));
		isnare.setTag(addItemToPool(basePath + "2.wav"));
		ihat.setTag(addItemToPool(basePath + "7.wav"));
		ihatClosed.setTag(addItemToPool(basePath + "8.wav"));
		icrash.setTag(addItemToPool(basePath + "9.wav"));
		irimShot.setTag(addItemToPool(basePath + "12.wav"));
		isnareRoll.setTag(addItemToPool(basePath + "13.wav"));
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		// The pool is recreated in onResume.
		soundPool.release();
		soundPool = null;
		super.onPause();
	}
	/**
	 * Must run after layout, since before it every bound is zero. It is reached only through
	 * isDrumInitialized.
	 */
	private void initDrumRects() {
		drumRects = new Rect[DRUMS_COUNT];
		for (int i = 0; i < allDrums.length; i++) {
			int top = allDrums[i].getTop();
			int left = allDrums[i].getLeft();
			int bottom = allDrums[i].getBottom();
			int right = allDrums[i].getRight();
			drumRects[i] = new Rect(left, top, right, bottom);
		}
	}

	/**
	 * filePath is relative to the assets root. Returns the SoundPool id, or -1 after printing the
	 * stack trace when opening fails.
	 */
	private int addItemToPool(String filePath) {
		int soundId = -1;
		try {
			
			AssetFileDescriptor afd = getAssets().openFd(filePath);
			soundId = soundPool.load(afd, 1);
			afd.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return soundId;
	}

	private Animation createScaleAnimation() {
		// Grows the view from 100% to 110% about its centre over 80 ms. Fill-after is not set, so
		// the view snaps back to normal size when it ends.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setFillEnabled(true);
		scaleAnim.setFillBefore(true);
		scaleAnim.setDuration(80);
		return scaleAnim;
	}
	
	private Animation createAlphaAnimation() {
		// Fades from fully transparent to opaque over 100 ms. animateNPlay uses it for rim shot
		// and snare roll.
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setFillEnabled(true);
		alphaAnim.setFillBefore(true);
		alphaAnim.setDuration(100);
		return alphaAnim;
	}

	private void playSound(int soundId) {
		soundPool.play(soundId, leftVolume, rightVolume, priority, no_loop,
				normal_playback_rate);

	}

	/**
	 * A first-drum width above zero is taken as proof that layout has happened. The rectangles are
	 * built once and never rebuilt afterwards.
	 */
	private boolean isDrumInitialized() {
		if (!isDrumsInitialized && allDrums[0].getWidth() > 0) {
			initDrumRects();
			isDrumsInitialized = true;
		}
		return isDrumsInitialized;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (isDrumInitialized()) {
			int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId = motionEvent.getPointerId(pointerIndex);
			int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
			int pointCnt = motionEvent.getPointerCount();

			// Holds one flag per drum, so a drum hit by two pointers in the same event plays once.
			boolean playSounds[] = new boolean[DRUMS_COUNT];
			List<Integer> allPointerIds = new ArrayList<Integer>();
			for (int i = 0; i < pointCnt; i++) {
				int curPointerId = motionEvent.getPointerId(i);
				allPointerIds.add(curPointerId);
				int x = Math.round(motionEvent.getX(i));
				int y = Math.round(motionEvent.getY(i));

				// Only pointers that are new, were lifted, or take part in a move are hit-tested.
				// Any other action never re-triggers a held pointer.
				if (isPointerStillDown.get(curPointerId) == null
						|| (isPointerStillDown.get(curPointerId) == false)
						|| action == MotionEvent.ACTION_MOVE) {
					boolean ptrNotInAnyDrum = true;
					for (int j = 0; j < drumRects.length; j++) {
						boolean isIn = isPointsWithin(new Point(x, y),
								drumRects[j]);
						ptrNotInAnyDrum = ptrNotInAnyDrum && !isIn;
						// Sliding a pointer from drum 3 into drum 5 plays drum 5. Staying inside
						// drum 5 plays nothing further.
						if (isIn
								&& (pointerInDrum.get(curPointerId) == null || j != (pointerInDrum
										.get(curPointerId)))) {
							playSounds[j] = true;
							pointerInDrum.put(curPointerId, j);
							isPointerStillDown.put(curPointerId, true);
						}
						if (isIn) {
							break;
						}
					}
					// Leaving every drum clears the entry, so re-entering the same drum plays it
					// again.
					if (ptrNotInAnyDrum) {
						pointerInDrum.remove(curPointerId);
					}
				}
			}

			// Only the pointer that caused this action has its down-state updated here.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				isPointerStillDown.put(pointerId, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				isPointerStillDown.put(pointerId, false);
				// Clearing the drum makes the next tap on the same drum play again.
				pointerInDrum.remove(pointerId);
				break;
			default:
				isPointerStillDown.put(pointerId, true);
			}
			// The maps are rebuilt with only the ids in this event, which drops pointers that have
			// gone. An id reported as lifted is still in its own event, so its false entry lasts
			// until the next one.
			HashMap<Integer, Boolean> isPointerStillDownNew = new HashMap<Integer, Boolean>();
			HashMap<Integer, Integer> pointerInDrumNew = new HashMap<Integer, Integer>();
			for (Integer pid : allPointerIds) {
				isPointerStillDownNew.put(pid, isPointerStillDown.get(pid));
				pointerInDrumNew.put(pid, pointerInDrum.get(pid));
			}
			isPointerStillDown = isPointerStillDownNew;
			pointerInDrum = pointerInDrumNew;

			// Animation and sound run only after the bookkeeping, in allDrums order.
			for (int i = 0; i < playSounds.length; i++) {
				if (playSounds[i]) {
					animateNPlay(allDrums[i]);
				}
			}

			return true;
		} else {
			// Touches that arrive before layout are consumed without sound.
			return true;
		}
	}

	private void animateNPlay(View drum) {
		// Hidden drums still play, just without animation. ikick and ihatClosed have no case here,
		// so they never animate.
		if (drum.getVisibility() == View.VISIBLE) {
			switch (drum.getId()) {
			case R.id.itom1:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.itom2:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.itom4:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.itom3:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.iride:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.isplash:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.isnare:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.ihat:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.icrash:
				drum.startAnimation(scaleAnimation);
				break;
			case R.id.isnare_roll:
				drum.startAnimation(alphaAnimation);
				break;
			case R.id.irim_shot:
				drum.startAnimation(alphaAnimation);
				break;
			}
		}
		playSound((Integer) drum.getTag());
	}

	@Override
	public void onClick(View v) {
		// rec acts only from IDLE. stop moves RECORDING to STOPPED or PLAYBACK to IDLE. play from
		// STOPPED only logs and leaves the state unchanged, so PLAYBACK is never entered here.
		switch (v.getId()) {
		case R.id.rec:
			if (sessionState == SessionState.IDLE) {
				Log.d("XXX", "State 1");
				sessionState = SessionState.RECORDING;
				Toast.makeText(this, "Recording...", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.stop:
			if (sessionState == SessionState.RECORDING) {
				Log.d("XXX", "State 2");
				sessionState = SessionState.STOPPED;
				Toast.makeText(this, "Recording Stopped...", Toast.LENGTH_LONG).show();
			} else if (sessionState == SessionState.PLAYBACK) {
				Log.d("XXX", "State 4");
				sessionState = SessionState.IDLE;
				Toast.makeText(this, "Playback Stopped...", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.play:
			if (sessionState == SessionState.STOPPED) {
				Log.d("XXX", "State 3");
			}
			break;
		}
	}

	private boolean isPointsWithin(Point point, Rect drumRect) {
		// All four edges are inclusive, so a point on a shared border goes to whichever drum comes
		// first in allDrums.
		if (point.x >= drumRect.left && point.x <= drumRect.right
				&& point.y >= drumRect.top && point.y <= drumRect.bottom) {
			return true;
		}
		return false;
	}
}
