/*
 * A bean of text fields for one consumer, written to and read from the Firebase database through
 * its getters and setters. Keys come from the method names, so getCons_no is stored as cons_no and
 * a node key rubber_tube_insp_date is filled through setRubber_tube_insp_date. Renaming an
 * accessor changes the stored key. Fields that were never set stay null.
 */
package in.brabevel.wizzotracker.utils.model;

public class ReceiverInfo {
    private String name;
    private String cons_no;
    private String address;
    private String mobile_no;
    private String cons_city;
    /**
     * Dates are text, and the tests expect saved values such as 2024-03-07.
     */
    private String rubber_tube_insp_date;
    private String mandatory_check_date;
    /**
     * Coordinates are text too, so a saved fix compares as "18.5" and not as a number.
     */
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCons_no() {
        return cons_no;
    }

    public void setCons_no(String cons_no) {
        this.cons_no = cons_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getCons_city() {
        return cons_city;
    }

    public void setCons_city(String cons_city) {
        this.cons_city = cons_city;
    }

    public String getRubber_tube_insp_date() {
        return rubber_tube_insp_date;
    }

    public void setRubber_tube_insp_date(String rubber_tube_insp_date) {
        this.rubber_tube_insp_date = rubber_tube_insp_date;
    }

    public String getMandatory_check_date() {
        return mandatory_check_date;
    }

    public void setMandatory_check_date(String mandatory_check_date) {
        this.mandatory_check_date = mandatory_check_date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
