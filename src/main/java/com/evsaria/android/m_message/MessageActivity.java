/*
 * Screen listing the user's messages, filtered by a dropdown with four categories: all, comment,
 * digg and follow. The MessageViewModel holds the list and the refreshing state as LiveData; this
 * activity observes both to redraw the RecyclerView, toggle the empty view and mirror the
 * pull-to-refresh spinner. The first filter comes from the intent's message_type extra and later
 * ones from dropdown clicks. Each path calls the matching load method, marks the chosen item
 * selected and bold, and sets the spinner label. Binding the last row asks for the next page, at
 * most once per list update, and row holders are built by reflection from an annotation on each
 * model class.
 */
package com.evsaria.android.m_message;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaria.android.m_message.annotation.BindViewHolder;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.view.BaseMessageViewHolder;
import com.evsaria.android.m_message.viewmodel.MessageViewModel;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = MessageActivity.class.getSimpleName();
    /**
     * Obtained in onCreate through ViewModelProviders, so the same instance survives configuration
     * changes of this activity.
     */
    private MessageViewModel viewModel;
    private PopupWindow spinnerPopup;
    private RecyclerView recyclerView;
    private TextView spinnerText;
    private View dimView;
    private View spinnerAnchor;
    private CommonRefreshLayout refreshLayout;
    /**
     * Dropdown entries in the fixed order all, comment, digg, follow, filled by initViews.
     * selectTabFromIntent reads them by index 0 to 3, so the add order and those indices must
     * change together.
     */
    private List<View> dropdownItems = new ArrayList<>(4);
    private View emptyView;
    /**
     * Guards requestNextPage: it is cleared when a page is requested and set again only when the
     * message list emits, so repeated binds of the last row issue one loadMore.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
        // initViews must run before the observers and selectTabFromIntent, which use
        // refreshLayout, emptyView, adapter and dropdownItems.
        initViews();

        refreshLayout.setOnRefreshListener(new CommonRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refresh();
            }
        });

        viewModel.getMessageList().observe(this, new Observer<List<BaseModel>>() {
            @Override
            public void onChanged(List<BaseModel> messages) {
                onMessagesChanged(messages);
            }

            public void onMessagesChanged(List<BaseModel> messages) {
                // The empty view shows for a null or empty list and hides otherwise.
                emptyView.setVisibility((messages != null && messages.size() > 0) ?
                        View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
                // A new list value re-arms paging for the next bind of the last row.
                canLoadMore = true;
            }
        });
        viewModel.getRefreshing().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refreshing) {
                onRefreshingChanged(refreshing);
            }

            public void onRefreshingChanged(Boolean refreshing) {
                refreshLayout.setRefreshing(refreshing);
            }
        });

        // Runs after the views and observers exist, since it touches dropdownItems and starts the
        // first load.
        selectTabFromIntent();
    }

    private void selectTabFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which takes the default branch. Example: type 3 loads digg
            // messages and selects index 2; type 8 loads follow messages and selects index 3.
            int type = intent.getIntExtra("message_type", 0);
            switch (type) {
                case 1:
                    viewModel.loadAllMessages();
                    dropdownItems.get(0).setSelected(true);
                    setBoldSelected(dropdownItems.get(0), true);
                    spinnerText.setText(R.string.message_all);
                    return;
                case 2:
                case 3:
                case 4:
                    viewModel.loadDiggMessages();
                    dropdownItems.get(2).setSelected(true);
                    setBoldSelected(dropdownItems.get(2), true);
                    spinnerText.setText(R.string.message_digg);
                    return;
                case 5:
                case 6:
                case 7:
                    viewModel.loadCommentMessages();
                    dropdownItems.get(1).setSelected(true);
                    setBoldSelected(dropdownItems.get(1), true);
                    spinnerText.setText(R.string.message_comment);
                    return;
                case 8:
                    viewModel.loadFollowMessages();
                    dropdownItems.get(3).setSelected(true);
                    setBoldSelected(dropdownItems.get(3), true);
                    spinnerText.setText(R.string.message_follow);
                    return;
                default:
                    break;
            }
        }

        // Reached when there is no intent or the type is unmatched: selects the all item and loads
        // all messages, without setting the spinner label.
        dropdownItems.get(0).setSelected(true);
        setBoldSelected(dropdownItems.get(0), true);
        viewModel.loadAllMessages();
    }

    @Override
    protected void onPause() {
        // Clears the queue of AlertWindowManager, the same queue that AbstractAlertWindow.show
        // adds to, each time this screen pauses.
        AlertWindowManager.getInstance().clearQueue();
        super.onPause();
    }

    private void initViews() {
        spinnerText = findViewById(R.id.txt_spinner);
        dimView = findViewById(R.id.v_dim);
        emptyView = findViewById(R.id.empty_view);

        View dropdownRoot = LayoutInflater.from(this).inflate(R.layout.message_spinner_dropdown,
                null, false);
        spinnerPopup = new PopupWindow(dropdownRoot,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it; focusable lets the back key dismiss it too.
        spinnerPopup.setBackgroundDrawable(new ColorDrawable(0));
        spinnerPopup.setOutsideTouchable(true);
        spinnerPopup.setFocusable(true);
        spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerText.setSelected(false);
                dimView.setVisibility(View.GONE);
            }
        });
        spinnerPopup.setAnimationStyle(R.style.message_anim_popup);

        dropdownItems.add(dropdownRoot.findViewById(R.id.txt_spinner_dropdown_item_all));
        dropdownItems.add(dropdownRoot.findViewById(R.id.txt_spinner_dropdown_item_comment));
        dropdownItems.add(dropdownRoot.findViewById(R.id.txt_spinner_dropdown_item_digg));
        dropdownItems.add(dropdownRoot.findViewById(R.id.txt_spinner_dropdown_item_follow));
        // Every item click is handled in onClick, which tells the items apart by view id.
        for (View view : dropdownItems) {
            view.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, the first included, gets the message_item_margin dimension as top
                // spacing.
                outRect.top = getResources().getDimensionPixelSize(R.dimen.message_item_margin);
            }
        });

        refreshLayout = findViewById(R.id.layout_swipe_listener);

        spinnerAnchor = findViewById(R.id.fl_spinner);
        spinnerAnchor.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity_main;
    }

    private void requestNextPage() {
        // Example: with 20 rows, binding position 19 clears the flag and calls loadMore. Binding
        // 19 again before the list updates does nothing.
        if (canLoadMore) {
            canLoadMore = false;
            viewModel.loadMore();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.fl_spinner) {
            toggleSpinner();
        } else if (id == R.id.txt_spinner_dropdown_item_all) {
            viewModel.loadAllMessages();
            // Each dropdown branch loads its category, closes the popup, and clears selection and
            // bold on all four items. It then marks only the clicked item and updates the label.
            spinnerPopup.dismiss();
            clearTabSelection();
            v.setSelected(true);
            setBoldSelected(v, true);
            spinnerText.setText(R.string.message_all);
        } else if (id == R.id.txt_spinner_dropdown_item_comment) {
            viewModel.loadCommentMessages();
            spinnerPopup.dismiss();
            clearTabSelection();
            v.setSelected(true);
            setBoldSelected(v, true);
            spinnerText.setText(R.string.message_comment);
        } else if (id == R.id.txt_spinner_dropdown_item_digg) {
            viewModel.loadDiggMessages();
            spinnerPopup.dismiss();
            clearTabSelection();
            v.setSelected(true);
            setBoldSelected(v, true);
            spinnerText.setText(R.string.message_digg);
        } else if (id == R.id.txt_spinner_dropdown_item_follow) {
            viewModel.loadFollowMessages();
            spinnerPopup.dismiss();
            clearTabSelection();
            v.setSelected(true);
            setBoldSelected(v, true);
            spinnerText.setText(R.string.message_follow);
        }
    }

    /**
     * Bold is faked through the text paint, so the selected item stands out without a different
     * typeface; views that are not TextViews are left unchanged.
     */
    private void setBoldSelected(View v, boolean value) {
        if (v instanceof TextView) {
            ((TextView) v).getPaint().setFakeBoldText(value);
        }
    }
    private void clearTabSelection() {
        for (View view : dropdownItems) {
            view.setSelected(false);
            setBoldSelected(view, false);
        }
    }

    /**
     * The popup's dismiss listener undoes the selected state and the dim overlay, so only the show
     * branch sets them here.
     */
    private void toggleSpinner() {
        if (spinnerPopup.isShowing()) {
            spinnerPopup.dismiss();
        } else {
            spinnerPopup.showAsDropDown(spinnerAnchor);
            spinnerText.setSelected(true);
            dimView.setVisibility(View.VISIBLE);
        }
    }

    // view type is the model class hash; holders are built from the constructor named by its annotation
    private final SparseArray<Constructor<?>> constructorCache = new SparseArray<>();

    /**
     * The adapter reads straight from the view model's current list value, so that LiveData must
     * hold a non-null list before the RecyclerView lays out rows.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                // Relies on getItemViewType having cached the constructor for this viewType first.
                // Any reflection failure is rethrown as a RuntimeException that carries only the
                // original message.
                return (BaseMessageViewHolder) constructorCache.get(viewType).newInstance(MessageActivity.this, parent);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseMessageViewHolder)holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            Class modelType = viewModel.getMessageList().getValue().get(position).getClass();
            // The model class's hashCode serves as the view type, so each distinct model class
            // gets its own holder type and its own cache entry.
            int typeId = modelType.hashCode();
            if (constructorCache.get(typeId) == null) {
                // Each model class in the list must carry BindViewHolder naming a holder class
                // that declares a (Context, ViewGroup) constructor. The first row of a class fills
                // the cache, and later rows reuse the entry.
                BindViewHolder bindViewHolder = (BindViewHolder)modelType.getAnnotation(BindViewHolder.class);
                Class viewType = bindViewHolder.value();
                try {
                    Constructor constructor = viewType.getDeclaredConstructor(Context.class, ViewGroup.class);
                    constructorCache.put(typeId, constructor);
                } catch (NoSuchMethodException e) {
                    // If the constructor is absent, nothing is cached, but the type id is still
                    // returned.
                    e.printStackTrace();
                }
            }

            return typeId;
        }

        public void bindViewHolder(BaseMessageViewHolder holder, int position) {
            BaseModel model = viewModel.getMessageList().getValue().get(position);
            holder.bind(model);
            // Binding the last row is what triggers the next page request; there is no scroll
            // listener.
            if (position == getItemCount() - 1) {
                requestNextPage();
            }
        }

        @Override
        public int getItemCount() {
            return viewModel.getMessageList().getValue().size();
        }
    };
}
