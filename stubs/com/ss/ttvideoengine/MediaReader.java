/*
 * Part of the video engine stand-in: reads a media file (over HTTP through the app's host
 * setting, from a local path, or the rest of a preloaded file with a Range request) and takes
 * its duration and picture size from the mp4 boxes (moov/mvhd, moov/trak/tkhd). No decoding.
 */
package com.ss.ttvideoengine;

import com.ss.ttnet.HostConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class MediaReader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static class HttpException extends IOException {
        final int status;

        HttpException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /**
     * What was read: the bytes, the duration in ms and the picture size.
     */
    static class Media {
        final byte[] bytes;
        final int durationMs;
        final int width;
        final int height;

        Media(byte[] bytes, int durationMs, int width, int height) {
            this.bytes = bytes;
            this.durationMs = durationMs;
            this.width = width;
            this.height = height;
        }
    }

    static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * GETs the URL from the given offset (a Range request when offset > 0).
     */
    static byte[] get(String url, long offset) throws IOException {
        Request.Builder request = new Request.Builder().url(HostConfig.resolve(url));
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException(response.code());
            }
            return response.body().bytes();
        }
    }

    static byte[] concat(byte[] head, byte[] rest) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(head.length + rest.length);
        out.write(head, 0, head.length);
        out.write(rest, 0, rest.length);
        return out.toByteArray();
    }

    /**
     * Null when the bytes are no mp4 with a movie header.
     */
    static Media parse(byte[] bytes) {
        int[] info = new int[3];
        if (!walk(ByteBuffer.wrap(bytes), 0, bytes.length, info) || info[0] <= 0) {
            return null;
        }
        return new Media(bytes, info[0], info[1], info[2]);
    }

    private static boolean walk(ByteBuffer buffer, int start, int end, int[] info) {
        boolean found = false;
        int at = start;
        while (at + 8 <= end) {
            long size = buffer.getInt(at) & 0xffffffffL;
            String type = new String(new byte[]{buffer.get(at + 4), buffer.get(at + 5), buffer.get(at + 6), buffer.get(at + 7)});
            if (size < 8 || at + size > end) {
                return found;
            }
            int body = at + 8;
            if (type.equals("moov") || type.equals("trak")) {
                found |= walk(buffer, body, (int) (at + size), info);
            } else if (type.equals("mvhd")) {
                int version = buffer.get(body);
                long timescale = version == 1 ? buffer.getInt(body + 20) & 0xffffffffL : buffer.getInt(body + 12) & 0xffffffffL;
                long duration = version == 1 ? buffer.getLong(body + 24) : buffer.getInt(body + 16) & 0xffffffffL;
                if (timescale > 0) {
                    info[0] = (int) (duration * 1000 / timescale);
                    found = true;
                }
            } else if (type.equals("tkhd") && info[1] == 0) {
                int sizeAt = (int) (at + size - 8);
                info[1] = buffer.getInt(sizeAt) >>> 16;
                info[2] = buffer.getInt(sizeAt + 4) >>> 16;
            }
            at += size;
        }
        return found;
    }
}
