/*
 * The image part of the stand-in back end: the picture files the feed's items name on the image
 * host (img/<item id>_<n>.png at 720x720 and img/<item id>_<n>_thumb.png at 240x240 for each note
 * item). Each is a PNG made here of one colour worked out from its name; every request is kept in
 * the table "image_fetches".
 */
package com.evsaria.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import static com.evsaria.standin.StandInServer.map;

public class ImageEndpoints {
    public static final String CDN = FeedEndpoints.IMAGES;

    static void install(StandInServer server) {
        for (Map<String, Object> item : server.table("items")) {
            if (((Number) item.get("item_type")).intValue() != 1) {
                continue;
            }
            for (int i = 0; i < 3; i++) {
                String name = item.get("item_id") + "_" + i;
                serve(server, name, 720);
                serve(server, name + "_thumb", 240);
            }
        }
    }

    /**
     * The URL of an image the feed names.
     */
    public static String url(String name) {
        return CDN + name + ".png";
    }

    private static void serve(StandInServer server, String name, int size) {
        byte[][] png = new byte[1][];
        server.route("img/" + name + ".png", request -> {
            server.table("image_fetches").add(map("name", name));
            synchronized (png) {
                if (png[0] == null) {
                    png[0] = png(size, size, 0xff000000 | (name.hashCode() & 0xffffff));
                }
            }
            return new StandInServer.Raw(png[0], "image/png");
        });
    }

    /**
     * A width x height PNG of one ARGB colour (8-bit RGBA, no filtering).
     */
    static byte[] png(int width, int height, int argb) {
        byte[] row = new byte[1 + width * 4];
        for (int x = 0; x < width; x++) {
            row[1 + x * 4] = (byte) (argb >> 16);
            row[2 + x * 4] = (byte) (argb >> 8);
            row[3 + x * 4] = (byte) argb;
            row[4 + x * 4] = (byte) (argb >>> 24);
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < height; y++) {
                out.write(row);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(file, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(file, "IDAT", pixels.toByteArray());
        chunk(file, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream file, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        file.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        file.write(name, 0, 4);
        file.write(data, 0, data.length);
        file.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
