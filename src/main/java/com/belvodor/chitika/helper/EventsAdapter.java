/*
 * Binds a list of Event objects to cards showing the title, the location and district as
 * lower-cased buttons, a formatted date and an optional thumbnail. Tapping the district or
 * location opens EventsActivity with a "type" extra, 0 or 1, and the filter values. Tapping the
 * card opens DetailsActivity with the event's fields in a bundle. The overflow icon opens a popup
 * menu whose listener reads the adapter's shared position field, which showPopupMenu sets, to open
 * a map, share, add to the calendar or email the organiser. Each of these actions first logs an
 * analytics event through AppController.
 */
package com.belvodor.chitika.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvodor.chitika.R;
import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.activities.EventsActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyViewHolder> {
    private static String TAG = EventsAdapter.class.getSimpleName();
    /**
     * Held by reference as passed in. getItemCount and every click handler read it directly.
     */
    private List<Event> eventList;
    private Context mContext;
    /**
     * Adapter position of the card whose overflow menu was opened last. It is written by
     * showPopupMenu and read by MyMenuItemClickListener, so menu actions always apply to that
     * card.
     */
    private int position;

    /**
     * Caches the card's view lookups. thumbnailRequest keeps the pending image load so that
     * rebinding a recycled card can cancel it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Button btnDistrict, btnLocation;
        private CardView eventCardView;
        private ImageView imgOverflow;
        private TextView txtDate;
        private TextView txtTitle;
        private NetworkImageView imgThumbnail;
        private ImageLoader.ImageContainer thumbnailRequest;

        MyViewHolder(View view) {
            super(view);
            eventCardView = view.findViewById(R.id.event_card_view);
            txtTitle = view.findViewById(R.id.txtEventTitle);
            txtDate = view.findViewById(R.id.txtEventDate);
            btnLocation = view.findViewById(R.id.btnEventLocation);
            btnDistrict = view.findViewById(R.id.btnEventDistrict);
            imgOverflow = view.findViewById(R.id.imgOverflow);
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
        }
    }


    public EventsAdapter(Context mContext, List<Event> eventList) {
        this.mContext = mContext;
        this.eventList = eventList;
    }

    /**
     * Expects "HH:mm", with a two-digit hour and minutes after index 3, and returns seconds since
     * midnight. For "18:30": 18*3600 + 30*60 = 66600. "9:30" or "18:30:00" leave non-digits in a
     * part, so Integer.valueOf throws NumberFormatException.
     */
    public static int getSeconds(String time) {
        String hour = time.substring(0, 2);
        String min = time.substring(3);
        return (Integer.valueOf(hour) * 3600) + (Integer.valueOf(min) * 60);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Event event = eventList.get(holder.getAdapterPosition());
        holder.txtTitle.setText(event.getTitle());
        holder.btnLocation.setText(event.getLocationName().toLowerCase());
        holder.btnDistrict.setText(event.getDistrict().toLowerCase());
        try {
            // Parsing uses the default locale and time zone. The text is shown as a two-digit day,
            // the full month name and a four-digit year; if parsing fails, the raw date string is
            // shown instead.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = formatter.parse(eventList.get(holder.getAdapterPosition()).getDate());
            holder.txtDate.setText(String.format(Locale.getDefault(), "%1$td %1$tB, %1$tY", date));
        } catch (Exception ex) {
            Log.e(TAG, "onBindViewHolder(): " + ex.toString());
            holder.txtDate.setText(event.getDate());
        }
        holder.imgOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder has been removed or its position is not yet known,
                // so the tap is ignored. Each handler reads the position at tap time instead of
                // capturing the bind-time value.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                AppController.getInstance().logFirebaseEvent("events", eventList.get(holder.getAdapterPosition()).getTitle());
                showPopupMenu(holder.imgOverflow, holder.getAdapterPosition());
            }
        });
        holder.btnDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                AppController.getInstance().logFirebaseEvent("districts", eventList.get(holder.getAdapterPosition()).getDistrict());
                Bundle bundle = new Bundle();
                // Type 0 tells EventsActivity to filter by the district extra.
                bundle.putInt("type", 0);
                bundle.putString("district", eventList.get(holder.getAdapterPosition()).getDistrict());
                mContext.startActivity(new Intent(mContext, EventsActivity.class).putExtras(bundle));
            }
        });
        holder.btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                AppController.getInstance().logFirebaseEvent("location", eventList.get(holder.getAdapterPosition()).getLocationName());
                Bundle bundle = new Bundle();
                // Type 1 tells EventsActivity to filter by location, passing both the id and the
                // display name.
                bundle.putInt("type", 1);
                bundle.putString("location_id", eventList.get(holder.getAdapterPosition()).getLocationId());
                bundle.putString("location_name", eventList.get(holder.getAdapterPosition()).getLocationName());
                mContext.startActivity(new Intent(mContext, EventsActivity.class).putExtras(bundle));
            }
        });
        holder.eventCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                AppController.getInstance().logFirebaseEvent("events", eventList.get(holder.getAdapterPosition()).getTitle());
                Intent intent = new Intent(mContext, DetailsActivity.class);
                // The fields go inside a nested bundle under the key "bundle" rather than as
                // top-level intent extras.
                intent.putExtra("bundle", getExtras(holder.getAdapterPosition()));
                mContext.startActivity(intent);
            }
        });
        // Thumbnails load only when the image-load preference is on; otherwise the card keeps its
        // layout's image.
        if (AppController.getInstance().getPrefManager().getImageLoad()) {
            try {
                ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                // A recycled card drops the request of the event it showed before.
                if (holder.thumbnailRequest != null) holder.thumbnailRequest.cancelRequest();
                // The launcher icon serves as both the default and the error image for this
                // listener.
                holder.thumbnailRequest = imageLoader.get(eventList.get(holder.getAdapterPosition()).getMediaLink(), ImageLoader.getImageListener(holder.imgThumbnail, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
                holder.imgThumbnail.setImageUrl(eventList.get(holder.getAdapterPosition()).getMediaLink(), imageLoader);
            } catch (Exception ex) {
                Log.e(TAG, "onBindViewHolder(): " + ex.toString());
                // Any failure is logged and reported as a short toast, and the card is still shown
                // without the image.
                Toast.makeText(mContext, "Cannot load images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the event fields into a bundle for DetailsActivity; district, type and type
     * description are not included. Coordinates are passed as LatLng.toString(), in the form
     * "lat/lng: (-1.28,36.82)", so the receiver must parse that text.
     */
    private Bundle getExtras(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("title", eventList.get(position).getTitle());
        bundle.putString("date", eventList.get(position).getDate());
        bundle.putString("event_description", eventList.get(position).getEventDescription());
        bundle.putString("location_name",eventList.get(position).getLocationName());
        bundle.putString("media_link", eventList.get(position).getMediaLink());
        bundle.putString("email_address", eventList.get(position).getEmailAddress());
        bundle.putString("price",  eventList.get(position).getPrice());
        bundle.putString("start_time",  eventList.get(position).getStartTime());
        bundle.putString("end_time",  eventList.get(position).getEndTime());
        bundle.putString("organiser_name", eventList.get(position).getOrganiserName());
        bundle.putString("coordinates", eventList.get(position).getCoordinates().toString());
        bundle.putString("location_id", eventList.get(position).getLocationId());
        bundle.putString("organiser_id", eventList.get(position).getOrganiserId());
        bundle.putString("event_type_id", eventList.get(position).getEventTypeId());
        bundle.putString("event_id", eventList.get(position).getEventId());
        return bundle;
    }

    private void showPopupMenu(View view, int position) {
        // Stored on the adapter because the listener created below has no position of its own.
        this.position = position;
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_event, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    private class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private String TAG = MyMenuItemClickListener.class.getSimpleName();

        MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Shared by the share and calendar cases, which both parse the "yyyy-MM-dd" date.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            switch (menuItem.getItemId()) {
                case R.id.action_view_map:
                    try {
                        AppController.getInstance().logFirebaseEvent("overflow", eventList.get(position).getTitle());
                        String latLng = eventList.get(position).getCoordinates().toString();
                        // Takes the text between the parentheses of LatLng.toString(). "lat/lng:
                        // (-1.28,36.82)" becomes "-1.28,36.82".
                        String coords = latLng.substring(latLng.indexOf("(") + 1, latLng.indexOf(")"));
                        // Builds a geo URI centred on the coordinates at zoom 16, with a pin
                        // labelled by the location name. The second argument of Uri.encode leaves
                        // spaces in the name unencoded.
                        Uri gmmIntentUri = Uri.parse("geo:" + coords + "?z=16&q=" + coords + "(" + Uri.encode(eventList.get(position).getLocationName(), " ") + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricting the intent to the Google Maps package means that if it is
                        // not installed, ActivityNotFoundException is thrown and a toast is shown.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        mContext.startActivity(mapIntent);
                    } catch (ActivityNotFoundException ex) {// Handle Intent error
                        Log.e(TAG, ex.toString());
                        Toast.makeText(mContext, "No Google Maps found", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {// Handle Intent error
                        Log.e(TAG, ex.toString());
                        Toast.makeText(mContext, "Cant load map", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_share:
                    try {
                        AppController.getInstance().logFirebaseEvent("overflow", eventList.get(position).getTitle());
                        Date date = formatter.parse(eventList.get(position).getDate());
                        String formattedDate = String.format(Locale.getDefault(), "%1$td %1$tB, %1$tY", date);
                        // Joins the title, the formatted date, the location and the app name into
                        // one plain-text message for the share chooser.
                        String eventString = eventList.get(position).getTitle() + " happening on " + formattedDate + " at " + eventList.get(position).getLocationName() + " has been shared to you via " + mContext.getString(R.string.app_name) + " App" + "http://share.example/eventsapp";
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, eventString);
                        mContext.startActivity(Intent.createChooser(sendIntent, "Choose how to share the " + eventList.get(position).getTitle() + " event"));
                    } catch (Exception ex) {// Handle Intent error
                        Log.e(TAG, ex.toString());
                        Toast.makeText(mContext, "Could not share event", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_calendar:
                    try {
                        AppController.getInstance().logFirebaseEvent("overflow", eventList.get(position).getTitle());
                        Date date = formatter.parse(eventList.get(position).getDate());
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.Events.TITLE, eventList.get(position).getTitle());
                        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventList.get(position).getLocationName());
                        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
                        // The begin time is midnight of the parsed date in the default time zone,
                        // plus the start time in milliseconds. "14:00" gives 50400 s, so
                        // 50,400,000 ms are added. The int product stays in range because a day
                        // has at most 86,399 seconds.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime() + (getSeconds(eventList.get(position).getStartTime()) * 1000));
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        Toast.makeText(mContext, "Cannot add event", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_email:
                    // An empty organiser address skips the intent and no analytics event is
                    // logged.
                    if (!eventList.get(position).getEmailAddress().equals("")) {
                        try {
                            AppController.getInstance().logFirebaseEvent("overflow", eventList.get(position).getTitle());
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the chooser to apps that handle
                            // email.
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{eventList.get(position).getEmailAddress()});
                            intent.putExtra(Intent.EXTRA_SUBJECT, eventList.get(position).getTitle());
                            mContext.startActivity(Intent.createChooser(intent, "Email " + eventList.get(position).getOrganiserName() + " ..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "No email clients found/configured: " + ex.toString(), Toast.LENGTH_LONG).show();
                            Log.e(TAG, "No email clients: " + ex.toString());
                        } catch (Exception ex) {
                            Toast.makeText(mContext, "No email clients found/configured: " + ex.toString(), Toast.LENGTH_LONG).show();
                            Log.e(TAG, "No email clients: " + ex.toString());
                        }
                    } else
                        Toast.makeText(mContext, "Event has no organiser email ", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Ids other than the four handled ones return true, while the handled cases
                    // break out and return false.
                    return true;
            }
            return false;
        }
    }
}
