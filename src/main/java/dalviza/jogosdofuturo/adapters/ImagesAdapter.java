/*
 * Lists image attachments, each row showing the thumbnail bitmap, the file name and a remove icon.
 * The list given to the constructor is kept as values, and getCount, getItem and getView read it.
 * removeByIndex deletes from that list, so the next redraw drops that row.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.Image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImagesAdapter extends ArrayAdapter<Image> {

    private Context context;
    private ArrayList<Image> values;

    public ImagesAdapter(Context context, int layoutResourceId, ArrayList<Image> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.values = items;
    }


    public int getCount() {
        return values.size();
    }

    public Image getItem(int position) {
        return values.get(position);
    }

    /**
     * The id equals the position, so ids move when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Later items shift down one index; a position outside the list makes ArrayList throw.
     */
    public void removeByIndex(int position) {
        values.remove(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Image image = this.values.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, whether or not a recycled row is offered.
        View rowView = mInflater.inflate(R.layout.image_item, null);

        ImageView thumbimage = rowView.findViewById(R.id.attachmentimage);
        ImageView deleteimage = rowView.findViewById(R.id.attachmentdelete);
        TextView textImage1 = rowView.findViewById(R.id.textViewfilename);

        textImage1.setText(image.getName());
        thumbimage.setImageBitmap(image.getBitmap());
        // Only the icon is set here; no click handling is attached in this adapter.
        deleteimage.setImageResource(R.drawable.ic_remove);

        return rowView;
    }
}
