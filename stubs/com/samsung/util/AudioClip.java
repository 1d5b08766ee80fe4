package com.samsung.util;

/**
 * Stand-in for the Samsung phone's own sound API, which no registry serves: it lets SudokuMidlet
 * run in the emulator. It plays nothing, since the game ships no sound files.
 */
public class AudioClip {

    public AudioClip(int type, String file) {
    }

    public void play(int loop, int volume) {
    }

    public void stop() {
    }
}
