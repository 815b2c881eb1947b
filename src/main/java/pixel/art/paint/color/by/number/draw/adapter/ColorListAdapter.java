package pixel.art.paint.color.by.number.draw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;

/**
 * The numbered palette of the paint screen: one swatch per colour, numbered from 1, with a bar of
 * how many of its regions are filled and a tick once all are. Picking a swatch (by a tap or by
 * {@link #setSelected}) tells the item listener; a colour's last region filled tells the
 * colour-filled listener.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.Holder> {

    /** Asked before a tap is taken: false drops it. */
    public interface OnClickEnableListener {
        boolean isClickEnabled();
    }

    /** A colour picked; {@code isSelectedColor} when it was already the picked one. */
    public interface OnItemClickListener {
        void onItemClick(ColorInfo info, boolean isSelectedColor);
    }

    public interface OnColorFilledListener {
        void onColorFilled(int position);
    }

    private final Context mContext;
    private final List<ColorInfo> mData = new ArrayList<>();
    private int mSelected = -1;
    private OnClickEnableListener mClickEnableListener;
    private OnItemClickListener mItemClickListener;
    private OnColorFilledListener mColorFilledListener;

    public ColorListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ColorInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnClickEnableListener(OnClickEnableListener listener) {
        mClickEnableListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnColorFilledListener(OnColorFilledListener listener) {
        mColorFilledListener = listener;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    /** Picks the colour at {@code position}, as a tap on it would. */
    public void setSelected(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        boolean wasSelected = position == mSelected;
        int old = mSelected;
        mSelected = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mData.get(position), wasSelected);
        }
    }

    /** Shows a region's fill on its colour; when that colour is done, tells the listener. */
    public void updateFillProcess(RegionInfo info) {
        for (int i = 0; i < mData.size(); i++) {
            ColorInfo color = mData.get(i);
            if (color.color.equalsIgnoreCase(info.color)) {
                notifyItemChanged(i);
                if (color.finishedCount >= color.totalCount && mColorFilledListener != null) {
                    mColorFilledListener.onColorFilled(i);
                }
                return;
            }
        }
    }

    /** Every colour empty ({@code reset}) or every colour done. */
    public void updateAllDataStatus(boolean reset) {
        for (ColorInfo info : mData) {
            info.finishedCount = reset ? 0 : info.totalCount;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.paint_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ColorInfo info = mData.get(position);
        int color = Color.parseColor(info.color);
        boolean done = info.finishedCount >= info.totalCount;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        swatch.setStroke(position == mSelected ? 6 : 2, position == mSelected ? Color.BLACK : Color.LTGRAY);
        holder.number.setBackground(swatch);
        holder.number.setText(done ? "\u2713" : String.valueOf(position + 1));
        // black text on light colours, white on dark ones
        holder.number.setTextColor(Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000 ? Color.BLACK : Color.WHITE);
        holder.progress.setMax(Math.max(1, info.totalCount));
        holder.progress.setProgress(info.finishedCount);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION || (mClickEnableListener != null && !mClickEnableListener.isClickEnabled())) {
                return;
            }
            setSelected(at);
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView number;
        final ProgressBar progress;

        Holder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.paint_color_num);
            progress = itemView.findViewById(R.id.paint_color_progress);
        }
    }
}
