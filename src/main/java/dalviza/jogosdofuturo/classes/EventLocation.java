/*
 * Describes one place where events happen: coordinates, name, address, phone and the titles of its
 * events. One constructor takes only an address, one takes a single event title as built by
 * LoadEvents, and one copies a JSON array of titles as built by LoadEventsLocations. toString and
 * getFullAddresstoString turn these fields into display text, each line shown only when its part
 * has text.
 */
package dalviza.jogosdofuturo.classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventLocation {

    //<editor-fold desc="Attributes">

    private LatLng gpslocation;

    private String locationame;

    private String street;

    private String postcode;

    private String city;

    private String phone;

    private String email;

    /**
     * Titles of the events held at this place, in the order received; getEventstoString and
     * toString print one per line.
     */
    private List<String> events;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    /**
     * Constructor
     * */
    public EventLocation(LatLng gpslocation, String locationame, String street, String postcode, String city)
    {
        this.gpslocation = gpslocation;
        this.locationame = locationame;
        this.street = street;
        this.postcode = postcode;
        this.city = city;
        // No phone and no events, so the texts built from them leave those lines out.
        this.phone = "";
        events = new ArrayList<>();
    }

    /**
     * Constructor
     * */
    public EventLocation(LatLng gpslocation, String locationame, String street, String postcode, String city, String phone, String event)
    {
        this.gpslocation = gpslocation;
        this.locationame = locationame;
        this.street = street;
        this.postcode = postcode;
        this.city = city;
        this.phone = phone;

        // LoadEvents passes the event's own title here, so each location built from an event lists
        // just that one event.
        events = new ArrayList<>();
        events.add(event);
    }

    /**
     * Constructor
     * */
    public EventLocation(LatLng gpslocation, String locationame, String street, String postcode, String city, String phone, JSONArray eventsarray) throws JSONException {
        this.gpslocation = gpslocation;
        this.locationame = locationame;
        this.street = street;
        this.postcode = postcode;
        this.city = city;
        this.phone = phone;

        events = new ArrayList<>();
        // Entries are copied as text in array order. A JSONException here reaches the caller, so
        // LoadEventsLocations keeps its earlier list.
        for (int i = 0; i < eventsarray.length(); i++)
        {
            events.add(eventsarray.getString(i));
        }
    }

    //</editor-fold>

    //<editor-fold desc="GET-SET">

    public LatLng getGpslocation() {
        return this.gpslocation;
    }

    public String getLocationame() {
        return this.locationame;
    }

    public String getStreet() {
        return this.street;
    }

    public String getPostcode() {
        return this.postcode;
    }

    public String getCity() {
        return this.city;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getEmail() {
        return email;
    }

    //</editor-fold>

    //<editor-fold desc="toString">

    /**
     * Get all events associated to this location
     *
     * @return String containing all associated events
     */
    public String getEventstoString()
    {
        // For titles A and B the builder holds A, newline, B, newline; cutting the last character
        // leaves one line break between them. With no events the result is empty.
        StringBuilder all = new StringBuilder();

        for (String e:
             events) {
            all.append(e).append("\n");
        }

        // remove the trailing line break
        if (all.length() > 0)
            all.setLength(all.length() - 1);

        return all.toString();
    }

    /**
     * Get event address as a formated string
     *
     * @return String containing the event location address
     */
    public String getFullAddresstoString()
    {
        // Street and postcode share a line when either has text; for example, a street with an
        // empty postcode gives the street followed by a space. The GPS line has no trailing
        // newline. A null street, postcode, city or phone throws NullPointerException, since
        // isEmpty is called on it.
        return (street.isEmpty() && postcode.isEmpty() ? "" : street + " " + postcode + "\n") +
                (city.isEmpty() ? "" : "Localidade: " + city + "\n") +
                (phone.isEmpty() ? "" : "Contacto: " + phone + "\n") +
                (gpslocation != null ? "GPS: " + gpslocation.latitude + " , " + gpslocation.longitude : "");
    }

    /**
     * Get event location as a formated string
     *
     * @return String containing the event location
     */
    @Override
    public String toString()
    {
        StringBuilder all = new StringBuilder();

        // The heading depends on the count: nothing for zero, Evento: on the same line as a single
        // title, and Eventos: on its own line before several.
        switch (events.size())
        {
            case 0: all.append("");
                    break;
            case 1: all.append("Evento: ");
                    break;
            default: all.append("Eventos:\n");
                     break;
        }


        for (String e:
             events) {
            all.append(e).append("\n");
        }

        // The address part follows the same rules as getFullAddresstoString, so both produce the
        // same address lines.
        return all.toString() +
                (street.isEmpty() && postcode.isEmpty() ? "" : street + " " + postcode + "\n") +
                (city.isEmpty() ? "" : "Localidade: " + city + "\n") +
                (phone.isEmpty() ? "" : "Contacto: " + phone + "\n") +
                (gpslocation != null ? "GPS: " + gpslocation.latitude + " , " + gpslocation.longitude : "");
    }

    //</editor-fold>
}
