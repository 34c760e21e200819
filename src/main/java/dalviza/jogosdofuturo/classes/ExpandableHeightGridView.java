package dalviza.jogosdofuturo.classes;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so it does not scroll by itself
 * inside a scrolling container.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Off by default, so the grid measures as a plain GridView until setExpanded(true).
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size AT_MOST allows lets the grid measure every row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
            // The parent then lays the grid out at its full height. setExpanded(false) leaves this
            // fixed height in place.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
