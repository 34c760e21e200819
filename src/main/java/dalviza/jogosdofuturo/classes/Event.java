/*
 * Holds one event from the web service, with an optional location and start and end times parsed
 * from text into Calendar values. ApplicationData builds events from JSON rows, filters them by
 * start day in getEventsByDate and stores them through Gson.
 */
package dalviza.jogosdofuturo.classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Event {

    //<editor-fold desc="Attributes">

    private Calendar startevent;

    private Calendar endevent;

    private EventLocation eventlocation;

    private String eventurl;

    private String title;

    private String description;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    /**
     * Constructor
     * */
    public Event(String eventurl, EventLocation eventlocation, String startevent, String endevent, String title, String description)
    {
        // Both times must be in yyyy-MM-dd HH:mm:ss form and are read in the device's default time
        // zone; a null string leaves that time null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            this.eventurl = eventurl;
            this.eventlocation = eventlocation;

            if(startevent != null)
            {
                this.startevent = Calendar.getInstance();
                this.startevent.setTime(format.parse(startevent));
            }
            else
            {
                this.startevent = null;
            }

            if(endevent != null)
            {
                this.endevent =  Calendar.getInstance();
                this.endevent.setTime(format.parse(endevent));
            }
            else
            {
                this.endevent = null;
            }

            this.title = title;
            this.description = description;
        }
        catch (ParseException e)
        {
            // A malformed time is printed and swallowed. Fields are set in order, so a bad start
            // leaves the end time, title and description null, while the URL and location are
            // already kept.
            e.printStackTrace();
        }
    }

    //</editor-fold>

    //<editor-fold desc="GET-SET">

    public EventLocation getEventlocation() {
        return this.eventlocation;
    }

    public Calendar getStartevent() {
        return this.startevent;
    }

    public Calendar getEndevent() {
        return this.endevent;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return description;
    }

    public String getEventurl() {
        return eventurl;
    }

    //</editor-fold>
}
