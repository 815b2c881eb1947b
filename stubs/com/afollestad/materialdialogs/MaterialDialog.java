// Stand-in for MaterialDialog (com.afollestad.materialdialogs.MaterialDialog), whose served builds
// need the old support library: a platform Dialog laid out in code with a title, content, progress
// bar, single-choice list or custom view, and negative / positive buttons. A button runs its
// callback, then closes the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Unlike the library's dialog, this stub lays out plain platform widgets in code, with sizes,
 * padding and text sizes fixed by the values set here.
 */
public class MaterialDialog extends Dialog {
    private final Builder builder;
    private ListView listView;
    private int selectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        if (builder.backgroundColor != null && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
    }

    public ListView getListView() {
        return listView;
    }

    private int dp(int v) {
        return Math.round(v * getContext().getResources().getDisplayMetrics().density);
    }

    private View buildContent() {
        final Context ctx = getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.backgroundColor != null) root.setBackgroundColor(builder.backgroundColor);
        boolean bare = builder.customView != null && builder.title == null && builder.content == null
                && builder.positiveText == null && builder.negativeText == null;
        if (!bare) root.setPadding(dp(24), dp(20), dp(24), dp(8));
        LinearLayout.LayoutParams full = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (builder.title != null) {
            TextView title = new TextView(ctx);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(12));
            root.addView(title, full);
        }
        if (builder.progress) {
            ProgressBar progressBar = builder.indeterminate ? new ProgressBar(ctx)
                    : new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminate);
            if (!builder.indeterminate) progressBar.setMax(builder.max);
            root.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.content != null) {
            TextView content = new TextView(ctx);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setPadding(0, 0, 0, dp(12));
            root.addView(content, full);
        }
        if (builder.items != null) {
            listView = new ListView(ctx);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, builder.items));
            selectedIndex = builder.selectedIndex;
            if (selectedIndex >= 0) listView.setItemChecked(selectedIndex, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This stub asks the single-choice callback on every tap and never when the
                    // positive button is pressed. By default the library waits for the positive
                    // button, or, when there is no positive button, calls the callback on the tap
                    // and then closes the dialog. This stub leaves the dialog open instead.
                    boolean allow = builder.singleChoiceCallback == null || builder.singleChoiceCallback
                            .onSelection(MaterialDialog.this, view, position, builder.items[position]);
                    if (allow) {
                        selectedIndex = position;
                    } else if (selectedIndex >= 0) {
                        listView.setItemChecked(selectedIndex, true);
                    } else {
                        listView.setItemChecked(position, false);
                    }
                }
            });
            root.addView(listView, full);
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, full);
        }
        if (builder.positiveText != null || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(ctx);
            buttons.setGravity(Gravity.END);
            if (builder.negativeText != null) {
                buttons.addView(button(builder.negativeText, false));
            }
            if (builder.positiveText != null) {
                buttons.addView(button(builder.positiveText, true));
            }
            root.addView(buttons, full);
        }
        return root;
    }

    private Button button(CharSequence text, final boolean positive) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button passes no single-choice callback here, unlike the library,
                // which hands the checked item to that callback before closing.
                if (builder.callback != null) {
                    if (positive) builder.callback.onPositive(MaterialDialog.this);
                    else builder.callback.onNegative(MaterialDialog.this);
                }
                dismiss();
            }
        });
        return b;
    }

    /** Told which button was pressed; the dialog closes afterwards. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** Told of a tap on a list item; return true to let the item become the checked one. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        CharSequence[] items;
        int selectedIndex = -1;
        ListCallbackSingleChoice singleChoiceCallback;
        View customView;
        boolean wrapInScrollView;
        boolean progress;
        boolean indeterminate;
        int max;
        Integer backgroundColor;
        ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int res) {
            return positiveText(context.getText(res));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int res) {
            return negativeText(context.getText(res));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** A progress bar; indeterminate (a spinner) or from 0 to max. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
