/*
 * Holds one news item: its link, title, intro text, publish day and optional picture.
 * ApplicationData builds items through the constructors that take text dates, and Gson saves them
 * without the transient picture.
 */
package dalviza.jogosdofuturo.classes;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class New {

    private String newsUrl;

    private String title;

    private String introText;

    /**
     * The publish day as a Calendar at midnight in the default time zone, since only the date part
     * is parsed.
     */
    private Calendar data;

    @Expose(serialize = false, deserialize = false)
    private transient Bitmap image;

    public New (String newsUrl, String title, String introText, Calendar data, Bitmap imagem)
    {
        this.newsUrl = newsUrl;
        this.title = title;
        this.introText = introText;
        this.data = data;
        this.image = imagem;
    }

    public New (String newsUrl, String title, String introText, String publishdate, Bitmap imagem)
    {
        // publishdate is read as yyyy-MM-dd, and parsing stops once the pattern matches, so a day
        // followed by a clock time keeps only the day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            this.newsUrl = newsUrl;
            this.title = title;
            this.introText = introText;
            data =  Calendar.getInstance();
            this.data.setTime(format.parse(publishdate));
            this.image = imagem;
        }
        catch (ParseException e)
        {
            // On a malformed date the error is printed and data keeps the current moment from
            // Calendar.getInstance. The picture stays unset, while the link, title and intro are
            // already stored.
            e.printStackTrace();
        }
    }

    /**
     * Same parsing for items whose images value is empty; image stays null.
     */
    public New (String newsUrl, String title, String introText, String publishdate)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            this.newsUrl = newsUrl;
            this.title = title;
            this.introText = introText;
            data =  Calendar.getInstance();
            this.data.setTime(format.parse(publishdate));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroText() {
        return introText;
    }

    public Calendar getData() {
        return data;
    }

    public Bitmap getImage() {
        return image;
    }
}
