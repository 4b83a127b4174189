/*
 * Shows suggested events as cards in a RecyclerView, each with a title and an image loaded over
 * the network. onCreateViewHolder inflates a card, and MyViewHolder looks up its views once.
 * onBindViewHolder fills those views from the event at the holder's adapter position and attaches
 * click handlers. A tap on the card or on the image logs an analytics event, packs the event's
 * fields into a Bundle through getExtras, and starts DetailsActivity with that Bundle under the
 * "bundle" extra. The adapter keeps the caller's list by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.belvodor.chitika.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvodor.chitika.R;
import com.belvodor.chitika.activities.DetailsActivity;
import com.belvodor.chitika.appconstants.AppController;
import com.belvodor.chitika.model.Event;

import java.util.List;

public class SuggestedEventsAdapter extends RecyclerView.Adapter<SuggestedEventsAdapter.MyViewHolder> {

    /**
     * Assigned from the constructor argument without copying, so size and item reads always see
     * the caller's current list.
     */
    private List<Event> suggestedEventsList;
    /**
     * Used to start DetailsActivity; since any Context may be passed in, the intents add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    private static String TAG = "SuggestedEventsAdapter";

    public SuggestedEventsAdapter(Context context, List<Event> suggestedEvents) {
        mContext = context;
        suggestedEventsList = suggestedEvents;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself, while passing
        // parent still lets the card's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_event_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // Reads the holder's current adapter position rather than the position argument. Any
            // exception while binding, such as an index past the list end, is caught below and
            // only logged, and the holder keeps whatever it showed before.
            Event eventData = suggestedEventsList.get(holder.getAdapterPosition());

            holder.txtSuggestedTitle.setText(eventData.getTitle());

            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            // The listener shows ic_launcher while the image loads and also when loading fails. A
            // recycled holder drops the request of the event it showed before.
            if (holder.imageRequest != null) holder.imageRequest.cancelRequest();
            holder.imageRequest = imageLoader.get(eventData.getMediaLink(), ImageLoader.getImageListener(holder.imgSuggestedImage,
                    R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            //Load the set image either from cache or from the link
            holder.imgSuggestedImage.setImageUrl(eventData.getMediaLink(), imageLoader);

            holder.suggestedCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs at click time, long after binding. NO_POSITION (-1) means the item was
                    // removed or a layout is pending, so the click is ignored rather than reading
                    // index -1. Exceptions thrown here are outside the try in onBindViewHolder.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AppController.getInstance().logFirebaseEvent("suggested_events", suggestedEventsList.get(holder.getAdapterPosition()).getTitle());
                    // CLEAR_TOP reuses an existing DetailsActivity in the task and clears the
                    // activities above it. NEW_TASK allows the start from a non-Activity context.
                    Intent suggestedEventsIntent = new Intent(mContext, DetailsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Pass Bundle to detail Activity
                    suggestedEventsIntent.putExtra("bundle", getExtras(holder.getAdapterPosition()));
                    mContext.startActivity(suggestedEventsIntent);
                }
            });

            // Repeats the card's handler, so a tap on the image opens the same details screen with
            // the same analytics event.
            holder.imgSuggestedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AppController.getInstance().logFirebaseEvent("suggested_events", suggestedEventsList.get(holder.getAdapterPosition()).getTitle());
                    Intent suggestedEventsIntent = new Intent(mContext, DetailsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Pass Bundle to detail Activity
                    suggestedEventsIntent.putExtra("bundle", getExtras(holder.getAdapterPosition()));
                    mContext.startActivity(suggestedEventsIntent);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder(): "+e.toString());
        }
    }

    // Pass Bundle data for use in details Activity
    private Bundle getExtras(int position) {

        // Copies fifteen event fields as strings under the keys DetailsActivity reads. Coordinates
        // go through toString(), so a null coordinates object throws here, at click time.
        Bundle bundle = new Bundle();
        bundle.putString("title", suggestedEventsList.get(position).getTitle());
        bundle.putString("date", suggestedEventsList.get(position).getDate());
        bundle.putString("event_description", suggestedEventsList.get(position).getEventDescription());
        bundle.putString("location_name", suggestedEventsList.get(position).getLocationName());
        bundle.putString("media_link", suggestedEventsList.get(position).getMediaLink());
        bundle.putString("email_address", suggestedEventsList.get(position).getEmailAddress());
        bundle.putString("price", suggestedEventsList.get(position).getPrice());
        bundle.putString("start_time", suggestedEventsList.get(position).getStartTime());
        bundle.putString("end_time", suggestedEventsList.get(position).getEndTime());
        bundle.putString("organiser_name", suggestedEventsList.get(position).getOrganiserName());
        bundle.putString("coordinates", suggestedEventsList.get(position).getCoordinates().toString());
        bundle.putString("location_id", suggestedEventsList.get(position).getLocationId());
        bundle.putString("organiser_id", suggestedEventsList.get(position).getOrganiserId());
        bundle.putString("event_type_id", suggestedEventsList.get(position).getEventTypeId());
        bundle.putString("event_id", suggestedEventsList.get(position).getEventId());

        return bundle;
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so additions to the list show only after the caller notifies
        // the adapter.
        return suggestedEventsList.size();
    }

    /**
     * Caches the card's views, looked up once per inflated item view, plus the last image request
     * so that a rebind can cancel it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtSuggestedTitle;
        private NetworkImageView imgSuggestedImage;
        /**
         * Set on each bind and cancelled on the next bind of this holder; it stays null until the
         * first bind.
         */
        private ImageLoader.ImageContainer imageRequest;
        private CardView suggestedCardView;

        public MyViewHolder(View view) {
            super(view);

            txtSuggestedTitle = view.findViewById(R.id.txtSuggestedTitle);
            imgSuggestedImage = view.findViewById(R.id.img_suggested);
            suggestedCardView = view.findViewById(R.id.suggested_card_view);
        }
    }

}
