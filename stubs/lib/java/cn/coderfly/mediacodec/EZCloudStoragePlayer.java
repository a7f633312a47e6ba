// Stand-in for the cloud-storage clip player of the media SDK (cn.coderfly.mediacodec, whose native
// player no registry serves). It renders nothing and decodes nothing: it takes the clip's bytes as
// the app feeds them (an H.264 stream: each coded picture after a start code is one frame), plays
// the frames on its own clock at 25 a second and reports start, position and completion through
// the listener, as the player does.
package cn.coderfly.mediacodec;

import android.view.Surface;

public class EZCloudStoragePlayer {

    public interface Listener {
        void onPerpare();

        void onCheckoutInfo(int reqSerialNum, int byteTotal, float perTotal);

        void onStart();

        void onPlaying(float position);

        void onCached(float fraction);

        void onStop();

        void onComplete();

        void onError(int code, String msg);

        void onRenderNNInfo(String json);

        void onPCMParamCallback(int sampleRate, int channels, int pcmBit);

        void onPCMCallback(byte[] data, int len, float position);
    }

    static final long FRAME_MILLIS = 40;
    /** A clip whose feed has been quiet this long after its last frame has ended. */
    static final long END_MILLIS = 1000;

    private Listener listener;
    private final Object lock = new Object();
    private int framesFed;
    private int framesPlayed;
    private int bytesFed;
    /** The last three bytes fed, to find a start code split between two feeds. */
    private int tail = -1;
    private long lastFeed;
    private boolean paused;
    private boolean stopped;
    private int requests;
    private Thread clock;

    public EZCloudStoragePlayer(String accessKeyId, String accessKeySecret, String cachePath, boolean hardware) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
    }

    public void setSurface2(Surface surface) {
    }

    public void setFormatFlag(int flag) {
    }

    public void setPKey(String pk) {
    }

    /** The next len bytes of the clip. */
    public void readData(byte[] data, int len) {
        synchronized (lock) {
            for (int i = 0; i < len; i++) {
                int b = data[i] & 0xff;
                // After 00 00 01 comes the NAL header; types 1 and 5 are coded pictures.
                if ((tail & 0xffffff) == 0x000001 && ((b & 0x1f) == 1 || (b & 0x1f) == 5)) {
                    framesFed++;
                }
                tail = (tail << 8) | b;
            }
            bytesFed += len;
            lastFeed = System.currentTimeMillis();
            lock.notifyAll();
        }
    }

    /** Starts playing the clip as it is fed. */
    public void play(String endpoint, String bucket, String fileName) {
        requests++;
        if (listener != null) listener.onPerpare();
        synchronized (lock) {
            stopped = false;
            lastFeed = System.currentTimeMillis();
        }
        clock = new Thread(this::run, "ez-cloud-player");
        clock.setDaemon(true);
        clock.start();
    }

    private void run() {
        boolean started = false;
        boolean ended = false;
        while (true) {
            int played;
            int bytes;
            synchronized (lock) {
                while (!stopped && (paused || framesPlayed >= framesFed)) {
                    if (!paused && started && System.currentTimeMillis() - lastFeed > END_MILLIS) {
                        stopped = true;
                        ended = true;
                        break;
                    }
                    try {
                        lock.wait(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) break;
                played = ++framesPlayed;
                bytes = bytesFed;
            }
            float position = played * FRAME_MILLIS / 1000f;
            if (!started) {
                started = true;
                if (listener != null) listener.onStart();
            }
            if (listener != null) {
                listener.onPlaying(position);
                listener.onCheckoutInfo(requests, bytes, position);
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (listener != null && ended) listener.onComplete();
    }

    public void pause(boolean pause) {
        synchronized (lock) {
            paused = pause;
            lastFeed = System.currentTimeMillis();
            lock.notifyAll();
        }
    }

    public void stop() {
        synchronized (lock) {
            if (stopped) return;
            stopped = true;
            lock.notifyAll();
        }
        if (clock != null) clock.interrupt();
        if (listener != null) listener.onStop();
    }

    public void release() {
        stop();
        listener = null;
    }
}
