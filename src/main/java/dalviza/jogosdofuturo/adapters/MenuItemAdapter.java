/*
 * Backs the navigation grid with nine fixed entries built in the constructor from string and
 * drawable resources. itemname and imgid are parallel arrays: index i holds the label and the icon
 * of the same entry, so both must change together. getItem returns the icon resource id and
 * getItemTitle returns the label. getView recycles rows through a tag holder and tints each icon
 * with a colour-state selector.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.R;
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
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MenuItemAdapter extends BaseAdapter {

    private Context mContext;

    private String[] itemname;

    private Integer[] imgid;

    public MenuItemAdapter(Context c) {

        this.mContext = c;

        // This order sets the grid order and must line up with imgid below.
        this.itemname = new String[]{mContext.getString(R.string.nav_title_home), mContext.getString(R.string.nav_title_news), mContext.getString(R.string.nav_title_program),
                mContext.getString(R.string.nav_title_entity), mContext.getString(R.string.nav_title_form), mContext.getString(R.string.nav_title_map),
                mContext.getString(R.string.nav_title_newsletter), mContext.getString(R.string.nav_title_contact), mContext.getString(R.string.nav_title_info)};

        this.imgid = new Integer[]{R.drawable.ic_menu_home, R.drawable.ic_menu_news, R.drawable.ic_menu_program,
                R.drawable.ic_menu_entity, R.drawable.ic_menu_form, R.drawable.ic_menu_map, R.drawable.ic_menu_newsletter, R.drawable.ic_menu_contact, R.drawable.ic_menu_info};
    }

    /**
     * The count follows imgid, so the label array must be at least as long or getView throws for
     * the extra positions.
     */
    public int getCount() {
        return imgid.length;
    }

    /**
     * Returns the drawable resource id boxed as an Integer, not the label.
     */
    public Object getItem(int position) {
        return imgid[position];
    }

    public String getItemTitle(int position) {
        return itemname[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        ViewHolderItem viewHolder = new ViewHolderItem();

        if (convertView == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity or
            // this line throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Inflating against parent with attach set to false applies the grid's layout params
            // while leaving it to the grid to add the view.
            itemView = inflater.inflate(R.layout.grid_item, parent, false);
            viewHolder.textViewItem = itemView.findViewById(R.id.icon_text);
            viewHolder.imageViewItem = itemView.findViewById(R.id.icon_image);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        viewHolder.textViewItem.setText(itemname[position].toUpperCase());
        viewHolder.textViewItem.setTypeface(FontCache.get("fonts/MYRIADPRO-SEMIBOLD.OTF", mContext));


        // The position goes on the label's own tag, separate from the holder stored on the row.
        viewHolder.textViewItem.setTag(position);
        // This plain icon is replaced a few lines below by the tinted wrapper.
        viewHolder.imageViewItem.setImageResource(imgid[position]);

        // Wrapping lets DrawableCompat apply the selector tint, so the icon colour follows the
        // view's state.
        Drawable draw = ContextCompat.getDrawable(mContext, imgid[position]);
        Drawable wrappedDrawable = DrawableCompat.wrap(draw);
        DrawableCompat.setTintList(wrappedDrawable, mContext.getResources().getColorStateList(R.color.item_color_icon_selector));
        viewHolder.imageViewItem.setImageDrawable(wrappedDrawable);

        return itemView;
    }

    static class ViewHolderItem {
        TextView textViewItem;
        AppCompatImageView imageViewItem;
    }
}
