package com.cs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class CSSound implements Runnable
{
	//audio
	/*
	Mono 16 bit stream at 22050Hz, filled from native code
	one buffer (1/8 second) at a time.
	*/
	public static final int BUFFER_SHIFT = 3;
	public static final int WAVE_BITS_PER_SAMPLE  = 16;
	public static final int WAVE_SAMPLES_PER_SEC  = 22050;
	public static final int WAVE_NCHANNELS  = 1;
	public static final int WAVE_BLOCK_ALIGN = WAVE_NCHANNELS * (WAVE_BITS_PER_SAMPLE / 8);
	public static final int MS_PER_BUFFER = (1000 >> BUFFER_SHIFT);
	/**
	 * 22050 >> 3 = 2756 samples, about 1/8 second; MS_PER_BUFFER is 1000 >> 3 = 125.
	 */
	public static final int SAMPLES_PER_BUFFER = (WAVE_SAMPLES_PER_SEC >> BUFFER_SHIFT); // 1/8 second per buffer
	/**
	 * 2 bytes per sample times 2756 samples = 5512 bytes.
	 */
	public static final int MIXING_BUFFER_SIZE  =  (WAVE_BLOCK_ALIGN * SAMPLES_PER_BUFFER);
	// Streaming track
	private static AudioTrack mMusicTrack;


    private static boolean wasPaused = false;
    /**
     * Set and read across the UI and audio threads, so they are volatile.
     */
    private static volatile boolean isRunning = false;
    private static volatile boolean isPaused = false;
    private static volatile boolean killAudio = false;

    private static CSSound soundSystem = null;

    private CSSound()
	{};

    public static void Pause(boolean pause)
	{
		CSBaseActivity.LogInfo("CSSound.Pause("+pause+")");
		// Acts only on a change, so the track is never paused or played twice in a row.
		if (isPaused != pause)
		{
			isPaused = pause;
			
			if(mMusicTrack != null)
			{
				if(isPaused)
					mMusicTrack.pause();
				else
					mMusicTrack.play();
			}
		}
	} 

	public static void Init()
	{
		CSBaseActivity.LogInfo("CSSound.Init");
		//Ensure we don't create more than 1 thread
		if(soundSystem==null)
		{
			//Reset
			killAudio = false;
			isRunning = false;
			// Starts paused, as the activity does; StateSet() resumes it.
			isPaused = true;
			
			soundSystem = new CSSound();
			Thread audioThread = new Thread(soundSystem);
			audioThread.start();
		}
	}

	public static void Shutdown()
	{
		CSBaseActivity.LogInfo("CSSound.Shutdown");
		killAudio = true;
		// Blocks the caller, polling every 50 ms, until run() clears isRunning after stopping the
		// track.
		if (isRunning)
		{
			// Wait for thread termination
			while (isRunning)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e) {}
			}
		}
		soundSystem = null;
		CSBaseActivity.LogInfo("CSSound.Shutdown - finished");
	}

	@Override
	public void run()
	{
		isRunning = true;
		int mixbuf_size = AudioTrack.getMinBufferSize(WAVE_SAMPLES_PER_SEC,  (WAVE_NCHANNELS == 2 ?  AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO),  AudioFormat.ENCODING_PCM_16BIT);

		//Use the mixing buffer size unless the device needs a larger one

		int size = MIXING_BUFFER_SIZE;
		// Takes the larger of one mixing buffer and the device minimum, so AudioTrack accepts the
		// size.
		if (size < mixbuf_size)
			size = mixbuf_size;
		
		// size is in bytes and samples are 16 bit, so the buffer holds size/2 shorts.
		short[] streamBuffer = new short[size/2];
		mMusicTrack = new AudioTrack(AudioManager.STREAM_MUSIC, WAVE_SAMPLES_PER_SEC,	(WAVE_NCHANNELS==2?AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO),
									AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);

		//Force the audio to start
		mMusicTrack.play();
		
		while (killAudio == false)
		{
			//If we're not paused, fill the buffer from native code and play it
			if (isPaused == false)	
			{
				JNIAudioFillStreamBuffer(streamBuffer, size/2);
				// In stream mode write blocks until the data is queued, and that sets the pace of
				// the loop.
				mMusicTrack.write(streamBuffer, 0, size/2);
				wasPaused = false;
			}
			else
			{
				if(wasPaused == false)
				{
					//Clear the buffer out on the first paused pass
					for (int i = 0; i < size/2; i++)
						streamBuffer[i] = 0;
					wasPaused = true;
				}

				//Paused, sleep
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e) {}
			}
		}// while we're running

		// clean-up after ourselves
		mMusicTrack.flush();
		// Track is flushed and stopped before isRunning is cleared, so Shutdown returns only once
		// playback has ended.
		mMusicTrack.stop();
		mMusicTrack.release();
		mMusicTrack = null;
		isRunning = false;

		CSBaseActivity.LogInfo("CSSound.run thread terminated");
	} // run

	//Native code function
	private static native void JNIAudioFillStreamBuffer(short[] buffer, int len);
}
