// Stand-in for the MP3 recorder library (com.czt.mp3recorder, not served): it records from the
// device microphone and encodes MP3 with native code, neither of which this host has, so start()
// reports that recording is unavailable.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    /** The largest volume the recorder reports (the 16-bit amplitude scale it measures on). */
    private static final int MAX_VOLUME = 2000;

    private final File recordFile;
    private DataEncodeListener dataEncodeListener;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void setDataEncodeListener(DataEncodeListener listener) {
        this.dataEncodeListener = listener;
    }

    public void start() throws IOException {
        throw new IOException("no microphone to record " + recordFile);
    }

    public void stop() {
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }
}
