/*
 * Shows a list of Games in a RecyclerView. onCreateViewHolder inflates a list_item row, whose four
 * views ViewHolder looks up once. onBindViewHolder then fills those views from the Games at the
 * row's position. The list is kept by reference and typed as Object, so every element must be a
 * Games or binding throws ClassCastException. A tap on a row goes through ViewHolder.onClick to
 * the listener given to setClickListener, together with the row's adapter position.
 */
package com.torsaren.instant.games;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists the Games of a feed: image, name, description and categories; a tapped row is handed to
 * the ItemClickListener with its position.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    private List<Object> gameList;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public ListAdapter(Context context, List<Object> gameList) {
        this.inflater = LayoutInflater.from(context);
        this.gameList = gameList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are applied.
        return new ViewHolder(inflater.inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Games games = (Games) gameList.get(position);
        holder.tvName.setText(games.getName());
        holder.tvDescription.setText(games.getDescription());
        // For example, the categories ["Cars","Speed"] show as "Cars, Speed".
        holder.tvCategories.setText(TextUtils.join(", ", games.getCategories()));
        // The image is loaded into the row's view asynchronously, so ImageLoader must already be
        // initialised when the first row binds.
        ImageLoader.getInstance().displayImage(games.getImagePath(), holder.ivFood);
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivFood;
        TextView tvName;
        TextView tvDescription;
        TextView tvCategories;

        ViewHolder(View itemView) {
            super(itemView);
            ivFood = itemView.findViewById(R.id.ivFood);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvCategories = itemView.findViewById(R.id.tvCategories);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While no listener is set, taps are ignored.
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                // changing, and the listener receives that value as is.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
