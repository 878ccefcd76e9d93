/*
 * Callback interface: a float angle for the voice image, and a stop for talk audio.
 */
package com.ixrimex.app.base;

public interface ITalkListener
{
	public void updateVoiceImg(float angle);
	public void stopTalkAudio();
}
