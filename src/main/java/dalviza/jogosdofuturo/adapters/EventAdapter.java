/*
 * Builds one agenda row per Event, with two tinted circle icons, the start date split into
 * weekday, month and day labels, and start and end times. setEventItems swaps the contents of the
 * list the adapter reads. getView inflates a new row on every call without using convertView.
 * Typefaces come from FontCache, keyed by asset path.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.Event;
import dalviza.jogosdofuturo.classes.FontCache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends ArrayAdapter<Event> {

    private Context context;
    private List<Event> eventItem;

    public EventAdapter(Context context, int layoutResourceId, ArrayList<Event> listofEvent) {
        super(context, layoutResourceId, listofEvent);
        this.context = context;
        this.eventItem = listofEvent;
    }

    /**
     * Keeps the same list object and replaces only its contents, so any other reference to it,
     * including the list passed to the constructor, sees the new events.
     */
    public void setEventItems(List<Event> listofEvent) {
        this.eventItem.clear();
        this.eventItem.addAll(listofEvent);
    }

    public int getCount() {
        return eventItem.size();
    }

    public Event getItem(int position) {
        return eventItem.get(position);
    }

    /**
     * Every position reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Event event = this.eventItem.get(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(R.layout.event_item, null);

        AppCompatImageView circularBlueImage = rowView.findViewById(R.id.circularblue);
        AppCompatImageView circularRedImage = rowView.findViewById(R.id.circularred);

        // The drawable is wrapped first so that DrawableCompat can apply a colour-state tint,
        // which changes the circle's colour with the view's state.
        Drawable circular_blue = ContextCompat.getDrawable(context, R.drawable.circular_blue);
        Drawable wrappedBlue = DrawableCompat.wrap(circular_blue);
        DrawableCompat.setTintList(wrappedBlue, context.getResources().getColorStateList(R.color.item_color_icon_selector3));
        circularBlueImage.setImageDrawable(wrappedBlue);

        Drawable circular_red = ContextCompat.getDrawable(context, R.drawable.circular_red);
        Drawable wrappedRed = DrawableCompat.wrap(circular_red);
        DrawableCompat.setTintList(wrappedRed, context.getResources().getColorStateList(R.color.item_color_icon_selector2));
        circularRedImage.setImageDrawable(wrappedRed);

        TextView weekdayText = rowView.findViewById(R.id.ev_ano);
        weekdayText.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", context));

        TextView monthText = rowView.findViewById(R.id.ev_mes);
        monthText.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", context));

        TextView dayText = rowView.findViewById(R.id.ev_dia);
        dayText.setTypeface(FontCache.get("fonts/MyriadPro-Black.otf", context));

        TextView startTimeText = rowView.findViewById(R.id.ev_horaInicio);
        startTimeText.setTypeface(FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", context));

        TextView textCategory = rowView.findViewById(R.id.ev_categoria);
        textCategory.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", context));

        TextView endTimeText = rowView.findViewById(R.id.ev_horaFim);
        endTimeText.setTypeface(FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", context));

        // The event title goes into the view whose name says category.
        textCategory.setText(event.getTitle());

        // A null start hides the start container and skips all of the date and start-time text.
        if ((event.getStartevent() == null)) {
            rowView.findViewById(R.id.container_horaInicio).setVisibility(View.GONE);
        } else {
            // Weekday and month names use the default locale, cut to three characters and
            // upper-cased; in English, Wednesday becomes "WED" and March becomes "MAR".
            weekdayText.setText(String.valueOf(event.getStartevent().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())).substring(0, 3).toUpperCase());
            monthText.setText(String.valueOf(event.getStartevent().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())).substring(0, 3).toUpperCase());
            // The day of the month is not padded, so the 5th shows as "5".
            dayText.setText(String.valueOf(event.getStartevent().get(Calendar.DAY_OF_MONTH)));

            // The hour is a 24-hour value with no padding and the minutes are padded to two
            // digits, so 9:05 shows as "9:05" and 14:30 as "14:30".
            startTimeText.setText(String.valueOf(event.getStartevent().get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format(Locale.getDefault(), "%02d", event.getStartevent().get(Calendar.MINUTE)));
        }

        // Start and end are checked separately, so an event with only a start still shows its date
        // and start time.
        if ((event.getEndevent() == null)) {
            rowView.findViewById(R.id.container_horaFim).setVisibility(View.GONE);
        } else {
            endTimeText.setText(String.valueOf(event.getEndevent().get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format(Locale.getDefault(), "%02d", event.getEndevent().get(Calendar.MINUTE)));
        }

        return rowView;
    }

}
