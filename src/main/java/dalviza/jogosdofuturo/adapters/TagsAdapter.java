/*
 * Offers the given tags with an extra first entry labelled "Todas" and id 0. The constructor
 * copies the tags into values and inserts that entry at index 0. getCount, getItem and getItemId
 * read values, so position 0 is the added entry and the given tags start at position 1.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.classes.Tag;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TagsAdapter extends ArrayAdapter<Tag> {

    private Context context;
    private ArrayList<Tag> values;

    public TagsAdapter(Context context, int layoutResourceId, ArrayList<Tag> items) {
        super(context, layoutResourceId, items);
        this.context = context;

        ArrayList<Tag> tagsItem = new ArrayList<>();
        tagsItem.addAll(items);

        // Inserting at index 0 moves every given tag up one position, so a tag's position is its
        // list index plus one.
        tagsItem.add(0, new Tag(0, "Todas"));

        this.values = tagsItem;
    }


    public int getCount() {
        return values.size();
    }

    public Tag getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
}
