/*
 * The video part of the stand-in back end. The play-info answer the player's URL asks for
 * (bds/video/play_info/?video_id=..) in the engine's shape: {"code":0,"message":..,"video_info":
 * {"code":0,"total":3,"data":{"status":10,"video_id":..,"video_duration":s,"video_list":{"video_1":
 * {"definition":"360p","main_url":<Base64 URL>,..},..}}}}; an unknown id answers status 40
 * (deleted). The media are small mp4 files made here (ftyp; moov with mvhd, trak/tkhd,
 * mdia/mdhd/hdlr; mdat) of each seeded video's length and size, at video/m/<id>.mp4 on the CDN
 * host; every media request is kept in the table "video_fetches" with its Range header. An uploaded
 * mp4's length and size are read from the same boxes, and its play info points at the upload.
 */
package com.evsaria.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class VideoEndpoints {
    public static final String CDN = "https://v2.video-cdn.example/";
    private static final String[] DEFINITIONS = {"360p", "480p", "720p"};
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    static void install(StandInServer server) {
        server.table("videos").add(map("video_id", "v0200f0000demo1", "duration", 3, "width", 320, "height", 240,
                "media_size", 16384, "preload_size", 4096));
        server.table("videos").add(map("video_id", "v0200f0000demo2", "duration", 8, "width", 240, "height", 320,
                "media_size", 24576, "preload_size", 4096));
        for (Map<String, Object> video : server.table("videos")) {
            String id = (String) video.get("video_id");
            byte[] mp4 = mp4(video);
            server.route("video/m/" + id + ".mp4", request -> {
                server.table("video_fetches").add(map("video_id", id,
                        "range", String.valueOf(request.headers.getFirst("Range"))));
                return new StandInServer.Raw(mp4, "video/mp4");
            });
        }
        server.route("bds/video/play_info/", request -> playInfo(server, request.params.get("video_id")));
    }

    /**
     * The media URL of a seeded video, as items and comments name it.
     */
    public static String mediaUrl(String videoId) {
        return CDN + "video/m/" + videoId + ".mp4";
    }

    private static StandInServer.Raw playInfo(StandInServer server, String videoId) {
        Map<String, Object> video = FeedEndpoints.find(server.table("videos"), "video_id", videoId);
        String media = mediaUrl(videoId);
        Map<String, Object> upload = FeedEndpoints.find(server.table("uploads"), "vid", videoId);
        if (upload != null) {
            video = upload;
            media = PublishEndpoints.FILES + upload.get("uri");
        }
        Map<String, Object> data;
        if (video == null) {
            data = map("status", 40, "video_id", videoId);
        } else {
            String url = Base64.getEncoder().encodeToString(media.getBytes(StandardCharsets.UTF_8));
            Map<String, Object> list = new LinkedHashMap<>();
            for (int i = 0; i < DEFINITIONS.length; i++) {
                list.put("video_" + (i + 1), map("definition", DEFINITIONS[i], "main_url", url, "backup_url_1", url,
                        "vwidth", video.get("width"), "vheight", video.get("height"),
                        "preload_size", video.get("preload_size"), "file_hash", videoId + "_" + DEFINITIONS[i],
                        "bitrate", 300000));
            }
            data = map("status", 10, "user_id", "", "video_id", videoId, "video_duration", video.get("duration"),
                    "video_list", list);
        }
        Map<String, Object> answer = map("code", 0, "message", "success", "video_info",
                map("code", 0, "message", "success", "total", video == null ? 0 : DEFINITIONS.length, "data", data));
        return new StandInServer.Raw(GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * A small mp4 of the video's duration (timescale 1000) and picture size, with media_size bytes
     * of sample data.
     */
    static byte[] mp4(Map<String, Object> video) {
        int durationMs = (Integer) video.get("duration") * 1000;
        int width = (Integer) video.get("width");
        int height = (Integer) video.get("height");
        byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isom"), ascii("mp41"));
        byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(durationMs), int32(0x00010000),
                new byte[]{1, 0}, new byte[10], matrix(), new byte[24], int32(2));
        byte[] tkhd = box("tkhd", int32(3), int32(0), int32(0), int32(1), int32(0), int32(durationMs), new byte[8],
                new byte[8], matrix(), int32(width << 16), int32(height << 16));
        byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(1000), int32(durationMs), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = box("hdlr", int32(0), int32(0), ascii("vide"), new byte[12], ascii("VideoHandler"), new byte[1]);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr)));
        byte[] samples = new byte[(Integer) video.get("media_size")];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 31 + 7);
        }
        return concat(ftyp, moov, box("mdat", samples));
    }

    /**
     * The duration (whole seconds), width and height an uploaded mp4 names in its movie and track
     * headers (moov/mvhd, moov/trak/tkhd), as {duration, width, height}; zeros where it has none.
     */
    static int[] probe(byte[] mp4) {
        int[] info = new int[3];
        walk(ByteBuffer.wrap(mp4), 0, mp4.length, info);
        return info;
    }

    private static void walk(ByteBuffer in, int start, int end, int[] info) {
        for (int at = start; at + 8 <= end; ) {
            int size = in.getInt(at);
            String type = new String(in.array(), at + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || at + size > end) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                walk(in, at + 8, at + size, info);
            } else if (type.equals("mvhd") && in.get(at + 8) == 0) {
                info[0] = in.getInt(at + 24) / Math.max(1, in.getInt(at + 20));
            } else if (type.equals("tkhd") && in.get(at + 8) == 0 && info[1] == 0) {
                info[1] = in.getInt(at + 84) >>> 16;
                info[2] = in.getInt(at + 88) >>> 16;
            }
            at += size;
        }
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(body.length + 8), ascii(type), body);
    }

    private static byte[] matrix() {
        ByteBuffer m = ByteBuffer.allocate(36);
        m.putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        return m.array();
    }

    private static byte[] int32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
