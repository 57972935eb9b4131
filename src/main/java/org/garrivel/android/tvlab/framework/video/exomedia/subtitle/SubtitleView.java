/*
 * Loads a captions file on a worker thread, parses every timing line into a cue with start, end
 * and text, and hands the list back to the main thread, where showCaptionsAt picks the cues
 * covering a given video position and sets them as the view's text. The caller drives the timing
 * by calling showCaptionsAt with the player's position; until the file is loaded the cue list is
 * empty and nothing shows. mCues and mCaptionsUri are written only on the main thread, and the URI
 * check drops a load that a newer setCaptions has replaced.
 */
package org.garrivel.android.tvlab.framework.video.exomedia.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Captions over the video: loads a WebVTT or SubRip file and shows the cue of the position it is
 * told (see {@link #showCaptionsAt(long)}).
 */
public class SubtitleView extends AppCompatTextView {

    /**
     * Matches both WebVTT and SubRip timings: optional hours, 1-2 digit minutes, 2 digit seconds
     * and 3 digit milliseconds after a dot or comma; groups 1-4 are the start, 5-8 the end.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[.,](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[.,](\\d{3})");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private List<Cue> mCues = Collections.emptyList();
    private Uri mCaptionsUri;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setShadowLayer(4f, 0f, 0f, Color.BLACK);
        setPadding(0, 0, 0, 48);
    }

    /** Loads the captions in the background; null clears them. */
    public void setCaptions(Uri captionsUri) {
        // Clearing first means an old cue never shows while the new file loads.
        mCaptionsUri = captionsUri;
        mCues = Collections.emptyList();
        setText(null);
        if (captionsUri == null) return;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            List<Cue> cues = parse(read(context, captionsUri));
            mMainHandler.post(() -> {
                // Only the latest URI wins: if setCaptions ran again before this load finished,
                // these cues are dropped.
                if (captionsUri.equals(mCaptionsUri)) mCues = cues;
            });
        }, "SubtitleView").start();
    }

    /**
     * True once a URI is set, even before its cues have loaded or if the load gave none.
     */
    public boolean hasCaptions() {
        return mCaptionsUri != null;
    }

    /** Shows the text of the cue at this position of the video, or nothing. */
    public void showCaptionsAt(long positionMillis) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : mCues) {
            // Start inclusive, end exclusive; overlapping cues are stacked on separate lines.
            if (positionMillis >= cue.start && positionMillis < cue.end) {
                if (text.length() > 0) text.append('\n');
                text.append(cue.text);
            }
        }
        setText(text.length() > 0 ? text.toString() : null);
    }

    private static String read(Context context, Uri uri) {
        DefaultDataSource dataSource = new DefaultDataSource(context, new DefaultHttpDataSource.Factory().createDataSource());
        try {
            dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Any failure to open or read yields empty text, which parse turns into no cues.
            return "";
        } finally {
            try { dataSource.close(); } catch (Exception e) { /* nothing to close */ }
        }
    }

    static List<Cue> parse(String source) {
        List<Cue> cues = new ArrayList<>();
        String[] lines = source.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = TIMING.matcher(lines[i]);
            if (!matcher.find()) continue;
            long start = toMillis(matcher, 1);
            long end = toMillis(matcher, 5);
            StringBuilder text = new StringBuilder();
            // A cue's text runs until the next blank line; tags such as <i> are removed from each
            // line.
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                text.append(lines[++i].replaceAll("<[^>]*>", ""));
            }
            cues.add(new Cue(start, end, text.toString()));
        }
        return cues;
    }

    /**
     * Example: 00:01:02,500 gives 0*3600000 + 1*60000 + 2*1000 + 500 = 62500; without the hours
     * group, 01:02.500 gives the same.
     */
    private static long toMillis(Matcher matcher, int group) {
        String hours = matcher.group(group);
        return (hours != null ? Long.parseLong(hours) : 0) * 3600000L
                + Long.parseLong(matcher.group(group + 1)) * 60000L
                + Long.parseLong(matcher.group(group + 2)) * 1000L
                + Long.parseLong(matcher.group(group + 3));
    }

    static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }
}
