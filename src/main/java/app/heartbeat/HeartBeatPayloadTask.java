/*
 * Drains every stored heartbeat and turns it into a compact string: a JSON object with a
 * heartbeats array and version "2", gzip-compressed and then base64-encoded into an in-memory
 * buffer. It runs on the controller's executor and holds the controller's lock for the whole call.
 * As a result, no heartbeat stored by HeartBeatStorageTask can slip in between reading and
 * clearing.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that returns the stored heartbeat data in base64 encoding and clears it from storage.
 */
public final class HeartBeatPayloadTask implements Callable {
    public final HeartBeatController controller;

    @Override
    public final Object call() throws IOException, JSONException {
        HeartBeatController controller = this.controller;
        synchronized (controller) {
            HeartBeatStorage heartBeatStorage = controller.storage.get();
            ArrayList unsentHeartBeats = heartBeatStorage.getHeartBeatInfos();
            // Storage is cleared right after reading and before encoding, so if JSON building or
            // compression throws, the drained heartbeats are not put back.
            heartBeatStorage.clear();
            JSONArray heartBeatsArray = new JSONArray();
            for (int i = 0; i < unsentHeartBeats.size(); ++i) {
                HeartBeatResult heartBeatResult = (HeartBeatResult) unsentHeartBeats.get(i);
                JSONObject heartBeatObject = new JSONObject();
                // Each result becomes an object like {"agent": ua, "dates": [d1, d2]}; an empty
                // storage yields an empty heartbeats array, not an error.
                heartBeatObject.put("agent", heartBeatResult.userAgent());
                heartBeatObject.put("dates", new JSONArray(heartBeatResult.usedDates()));
                heartBeatsArray.put(heartBeatObject);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", heartBeatsArray);
            payload.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
            // The JSON payload is gzip-compressed, then base64-encoded
            try {
                // Streams nest so bytes flow through gzip, then base64, then the byte buffer;
                // closing gzip first pushes its trailer through base64 before base64 itself is
                // closed.
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream);
                try {
                    gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
                } catch (Throwable textLength) {
                    // On a write failure the gzip stream is still closed, and any close failure is
                    // attached as suppressed, so the original error is the one that propagates.
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable textLength2) {
                        textLength.addSuppressed(textLength2);
                    }
                    throw textLength;
                }
                gzipOutputStream.close();
            } catch (Throwable error) {
                try {
                    base64OutputStream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            // Base64 must be closed before the buffer is read, so that its final partial block is
            // written out.
            base64OutputStream.close();
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    public HeartBeatPayloadTask(HeartBeatController heartBeatController) {
        this.controller = heartBeatController;
    }
}
