/*
 * List adapter that splits each string item at ": " into a title and a value and shows them in a
 * two-text row, coloring the value blue when it starts with a minus sign and red otherwise.
 */
package com.elbenor.idealbody;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class InfoListAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    private List<String> items;
    /**
     * Created lazily from the activity on the first getView call.
     */
    private LayoutInflater inflater;

    public InfoListAdapter(final Activity activity, final Context context, final List<String> items)
    {
        this.activity = activity;
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(final int i) {
        // Returns the index of the first item equal to item i, so duplicate strings share the id
        // of their first occurrence.
        return items.indexOf(getItem(i));
    }

    @Override
    public final View getView(final int i, View view, final ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row view is reused; only a null view is inflated.
        if (view == null)
         {
            view = inflater.inflate(R.layout.list_in_fragment_graph, null);
        }
        TextView nameType = view.findViewById(R.id.text_list_title);
        TextView text = view.findViewById(R.id.text_list_body);

        SpannableStringBuilder ssb = new SpannableStringBuilder();   // позволяет отдельным словам в строке задавать свои атрибуты (цвет и прочее)
        // Every item must contain ": " or reading index 1 throws. Example: "Weight: -2.5" gives
        // the title "Weight: " and the value "-2.5" in blue.
        String strName = items.get(i).split(": ")[0];
        String str = items.get(i).split(": ")[1];
        str = str.trim();
        ssb.append(str);

        if (str.startsWith("-")) {
            ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        text.setText(ssb);
        nameType.setText(String.format("%s: ", strName));

        return view;
    }
}
