// Stand-in for the chat-room part of the game server (not to be had here): a WebSocket server on 127.0.0.1
// ("ws://127.0.0.1:PORT/room/<roomId>") that relays comments to the others in a room, tells everyone in it the
// online count on each join and leave, answers a play with a result (won with the chance winRate) and can close a
// room; plus the live-only HTTP routes of DollServer: the chat room address, the catch records, the share text.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LiveRoom extends WebSocketServer {
    /** Chance (0..1) that a play wins. */
    public static double winRate = 0.3;

    private static LiveRoom sRoom;

    private final DollServer mServer;
    private final Random mRandom = new Random();
    private final CountDownLatch mStarted = new CountDownLatch(1);

    private LiveRoom(DollServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        mServer = server;
    }

    public static void install(final DollServer s) {
        if (sRoom != null) { // the room of an earlier server
            try {
                sRoom.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        final LiveRoom room = new LiveRoom(s);
        room.setReuseAddr(true);
        room.start();
        try {
            room.mStarted.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sRoom = room;
        s.route("/v1/live/chatroom/ip", new DollServer.Route() {
            @Override
            public JsonObject handle(DollServer.Request req) {
                JsonObject result = DollServer.ok();
                result.addProperty("ip", "ws://127.0.0.1:" + room.getPort());
                return result;
            }
        });
        s.route("/game/doll/catchrecord", new DollServer.Route() {
            @Override
            public JsonObject handle(DollServer.Request req) {
                JsonElement records = catchRecords(s).get(String.valueOf(req.params.get("creatorId")));
                JsonObject result = DollServer.ok();
                result.add("msg", records == null ? new JsonArray() : records);
                return result;
            }
        });
        s.route("/v1/doll/sharetext", new DollServer.Route() {
            @Override
            public JsonObject handle(DollServer.Request req) {
                JsonObject result = DollServer.ok();
                JsonObject share = s.data().getAsJsonObject("share");
                if (share != null) {
                    for (String key : share.keySet()) {
                        result.add(key, share.get(key));
                    }
                }
                return result;
            }
        });
    }

    /** Tells everyone in the room that it is closed. */
    public static void closeRoom(String roomId) {
        JsonObject close = new JsonObject();
        close.addProperty("p", 13);
        broadcast(roomId, close.toString(), null);
    }

    /** Sends a message to everyone in the room but one (null: everyone). */
    public static void broadcast(String roomId, String message, WebSocket except) {
        for (WebSocket conn : sRoom.getConnections()) {
            if (conn != except && roomId.equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    private static JsonObject catchRecords(DollServer s) {
        if (!s.data().has("catch_records")) {
            s.data().add("catch_records", new JsonObject());
        }
        return s.data().getAsJsonObject("catch_records");
    }

    private void sendOnlineCount(String roomId) {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            if (roomId.equals(conn.getAttachment()) && conn.isOpen()) {
                count++;
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("p", 11);
        message.addProperty("c", count);
        broadcast(roomId, message.toString(), null);
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        conn.setAttachment(path.substring(path.lastIndexOf('/') + 1));
        sendOnlineCount(conn.<String>getAttachment());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) {
            sendOnlineCount(conn.<String>getAttachment());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String roomId = conn.getAttachment();
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        switch (message.get("p").getAsInt()) {
            case 1: // comment
                broadcast(roomId, text, conn);
                break;
            case 13: // the anchor leaves: the room closes
                closeRoom(roomId);
                break;
            case 85: // play
                if (message.has("m") && message.get("m").getAsInt() == 1) {
                    conn.send(play(roomId, message.get("u").getAsString()).toString());
                }
                break;
        }
    }

    private JsonObject play(String roomId, String userId) {
        boolean win = mRandom.nextDouble() < winRate;
        JsonObject result = new JsonObject();
        result.addProperty("p", 87);
        result.addProperty("u", userId);
        result.addProperty("r", win ? 1 : 2);
        synchronized (mServer.data()) {
            JsonObject stream = stream(roomId);
            if (win && stream != null) {
                JsonObject doll = stream.getAsJsonObject("doll_detail");
                // the winner gets half the price of a play back
                result.addProperty("d", doll.get("doll_play_pay").getAsInt() / 2);
                JsonObject record = new JsonObject();
                record.add("user", mServer.user(userId).deepCopy());
                record.addProperty("time", System.currentTimeMillis() / 1000);
                String creator = stream.getAsJsonObject("author").get("origin_id").getAsString();
                JsonObject records = catchRecords(mServer);
                if (!records.has(creator)) {
                    records.add(creator, new JsonArray());
                }
                records.getAsJsonArray(creator).add(record);
            }
        }
        return result;
    }

    private JsonObject stream(String roomId) {
        for (JsonElement element : mServer.data().getAsJsonArray("streams")) {
            if (element.getAsJsonObject().get("room_id").getAsString().equals(roomId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
