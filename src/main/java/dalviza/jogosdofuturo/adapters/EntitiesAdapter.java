/*
 * Supplies a list or grid with one image row per Entity, read from the list given to the
 * constructor. getView reuses a recycled row when one is offered, finds its ImageView through a
 * holder stored as the row's tag, and shows the entity's bitmap or a placeholder drawable when the
 * entity has none.
 */
package dalviza.jogosdofuturo.adapters;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.Entity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EntitiesAdapter extends ArrayAdapter<Entity> {

    private Context context;
    private List<Entity> entityItem;

    public EntitiesAdapter(Context context, int layoutResourceId, ArrayList<Entity> listofEntity) {
        super(context, layoutResourceId, listofEntity);
        this.context = context;
        this.entityItem = listofEntity;
    }

    public int getCount() {
        return entityItem.size();
    }

    public Entity getItem(int position) {
        return entityItem.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // The local variable has the same name as the field, so the field has to be reached
        // through this.
        Entity entityItem = this.entityItem.get(position);
        ViewHolderItem viewHolder = new ViewHolderItem();

        // The holder is attached as the tag only when a row is inflated, so the cast in the else
        // branch relies on every recycled row having been made here.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.entity_item, null);
            viewHolder.imageViewItem = itemView.findViewById(R.id.image_org);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // A null bitmap still resets the ImageView to the placeholder, so a recycled row never
        // keeps the previous entity's picture.
        if (entityItem.getImage() != null) {
            viewHolder.imageViewItem.setImageBitmap(entityItem.getImage());
        } else {
            viewHolder.imageViewItem.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
        }

        return itemView;
    }

    static class ViewHolderItem {
        ImageView imageViewItem;
    }

}
