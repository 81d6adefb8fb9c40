package com.telvono.app02;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * Stand-in for the device's audio output, which Robolectric does not have: it gives
 * AudioManager.getProperty the output sample rate and frames per buffer that a device reports.
 * robolectric.properties names it, so every test shares it.
 */
@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
public class ShadowAudioOutput extends ShadowAudioSystem
{
    public static final int SAMPLE_RATE = 48000;
    public static final int FRAMES_PER_BUFFER = 192;

    @Implementation protected static int getPrimaryOutputSamplingRate()
    {
        return SAMPLE_RATE;
    }

    @Implementation protected static int getPrimaryOutputFrameCount()
    {
        return FRAMES_PER_BUFFER;
    }
}
