package com.torbedor.iReader.read.task;

/**
 * The server's settings for the new user's coin dialog on leaving the reader (readQuitInfo).
 */
public class ReadQuitInfo {
}
