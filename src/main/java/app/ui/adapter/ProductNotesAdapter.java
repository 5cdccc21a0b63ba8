/*
 * Binds a list of product introductions to a RecyclerView, one cell each, by inflating
 * item_product_note and filling its one text view with that introduction's non-empty entries
 * joined by line breaks. The constructor keeps the list passed in rather than a copy, so later
 * changes to it show only after the adapter is notified.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.PayProductIntroBean;

import java.util.ArrayList;

/**
 * The purchase notes grid: one cell per product introduction, its entries (type1..type8) one per line.
 */
public class ProductNotesAdapter extends RecyclerView.Adapter<ProductNotesAdapter.Holder> {
    private final ArrayList<PayProductIntroBean> items;

    public ProductNotesAdapter(ArrayList<PayProductIntroBean> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_note, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PayProductIntroBean b = items.get(position);
        StringBuilder sb = new StringBuilder();
        // The eight entries go in fixed order, type1 to type8, and null or empty ones are skipped:
        // type1 "A", type2 empty and type3 "B" give "A\nB".
        for (String s : new String[]{b.type1, b.type2, b.type3, b.type4, b.type5, b.type6, b.type7, b.type8}) {
            if (TextUtils.isEmpty(s)) continue;
            // The separator goes before every entry but the first, so there is no leading or
            // trailing line break; with all eight entries empty the cell shows empty text.
            if (sb.length() > 0) sb.append('\n');
            sb.append(s);
        }
        holder.note.setText(sb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView note;

        Holder(View itemView) {
            super(itemView);
            note = itemView.findViewById(R.id.tv_note);
        }
    }
}
