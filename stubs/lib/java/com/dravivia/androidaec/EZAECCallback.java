// Stand-in for the echo-cancelling audio engine's level callback (com.dravivia.androidaec, which no
// registry serves): the engine hands it the sound level of each block of mic audio it delivers.
package com.dravivia.androidaec;

public interface EZAECCallback {

    /** The sound level of the last block of mic audio, in dB (see EZAECSpeaker.caculateBmDb). */
    void soundPowerDBCallback(double db);
}
