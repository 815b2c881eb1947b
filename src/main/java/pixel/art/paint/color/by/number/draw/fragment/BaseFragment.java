/*
 * Base for the home tabs: the view comes from getContentLayout, and showGrid fills a RecyclerView
 * grid in it with an adapter that delegates image loading and clicks to a GridBinder.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.R;

/**
 * A home fragment: its view comes from getContentLayout, by default the picture grid that showGrid
 * fills (a grid of images with an empty-list note).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Subclasses may return another layout, but showGrid needs one that holds home_grid and
     * home_grid_empty.
     */
    public View getContentLayout(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.home_grid, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getContentLayout(container);
    }

    /**
     * bind loads an item's picture into its cell; onClick gets the item and the tapped cell view.
     */
    protected interface GridBinder<T> {
        void bind(T item, ImageView image);

        void onClick(T item, View view);
    }

    /** Shows items in this fragment's picture grid, or the empty note when there are none. */
    protected <T> void showGrid(int columns, List<T> list, final GridBinder<T> binder) {
        // A copy, so later changes to the caller's list cannot change the adapter's count; null
        // shows as empty.
        final List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        // getView is set only after onCreateView returns, so showGrid must be called from
        // onViewCreated or later.
        View root = getView();
        RecyclerView grid = root.findViewById(R.id.home_grid);
        TextView empty = root.findViewById(R.id.home_grid_empty);
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setLayoutManager(new GridLayoutManager(getContext(), columns));
        // Each call replaces the grid's adapter and layout manager.
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false);
                // An empty subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Captured per bind, so a click reports the item the cell showed when it was
                // bound.
                final T item = items.get(position);
                binder.bind(item, (ImageView) holder.itemView.findViewById(R.id.home_grid_image));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binder.onClick(item, v);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }
}
