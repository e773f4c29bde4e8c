/*
 * Reports whether a wired headset is plugged in, using the system audio service.
 */
package com.utilities.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

	public static boolean isHeadsetConnected(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.isWiredHeadsetOn();
	}
}
