package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window filled from a layout. initViews runs inside the constructor, so a subclass's
 * constructor can use the views right after calling super.
 */
public abstract class BasePopup extends PopupWindow {
    protected Activity activity;
    protected View parentView;
    protected View contentView;

    public BasePopup(Activity activity, int layoutId, View parentView, int width, int height) {
        super(width, height);
        this.activity = activity;
        this.parentView = parentView;
        this.contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(contentView);
        initViews();
        onInitComplete();
    }

    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onRelease();
    }

    protected abstract void initViews();

    protected abstract void onInitComplete();

    protected abstract void onRelease();
}
