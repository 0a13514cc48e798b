// Stand-in for FMOD's audio device: it only keeps whether it is running.
package org.fmod;

public class FMODAudioDevice {

    private boolean running;

    /**
     * Opens no audio output, unlike FMOD's device.
     */
    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void close() {
        running = false;
    }
}
