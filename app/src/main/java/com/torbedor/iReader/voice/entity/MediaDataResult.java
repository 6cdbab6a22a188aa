package com.torbedor.iReader.voice.entity;

/**
 * What loading an album's media data came to. The download file managers hold one; nothing in
 * them reads it yet.
 */
public class MediaDataResult {
}
