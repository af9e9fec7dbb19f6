package com.talrolia.ezgc.utils;

/**
 * Recorder of the chat's voice messages. ChatActivity only declares one and records through its
 * own MediaRecorder, so it has no members.
 */
public class MyAudioRecorder {
}
