/*
 * Shared base for the screen tests. It chooses the server the app talks to through the system
 * property AppController.SERVER_SETTING, can make the phone appear offline, and writes events into
 * the pref manager's cache. Before each test the setting points at a closed local port, so only a
 * test that calls startBackend or serve gets any replies; the Backend is stopped after each test.
 * It also builds event JSON in the server's shape, lays lists out to read their titles, and runs
 * the poster recycling case.
 */
package com.belvodor.chitika;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.model.Event;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, the phone going offline, and cached events. */
public abstract class Screens {

    /**
     * Set only by startBackend; otherwise it stays null and stopBackend has nothing to stop.
     */
    protected Backend backend;

    @Before
    public void pointAtThisMachine() {
        // No test reaches a host that the code names: unless a test starts the stand-in, the
        // server setting points at a closed local port.
        System.setProperty(AppController.SERVER_SETTING, "http://127.0.0.1:1");
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    protected void startBackend() throws Exception {
        backend = new Backend().start();
        // The property is set after start, so the URL carries the port the Backend actually bound.
        System.setProperty(AppController.SERVER_SETTING, backend.url());
    }

    /** Starts a local server that answers every request with handler, and points the app at it. */
    protected static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the setting. The caller
        // owns the server and must stop it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty(AppController.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity checks see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** An event as get_events.php sends it; the organiser address may be empty. */
    protected static JSONObject event(String id, String title, String date, String location, String district, String email) throws Exception {
        // Every event shares the same times, price, coordinates, organiser and type id 2; only the
        // id, title, date, place, district and email differ. The location id is "L" plus the name.
        return new JSONObject().put("event_id", id).put("title", title).put("date", date)
                .put("event_description", title + " for everyone").put("start_time", "18:30").put("end_time", "21:00")
                .put("price", "50").put("location_id", "L" + location).put("location_name", location).put("district", district)
                .put("coordinates", "-15.4,28.3").put("organiser_id", "1").put("organiser_name", "Arts Council")
                .put("email_address", email).put("event_type_id", "2").put("type", "Entertainment")
                .put("type_description", "Shows").put("media_link", "");
    }

    /** Caches the events the way EventsFragment does, as the server's JSON text. */
    protected static void cache(JSONObject... events) {
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            array.put(event);
        }
        // This overwrites any earlier cache; calling it with no events stores an empty array.
        AppController.getInstance().getPrefManager().setEvents(array.toString());
    }

    protected static List<String> titles(RecyclerView list, int id) {
        // The list is measured and laid out by hand so that it has children to read. The
        // 4000-pixel height makes every card the tests use a child; cards beyond that height would
        // not be counted.
        list.measure(0, 0);
        list.layout(0, 0, 320, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    /**
     * Binds the first card to a poster 2 pixels wide, then to one 1 pixel wide and at once back, as
     * when fast scrolling hands a card on before its poster is in, and returns the width of the
     * poster the card shows once the replies are in.
     */
    protected static int posterAfterRecycling(RecyclerView list, Event first, int imageId) throws Exception {
        HttpServer host = serve(exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The requested path gives the image width, so "/2" returns a PNG 2 pixels wide and 1
            // high.
            ImageIO.write(new BufferedImage(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), 1, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        // Reads back the URL that serve just stored.
        String url = System.getProperty(AppController.SERVER_SETTING);
        try {
            // The card at position 0 must already exist, so the list must have been laid out
            // before this call.
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
            final ImageView poster = (ImageView) card.itemView.findViewById(imageId);
            first.setMediaLink(url + "/2");
            list.getAdapter().bindViewHolder(card, 0);
            // Waiting for the first poster shows that loading works before the recycling sequence
            // starts.
            Idle.until(() -> width(poster) == 2);
            first.setMediaLink(url + "/1");
            list.getAdapter().bindViewHolder(card, 0);
            // The card's last binding asks for "/2", so the poster it should end up showing is 2
            // pixels wide, even if the "/1" reply arrives later.
            first.setMediaLink(url + "/2");
            list.getAdapter().bindViewHolder(card, 0);
            // A fixed 500 ms gives both pending replies time to arrive and be applied.
            Idle.settle(500);
            return width(poster);
        } finally {
            host.stop(0);
        }
    }

    private static int width(ImageView poster) {
        // Returns 0 when the view holds no bitmap drawable, for example before any poster has
        // loaded.
        Bitmap bitmap = poster.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) poster.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }
}
