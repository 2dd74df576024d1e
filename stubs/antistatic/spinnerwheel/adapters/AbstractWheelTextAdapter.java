// Stand-in for antistatic.spinnerwheel's AbstractWheelTextAdapter (library not served; see stubs/ in the README).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the wheel's item views: each item is inflated from the item layout and the text view
 * with the item text id gets getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {
    /** No layout resource. */
    public static final int NO_RESOURCE = 0;

    private final LayoutInflater inflater;
    private final int itemResourceId;
    private int itemTextResourceId;

    /** emptyItemResource is not used: this wheel shows no empty items. */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int emptyItemResource) {
        this.itemResourceId = itemResource;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** convertView is not reused: the wheel makes each item view once. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = inflater.inflate(itemResourceId, parent, false);
        ((TextView) view.findViewById(itemTextResourceId)).setText(getItemText(index));
        return view;
    }
}
