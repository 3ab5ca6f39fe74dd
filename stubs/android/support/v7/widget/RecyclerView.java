package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the obfuscated support RecyclerView: androidx's, under its short names. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public int f(View child) {
        return getChildAdapterPosition(child);
    }

    public w b(int position) {
        return (w) findViewHolderForAdapterPosition(position);
    }

    /** The obfuscated Adapter: androidx's, whose calls reach the short names. */
    public abstract static class a_2 extends Adapter<w> {
        public abstract int a();

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public void a(RecyclerView recyclerView) {
        }

        public void c() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return a();
        }

        @Override
        public w onCreateViewHolder(ViewGroup parent, int viewType) {
            return a(parent, viewType);
        }

        @Override
        public void onBindViewHolder(w holder, int position) {
            a(holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
            a((RecyclerView) recyclerView);
        }
    }

    /** The obfuscated ViewHolder: androidx's, with itemView as a. */
    public static class w extends ViewHolder {
        public final View a;

        public w(View itemView) {
            super(itemView);
            a = itemView;
        }

        public int e() {
            return getAdapterPosition();
        }
    }
}
