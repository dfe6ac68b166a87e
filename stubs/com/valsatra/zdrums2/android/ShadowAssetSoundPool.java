/*
 * Stand-in for the device's sound pool, for runs under Robolectric only; it is not part of the app.
 * Robolectric's ShadowSoundPool has no load(AssetFileDescriptor, int), so every sample would get
 * id 0. This shadow reads the sample's bytes through the descriptor, finds the asset that holds
 * them and loads it under that asset's path: each sample gets its own id, and ShadowSoundPool's
 * wasPathPlayed and getPathPlaybacks trace a playback back to its asset.
 */
package com.valsatra.zdrums2.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
	/** Returns 0, as SoundPool does, when no asset holds the descriptor's bytes. */
	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		try {
			// A null descriptor throws NullPointerException here, whereas SoundPool returns 0 for
			// null.
			ByteBuffer sample = ByteBuffer.allocate((int) afd.getLength());
			FileInputStream in = new FileInputStream(afd.getFileDescriptor());
			while (sample.hasRemaining()
					&& in.getChannel().read(sample, afd.getStartOffset() + sample.position()) > 0) {
			}
			AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
			// Robolectric lists every asset file, with its folders, under the root.
			for (String path : assets.list("")) {
				try (InputStream asset = assets.open(path)) {
					if (Arrays.equals(asset.readAllBytes(), sample.array())) {
						return load(path, priority);
					}
				}
			}
			return 0;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
