/*
 * Checks that the game's music track follows pause, resume and shutdown calls, with reads of the
 * track's play state made right after each call. The track is created on another thread, so the
 * test first polls the static mMusicTrack field by reflection until it is playing.
 */
package com.cs;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import java.lang.reflect.Field;

import lornenia.PopupPairsFree.Launcher;
import lornenia.PopupPairsFree.PopupPairsFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSSoundTest
{
	// Waits for the sound thread to bring its track to the given play state.
	private static AudioTrack track(int playState) throws Exception
	{
		Field field = CSSound.class.getDeclaredField("mMusicTrack");
		field.setAccessible(true);
		// The loop polls up to 100 times, 50 ms apart, which gives the sound thread about five
		// seconds to create and start the track before the test fails.
		for (int i = 0; i < 100; i++)
		{
			AudioTrack track = (AudioTrack)field.get(null);
			if (track != null && track.getPlayState() == playState)
				return track;
			Thread.sleep(50);
		}
		throw new AssertionError("track never reached play state " + playState);
	}

	@Test
	public void soundPlaysPausesAndShutsDown() throws Exception
	{
		Launcher.start(PopupPairsFree.class);
		AudioTrack track = track(AudioTrack.PLAYSTATE_PLAYING);
		CSSound.Pause(true);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		CSSound.Pause(false);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		CSSound.Shutdown();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
	}
}
