/*
 * Part of the media library stand-in: reads an mp4's length and picture size from its boxes
 * (moov/mvhd, moov/trak/tkhd) and writes a part of it: the same boxes with the part's length in
 * every movie, track and media header, and the part's share of the sample data. No decoding.
 */
package com.ss.android.medialib;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

class Mp4File {
    final byte[] bytes;
    int durationMs;
    int width;
    int height;

    private Mp4File(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Null when the bytes are no mp4 with a movie header.
     */
    static Mp4File parse(byte[] bytes) {
        Mp4File file = new Mp4File(bytes);
        if (!file.read(ByteBuffer.wrap(bytes), 0, bytes.length) || file.durationMs <= 0) {
            return null;
        }
        return file;
    }

    private boolean read(ByteBuffer buffer, int start, int end) {
        boolean found = false;
        for (int at = start; at + 8 <= end; ) {
            long size = buffer.getInt(at) & 0xffffffffL;
            String type = type(buffer, at);
            if (size < 8 || at + size > end) {
                return found;
            }
            int body = at + 8;
            if (type.equals("moov") || type.equals("trak")) {
                found |= read(buffer, body, (int) (at + size));
            } else if (type.equals("mvhd")) {
                long[] header = header(buffer, body, 12);
                if (header[0] > 0) {
                    durationMs = (int) (header[1] * 1000 / header[0]);
                    found = true;
                }
            } else if (type.equals("tkhd") && width == 0) {
                int sizeAt = (int) (at + size - 8);
                width = buffer.getInt(sizeAt) >>> 16;
                height = buffer.getInt(sizeAt + 4) >>> 16;
            }
            at += size;
        }
        return found;
    }

    /**
     * The part from startMs to endMs.
     */
    byte[] part(int startMs, int endMs) {
        int start = Math.max(0, Math.min(startMs, durationMs));
        int end = Math.max(start, Math.min(endMs, durationMs));
        return copy(ByteBuffer.wrap(bytes), 0, bytes.length, start, end);
    }

    private byte[] copy(ByteBuffer buffer, int from, int to, int startMs, int endMs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = from; at + 8 <= to; ) {
            int size = buffer.getInt(at);
            String type = type(buffer, at);
            if (size < 8 || at + size > to) {
                out.write(bytes, at, to - at);
                break;
            }
            byte[] box;
            if (type.equals("moov") || type.equals("trak") || type.equals("mdia")) {
                byte[] children = copy(buffer, at + 8, at + size, startMs, endMs);
                box = ByteBuffer.allocate(children.length + 8).putInt(children.length + 8)
                        .put(bytes, at + 4, 4).put(children).array();
            } else if (type.equals("mdat")) {
                int samples = size - 8;
                int first = (int) ((long) samples * startMs / durationMs);
                int last = (int) ((long) samples * endMs / durationMs);
                box = ByteBuffer.allocate(last - first + 8).putInt(last - first + 8).put(bytes, at + 4, 4)
                        .put(bytes, at + 8 + first, last - first).array();
            } else {
                box = new byte[size];
                System.arraycopy(bytes, at, box, 0, size);
                ByteBuffer header = ByteBuffer.wrap(box);
                if (type.equals("mvhd")) {
                    setDuration(header, 12, endMs - startMs, header(buffer, at + 8, 12)[0]);
                } else if (type.equals("mdhd")) {
                    setDuration(header, 12, endMs - startMs, header(buffer, at + 8, 12)[0]);
                } else if (type.equals("tkhd")) {
                    // The track header counts in the movie's timescale.
                    setDuration(header, 20, endMs - startMs, movieTimescale());
                }
            }
            out.write(box, 0, box.length);
            at += size;
        }
        return out.toByteArray();
    }

    private long movieTimescale() {
        return timescaleOf(ByteBuffer.wrap(bytes), 0, bytes.length);
    }

    private long timescaleOf(ByteBuffer buffer, int start, int end) {
        for (int at = start; at + 8 <= end; ) {
            int size = buffer.getInt(at);
            if (size < 8 || at + size > end) {
                return 1000;
            }
            String type = type(buffer, at);
            if (type.equals("moov")) {
                return timescaleOf(buffer, at + 8, at + size);
            } else if (type.equals("mvhd")) {
                return header(buffer, at + 8, 12)[0];
            }
            at += size;
        }
        return 1000;
    }

    /**
     * {timescale, duration} of a full box whose version-0 timescale sits at offset (version 1 adds
     * 8 bytes of times before it and has a 64-bit duration). The track header has no timescale.
     */
    private static long[] header(ByteBuffer buffer, int body, int offset) {
        int version = buffer.get(body);
        if (version == 1) {
            return new long[]{buffer.getInt(body + offset + 8) & 0xffffffffL, buffer.getLong(body + offset + 12)};
        }
        return new long[]{buffer.getInt(body + offset) & 0xffffffffL, buffer.getInt(body + offset + 4) & 0xffffffffL};
    }

    /**
     * Writes a duration in a copied box (8-byte header included); for mvhd/mdhd the duration
     * follows the timescale at offset, for tkhd it sits at offset (version 0).
     */
    private static void setDuration(ByteBuffer box, int offset, int durationMs, long timescale) {
        int version = box.get(8);
        long value = durationMs * timescale / 1000;
        boolean track = offset == 20;
        int at = 8 + (track ? offset : offset + 4) + (version == 1 ? 8 : 0);
        if (version == 1) {
            box.putLong(at, value);
        } else {
            box.putInt(at, (int) value);
        }
    }

    private static String type(ByteBuffer buffer, int at) {
        return new String(new byte[]{buffer.get(at + 4), buffer.get(at + 5), buffer.get(at + 6), buffer.get(at + 7)});
    }
}
