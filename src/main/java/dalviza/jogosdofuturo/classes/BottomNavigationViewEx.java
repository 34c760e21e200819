package dalviza.jogosdofuturo.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomNavigationView with setters for the look of its items; the design library's public API
 * is used where it has one, otherwise the item labels are changed directly.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without animation the selected label keeps the size of the others instead of growing.
     */
    public void enableAnimation(boolean enable) {
        // Only false does anything. Passing true leaves the sizes as they are, so it does not undo
        // an earlier call with false.
        if (!enable) {
            List<TextView> labels = getLabels();
            // Each item holds its small label, then its large (selected) one.
            for (int i = 0; i + 1 < labels.size(); i += 2)
                labels.get(i + 1).setTextSize(0, labels.get(i).getTextSize());
        }
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * TextView.setTextSize(float) takes sp. Both the small and the large label of every item get
     * this size, so the selected label no longer grows either.
     */
    public void setTextSize(float sp) {
        for (TextView label : getLabels())
            label.setTextSize(sp);
    }

    public void setTypeface(Typeface typeface) {
        for (TextView label : getLabels())
            label.setTypeface(typeface);
    }

    /**
     * The design library's icon size is one square side, so the larger side wins: 24 by 32 dp
     * gives 32 dp, which is 64 px at density 2.
     */
    public void setIconSize(int dpWidth, int dpHeight) {
        setItemIconSize((int) Utils.pxFromDp(getContext(), Math.max(dpWidth, dpHeight)));
    }

    private List<TextView> getLabels() {
        List<TextView> labels = new ArrayList<>();
        collectLabels(this, labels);
        return labels;
    }

    /**
     * Depth first in child order, so each item's small label comes just before its large one. The
     * pairing in enableAnimation rests on that order.
     */
    private static void collectLabels(View view, List<TextView> labels) {
        if (view instanceof TextView) {
            labels.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectLabels(((ViewGroup) view).getChildAt(i), labels);
        }
    }
}
