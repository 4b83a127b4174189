/*
 * A plain holder for one event's fields. Each setter stores the value as given and each getter
 * returns it, with no checks or conversion, so every field is null until it is set. Dates, times,
 * price and ids all stay as text, and any parsing or comparison is left to the code that reads
 * them.
 */
package com.belvodor.chitika.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Event model, filled from the server's event JSON
 * */
public class Event {

    /**
     * The event's map position; null when never set.
     */
    private LatLng coordinates;
    /**
     * Kept as text rather than a date type; the events in CalendarTest are stored as yyyy-MM-dd,
     * and matching a calendar day relies on that form.
     */
    private String date;
    private String district;
    private String emailAddress;
    private String endTime;
    private String eventDescription;
    /**
     * Ids are kept as the strings received and are never converted to numbers here.
     */
    private String locationId;
    private String mediaLink;
    private String locationName;
    private String organiserName;
    /**
     * Text rather than a number, so a value like "Free for kids" is kept as written; DetailsTest
     * expects the details screen to show such a price as given.
     */
    private String price;
    private String startTime;
    private String title;
    private String type;
    private String typeDescription;
    private String organiserId;
    private String eventTypeId;
    private String eventId;

    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getOrganiserName() {
        return organiserName;
    }

    public void setOrganiserName(String organiserName) {
        this.organiserName = organiserName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getOrganiserId() {
        return organiserId;
    }

    public void setOrganiserId(String organiserId) {
        this.organiserId = organiserId;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
