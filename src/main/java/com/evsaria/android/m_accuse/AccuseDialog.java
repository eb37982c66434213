/*
 * Bottom-sheet dialog for reporting something: a list of reasons the user toggles, an optional
 * text field of up to 50 characters, and a finish button that submits in the background.
 * Subclasses supply the reason list, which is read once during construction, and perform the
 * submission on a TaskExecutor thread. The boolean result returns to handleMsg on the main looper
 * through a WeakHandler; success closes the dialog, and either outcome shows a toast. Selected
 * reason ids live in one set that both the adapter and the click handler read.
 */
package com.evsaria.android.m_accuse;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.android.m_accuse.reason.Reason;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

abstract public class AccuseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, WeakHandler.IHandler {

    /**
     * Bound to the main looper so handleMsg can touch views and show toasts.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private EditText reasonInput;
    private List<Reason> reasons;
    private View finishButton;
    /**
     * Ids of toggled reasons. List rows draw their selected state from this set, so recycled rows
     * stay correct.
     */
    private final Set<Integer> selectedReasonIds = new HashSet<>();

    /**
     * Called from the constructor before any subclass constructor body runs, so it must not rely
     * on subclass instance fields set there.
     */
    abstract List<Reason> loadReasons();

    /**
     * Runs on a background thread; the returned flag picks the success or failure toast.
     */
    abstract boolean submitReport(Set<Integer> reasonIds, String content);

    public AccuseDialog(Context context) {
        this(context, R.style.Theme_AppCompat_Dialog);
    }

    public AccuseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.accuse_dialog);
        Window window = getWindow();
        // Removes the decor padding and background, then stretches the window to full width pinned
        // to the bottom, so the layout spans the screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.accuse_anim_dialog);

        // Only the list reference is kept, so the adapter shows the list as it was when the dialog
        // was built; a later swap of the source list is not seen.
        reasons = loadReasons();

        findViewById(R.id.btn_back).setOnClickListener(this);

        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        final TextView surplusView = (TextView) findViewById(R.id.txt_input_surplus);

        reasonInput = (EditText) findViewById(R.id.edit_reason);
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters of the 50 allowed
                long surplus = 50 - s.length();
                // 47 characters show nothing, 50 show 0, and 53 show -3; the counter appears only
                // at or past the limit.
                surplusView.setText(String.valueOf(surplus));
                surplusView.setVisibility(surplus <= 0 ? View.VISIBLE : View.GONE);
                updateFinishState();
            }
        });

        ListView accuseList = (ListView) findViewById(R.id.list_accuse);
        accuseList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return reasons.size();
            }

            @Override
            public Object getItem(int position) {
                return reasons.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are positions, not reason ids; selection is tracked by reasonId.
                return position;
            }

            @Override
            @SuppressWarnings("ConstantConditions")
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_accuse_type, parent, false);
                    textView = (TextView) convertView.findViewById(R.id.txt_type);
                    // The tag holds the TextView so recycled rows skip the lookup; onItemClick
                    // reads the same tag.
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }
                textView.setText(reasons.get(position).reasonText);
                textView.setSelected(selectedReasonIds.contains(reasons.get(position).reasonId));
                return convertView;
            }
        });
        accuseList.setOnItemClickListener(this);
    }

    private void updateFinishState() {
        long reasonLength = reasonInput.getText().length();
        // Enabled when the text is at most 50 characters and there is either a selected reason or
        // some text. No selection with empty text disables it, and 51 characters disables it
        // whatever is selected.
        finishButton.setEnabled(reasonLength <= 50L && (selectedReasonIds.size() > 0 || reasonLength > 0));
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            // Back first closes the free-text field and its keyboard; only a second press
            // dismisses the dialog.
            if (reasonInput.getVisibility() != View.GONE) {
                hideKeyboard(reasonInput);
                reasonInput.setVisibility(View.GONE);
            } else {
                dismiss();
            }
        } else if (viewId == R.id.btn_finish) {
            final String reason = reasonInput.getText().toString();
            // Snapshot of the selection, so toggles made while the request runs do not change what
            // is sent.
            final Set<Integer> reasonIds = new HashSet<>(selectedReasonIds);

            TaskExecutor.getInstance().submit(null, handler, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return submitReport(reasonIds, reason);
                }
            }, 1);
        }

    }

    private void hideKeyboard(View editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the row's TextView set in getView, so its selected flag is what the row
        // shows.
        View holderView = (View) view.getTag();
        Reason reason = reasons.get(position);
        // Reason id 0 opens the free-text field instead of toggling a selection.
        if (reason.reasonId == 0) {
            reasonInput.setVisibility(View.VISIBLE);
        } else {
            if (holderView.isSelected()) {
                selectedReasonIds.remove(reason.reasonId);
                holderView.setSelected(false);
            } else {
                selectedReasonIds.add(reason.reasonId);
                holderView.setSelected(true);
            }
            updateFinishState();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: an open text field is hidden before the dialog closes.
        if (reasonInput.getVisibility() != View.GONE) {
            reasonInput.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                //举报
                boolean success = (boolean) msg.obj;
                if (success) {
                    dismiss();
                    ToastUtils.showResourceDefault(getContext(), R.string.accuse_success);
                } else {
                    ToastUtils.showResourceDefault(getContext(), R.string.accuse_failed);
                }
                break;
                default:
        }
    }
}
