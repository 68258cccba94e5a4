// Stand-in for the Evvivo SDK's ClientTracker: a tracker for the targets of one target file. The
// file is downloaded from its url on a background thread to a temporary file, and the listeners
// are told the local path (or the error) on the main looper. Recognising targets is the camera's
// work, so the stand-in reports none.
package com.evvivo.tracker;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientTracker extends Tracker {

    private final List<ClientTrackerEventListener> listeners =
            new CopyOnWriteArrayList<ClientTrackerEventListener>();

    ClientTracker(final String url) {
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(url);
            }
        }, "ClientTracker loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void registerTrackerEventListener(ClientTrackerEventListener listener) {
        listeners.add(listener);
    }

    private void load(String url) {
        final String path;
        try {
            path = download(url);
        } catch (Exception e) {
            final String message = "Could not load target file " + url + ": " + e.getMessage();
            postToListeners(new Runnable() {
                @Override
                public void run() {
                    for (ClientTrackerEventListener listener : listeners) {
                        listener.onErrorLoading(ClientTracker.this, message);
                    }
                }
            });
            return;
        }
        postToListeners(new Runnable() {
            @Override
            public void run() {
                for (ClientTrackerEventListener listener : listeners) {
                    listener.onTrackerFinishedLoading(ClientTracker.this, path);
                }
            }
        });
    }

    private static String download(String url) throws IOException {
        if (url == null) {
            throw new IOException("no url given");
        }
        File file = File.createTempFile("tracker", ".wtc");
        file.deleteOnExit();
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] chunk = new byte[8192];
                int count;
                while ((count = in.read(chunk)) != -1) {
                    out.write(chunk, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }

    private static void postToListeners(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
