/*
 * Part of the local server that stands in for the remote services (see LocalServer): the media it
 * serves in place of the providers' image and streaming hosts. Placeholder pictures are solid-colour
 * PNGs made here with java.util.zip; streams are small HLS playlists whose segments hold MPEG-TS
 * null packets.
 */
package org.garrivel.android.tvlab.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    /** A PNG of the given size filled with one RGB colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) z.write(row);
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A colour told apart by the name: hue from its hash, fixed saturation and brightness. */
    static int colourOf(String name) {
        float hue = (name.hashCode() & 0xFFFF) / 65536f;
        return java.awt.Color.HSBtoRGB(hue, 0.55f, 0.75f) & 0xFFFFFF;
    }

    /**
     * The master playlist of a stream with audio renditions, one per language.
     */
    static String masterPlaylist(String[] languages) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (int i = 0; i < languages.length; i++) {
            String lang = languages[i];
            b.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(lang)
                    .append("\",NAME=\"").append(new Locale(lang).getDisplayLanguage(Locale.ENGLISH))
                    .append("\",DEFAULT=").append(i == 0 ? "YES" : "NO")
                    .append(",AUTOSELECT=YES,URI=\"audio_").append(lang).append(".m3u8\"\n");
        }
        b.append("#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"audio\"\n");
        b.append("video.m3u8\n");
        return b.toString();
    }

    /**
     * A media playlist. A duration of 0 makes a live one: a sliding window of segments following
     * the clock, with no end. Otherwise the playlist covers the duration and ends.
     */
    static String mediaPlaylist(String segmentPrefix, long durationSeconds, int segmentSeconds, long nowMillis) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        b.append("#EXT-X-TARGETDURATION:").append(segmentSeconds).append('\n');
        if (durationSeconds <= 0) {
            final int window = 5;
            long first = nowMillis / 1000 / segmentSeconds - window;
            b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long n = first; n < first + window; n++)
                b.append("#EXTINF:").append(segmentSeconds).append(".0,\n")
                        .append(segmentPrefix).append(n).append(".ts\n");
        } else {
            b.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
            long n = 0;
            for (long left = durationSeconds; left > 0; left -= segmentSeconds, n++)
                b.append("#EXTINF:").append(Math.min(left, segmentSeconds)).append(".0,\n")
                        .append(segmentPrefix).append(n).append(".ts\n");
            b.append("#EXT-X-ENDLIST\n");
        }
        return b.toString();
    }

    /** A segment of MPEG-TS null packets (PID 0x1FFF). */
    static byte[] segment() {
        byte[] ts = new byte[188 * 8];
        for (int p = 0; p < 8; p++) {
            int o = p * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = 0x10;
            for (int k = 4; k < 188; k++) ts[o + k] = (byte) 0xFF;
        }
        return ts;
    }
}
