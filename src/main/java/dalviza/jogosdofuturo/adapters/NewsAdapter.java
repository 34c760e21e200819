/*
 * Builds one feed row per New: a bold title, a date, an image or a placeholder, and an intro
 * excerpt styled with spans. The intro HTML is turned into plain text and trimmed, then a space
 * and the read-more string are appended. A light typeface covers the excerpt, and red colour, bold
 * type and 80% size cover the appended tail. setNewItems swaps the list contents in place, and
 * getCount and getItem come from ArrayAdapter.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.CustomFontTypeFaceSpan;
import dalviza.jogosdofuturo.classes.FontCache;
import dalviza.jogosdofuturo.classes.New;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends ArrayAdapter<New> {

    private Context context;
    private List<New> newItem;

    public NewsAdapter(Context context, int layoutResourceId, ArrayList<New> listofNews) {
        super(context, layoutResourceId, listofNews);
        this.context = context;
        this.newItem = listofNews;
    }

    /**
     * Keeps the same list object and replaces its contents, so the constructor's list reference
     * sees the new items.
     */
    public void setNewItems(List<New> listofNews) {
        this.newItem.clear();
        this.newItem.addAll(listofNews);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        New news = this.newItem.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, whether or not a recycled row is offered.
        View rowView = mInflater.inflate(R.layout.item_feed, null);

        TextView title_text = rowView.findViewById(R.id.noticias_titulo);
        TextView description_text = rowView.findViewById(R.id.noticias_descricao);

        TextView date_text = rowView.findViewById(R.id.noticas_data);
        date_text.setTypeface(FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", context));

        ImageView imageView = rowView.findViewById(R.id.iv_noticias);

        title_text.setText(news.getTitle());
        title_text.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", context));

        // Pairs of newlines collapse to one and U+FFFC object-replacement characters are removed
        // before parsing; toString then drops any markup spans fromHtml produced.
        String introText = Html.fromHtml(news.getIntroText().replaceAll("\n\n","\n").replaceAll("\uFFFC", "")).toString();

        // Drops the last two characters, the trailing newlines fromHtml leaves after a paragraph;
        // text shorter than two characters becomes empty.
        introText = introText.substring(0, Math.max(0, introText.length() - 2));

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(introText);

        // This index splits the excerpt from the tail: with a 40-character excerpt, the light span
        // covers 0 to 40, and the tail styles start at 40, which includes the added space.
        int transLocation = introText.length();

        ssb.append(" ").append(context.getString(R.string.read_more));

        CustomFontTypeFaceSpan typeFaceSpan = new CustomFontTypeFaceSpan("", FontCache.get("fonts/MyriadPro-Light.otf", context));
        // EXCLUSIVE_EXCLUSIVE stops a span from spreading to text inserted at its edges.
        ssb.setSpan(typeFaceSpan, 0, transLocation,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.RED);
        ssb.setSpan(foreSpan, transLocation, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomFontTypeFaceSpan typeFaceSpan2 = new CustomFontTypeFaceSpan("", FontCache.get("fonts/MYRIADPRO-BOLD.OTF", context));
        ssb.setSpan(typeFaceSpan2, transLocation, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 0.8f draws the tail at 80% of the view's text size.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        ssb.setSpan(sizeSpan, transLocation, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        description_text.setText(ssb);

        // The pattern prints year-month-day with the month and day padded to two digits, using the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date_text.setText(dateFormat.format(news.getData().getTime()));

        // A null image shows the placeholder drawable instead.
        if (news.getImage() != null){
            imageView.setImageBitmap(news.getImage());
        }else{
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
        }


        return rowView;
    }

}
