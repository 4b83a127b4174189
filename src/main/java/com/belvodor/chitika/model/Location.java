/*
 * Holds a location's name, district and coordinates as public mutable strings, which the single
 * constructor sets together.
 */
package com.belvodor.chitika.model;

/**
 * Location model
 * */
public class Location {

    public String locName;
    public String locDistrict;
    public String locCoordinates;

    public Location(String locName, String locDistrict, String locCoordinates) {
        this.locName = locName;
        this.locDistrict = locDistrict;
        this.locCoordinates = locCoordinates;
    }

}
