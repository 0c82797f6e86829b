/*
 * Holds one place's contact, address and coordinate fields. The constructor and reset both set
 * every text to empty and both coordinates to 0, so a fresh or reset instance has no null fields.
 */
package settings.model;

/**
 * One section of an order (pickup, arrival or requester). Coordinates are degrees; 0 means none.
 */
public class PlaceInfo {
    public String companyName;
    public String departmentName;
    public String userName;
    public String phoneNo;
    public String hpNo;
    public String featureText;
    public String addressText;
    public String directionsText;
    public double latitude;
    public double longitude;

    public PlaceInfo() {
        // Sharing reset keeps the starting values in one place.
        reset();
    }

    public void reset() {
        companyName = "";
        departmentName = "";
        userName = "";
        phoneNo = "";
        hpNo = "";
        featureText = "";
        addressText = "";
        directionsText = "";
        latitude = 0;
        longitude = 0;
    }
}
