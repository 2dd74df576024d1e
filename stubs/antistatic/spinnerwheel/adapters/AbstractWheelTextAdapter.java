// Stand-in for antistatic.spinnerwheel's AbstractWheelTextAdapter (library not served; see stubs/ in the README).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the wheel's item views: each item is inflated from the item layout and the text view
 * with the item text id (or the item view itself, if it is a TextView) gets getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {
    /** No layout resource. */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /** Layout of the empty item; kept for the constructor's signature, this wheel shows no empty items. */
    protected int emptyItemResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int emptyItemResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.emptyItemResourceId = emptyItemResource;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = itemResourceId == NO_RESOURCE ? new TextView(context)
                    : inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = itemTextResourceId == NO_RESOURCE && view instanceof TextView
                ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return view;
    }
}
