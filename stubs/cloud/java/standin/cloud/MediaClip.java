// Stand-in cloud (test side, never in the app): what a stand-in device streams, cut into media
// datagrams as a device sends them: a 12-byte RTP header, and the payload with its leading whole
// 16-byte blocks encrypted (AES, ECB) under the session key pk. H.264 goes as payload type 96
// (parameter sets in one aggregation packet, large NAL units in fragmentation units), pictures as
// 105 (JPEG cut into packets), audio as 101 (G.711 mu-law, 20 ms a packet). The marker bit ends a
// frame.
package standin.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MediaClip {
    public static final int MTU = 1200;
    public static final int H264 = 96, G711 = 101, PICTURE = 105;

    private final String pk;
    private int seq;

    public MediaClip(String pk) {
        this.pk = pk;
    }

    /** One datagram: header and encrypted payload. */
    public byte[] packet(int type, boolean marker, long timestamp, byte[] payload) {
        byte[] out = new byte[12 + payload.length];
        out[0] = (byte) 0x80;
        out[1] = (byte) ((marker ? 0x80 : 0) | type);
        out[2] = (byte) (seq >> 8);
        out[3] = (byte) seq;
        seq = (seq + 1) & 0xFFFF;
        for (int i = 0; i < 4; i++) out[4 + i] = (byte) (timestamp >> (24 - 8 * i));
        byte[] body = payload.clone();
        int blocks = body.length / 16 * 16;
        if (blocks > 0) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                byte[] key = Arrays.copyOf(pk.getBytes(StandardCharsets.UTF_8), 16);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                cipher.doFinal(body, 0, blocks, body, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }

    /** One H.264 access unit (its NAL units, without start codes) as datagrams. */
    public List<byte[]> accessUnit(List<byte[]> nals, long timestamp) {
        List<byte[]> payloads = new ArrayList<>();
        ByteArrayOutputStream sets = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            int type = nal[0] & 0x1F;
            if (type == 7 || type == 8) {
                sets.write(nal.length >> 8);
                sets.write(nal.length);
                sets.write(nal, 0, nal.length);
            } else if (nal.length <= MTU) {
                payloads.add(nal);
            } else {
                for (int at = 1; at < nal.length; at += MTU) {
                    int end = Math.min(nal.length, at + MTU);
                    byte[] fu = new byte[2 + end - at];
                    fu[0] = (byte) ((nal[0] & 0xE0) | 28);
                    fu[1] = (byte) ((at == 1 ? 0x80 : 0) | (end == nal.length ? 0x40 : 0) | (nal[0] & 0x1F));
                    System.arraycopy(nal, at, fu, 2, end - at);
                    payloads.add(fu);
                }
            }
        }
        if (sets.size() > 0) {
            byte[] stap = new byte[1 + sets.size()];
            stap[0] = 24;
            System.arraycopy(sets.toByteArray(), 0, stap, 1, sets.size());
            payloads.add(0, stap);
        }
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < payloads.size(); i++) {
            out.add(packet(H264, i == payloads.size() - 1, timestamp, payloads.get(i)));
        }
        return out;
    }

    /** A JPEG picture as datagrams. */
    public List<byte[]> picture(byte[] jpeg, long timestamp) {
        List<byte[]> out = new ArrayList<>();
        for (int at = 0; at < jpeg.length; at += MTU) {
            int end = Math.min(jpeg.length, at + MTU);
            out.add(packet(PICTURE, end == jpeg.length, timestamp, Arrays.copyOfRange(jpeg, at, end)));
        }
        return out;
    }

    // ---- the clip

    /** A 640x360 baseline SPS, the PPS that goes with it, then an IDR and two P frames. */
    public static List<List<byte[]>> h264Frames() {
        List<List<byte[]>> frames = new ArrayList<>();
        frames.add(Arrays.asList(sps(640, 360), new byte[]{0x68, (byte) 0xCE, 0x3C, (byte) 0x80}, filler(0x65, 3000)));
        frames.add(Arrays.asList(filler(0x41, 400)));
        frames.add(Arrays.asList(filler(0x41, 400)));
        return frames;
    }

    /** A NAL unit of the type byte and made-up slice data (no zero bytes, so no start code in it). */
    static byte[] filler(int header, int length) {
        byte[] nal = new byte[length];
        nal[0] = (byte) header;
        for (int i = 1; i < length; i++) nal[i] = (byte) (1 + (i * 7) % 250);
        return nal;
    }

    /** An SPS (profile 66, level 3.0, frame MBs only) for the size, cropped to it. */
    static byte[] sps(int width, int height) {
        Bits b = new Bits();
        b.u(8, 0x67).u(8, 66).u(8, 0xC0).u(8, 30);
        b.ue(0).ue(0).ue(2).ue(1).u(1, 0);
        int mbW = (width + 15) / 16, mbH = (height + 15) / 16;
        b.ue(mbW - 1).ue(mbH - 1).u(1, 1).u(1, 1);
        int cropRight = (mbW * 16 - width) / 2, cropBottom = (mbH * 16 - height) / 2;
        boolean crop = cropRight > 0 || cropBottom > 0;
        b.u(1, crop ? 1 : 0);
        if (crop) b.ue(0).ue(cropRight).ue(0).ue(cropBottom);
        b.u(1, 0).u(1, 1);
        return b.bytes();
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = n = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int v = value + 1, len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            return u(len, v);
        }

        byte[] bytes() {
            while (n != 0) u(1, 0);
            return out.toByteArray();
        }
    }

    /** Three JPEG pictures, each a different colour with its number. */
    public static List<byte[]> jpegFrames() {
        List<byte[]> frames = new ArrayList<>();
        Color[] colours = {new Color(0x1565C0), new Color(0x2E7D32), new Color(0xE65100)};
        for (int i = 0; i < colours.length; i++) {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colours[i]);
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.WHITE);
            g.fillRect(20 + 90 * i, 60, 60, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            frames.add(out.toByteArray());
        }
        return frames;
    }

    /** 20 ms of a 440 Hz tone at 8 kHz, mu-law. */
    public static byte[] tone(int packetIndex) {
        byte[] out = new byte[160];
        for (int i = 0; i < 160; i++) {
            double t = (packetIndex * 160 + i) / 8000.0;
            out[i] = ulaw((int) (8000 * Math.sin(2 * Math.PI * 440 * t)));
        }
        return out;
    }

    static byte ulaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int s = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (s >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
