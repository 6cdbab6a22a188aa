/*
 * Adds a STOPPED code, 5, to the states that PlayerState defines.
 */
package com.torbedor.iReader.voice.media;

public class VoicePlayerState extends PlayerState
{
    public static final int STOPPED   = 5;
}
