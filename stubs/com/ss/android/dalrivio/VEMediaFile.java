// Part of the video SDK stand-in (not an SDK class): the plain media files it writes instead of
// encoded video. Each recorded or compiled piece is one text line
// "VESEG <durationMs> <speed> <width> <height>"; a file of such lines lasts the sum of its lines, so
// byte concatenation of files concatenates their timelines.
package com.ss.android.dalrivio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class VEMediaFile {
    static final String MAGIC = "VESEG";

    /** What a stand-in media file records. */
    static final class Info {
        long durationMs;
        float speed;
        int width;
        int height;
        final List<String> lines = new ArrayList<>();
    }

    private VEMediaFile() {
    }

    static String line(long durationMs, float speed, int width, int height) {
        return MAGIC + " " + durationMs + " " + speed + " " + width + " " + height + "\n";
    }

    static void write(String path, long durationMs, float speed, int width, int height) throws IOException {
        writeBytes(path, line(durationMs, speed, width, height).getBytes(StandardCharsets.UTF_8));
    }

    /** The file's records, or null when it is not a stand-in media file. */
    static Info read(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        String text;
        try {
            text = new String(readBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        if (!text.startsWith(MAGIC + " ")) return null;
        Info info = new Info();
        for (String l : text.split("\n")) {
            String[] parts = l.trim().split(" ");
            if (parts.length != 5 || !MAGIC.equals(parts[0])) return null;
            try {
                long duration = Long.parseLong(parts[1]);
                if (info.lines.isEmpty()) {
                    info.speed = Float.parseFloat(parts[2]);
                    info.width = Integer.parseInt(parts[3]);
                    info.height = Integer.parseInt(parts[4]);
                }
                info.durationMs += duration;
                info.lines.add(l.trim() + "\n");
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return info;
    }

    static byte[] readBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static void writeBytes(String path, byte[] data) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    /** Writes the inputs one after another to {@code out}; false if an input can't be read. */
    static boolean concat(List<String> inputs, String out) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try {
            for (String in : inputs) {
                if (in == null || !new File(in).isFile()) return false;
                all.write(readBytes(in));
            }
            writeBytes(out, all.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
