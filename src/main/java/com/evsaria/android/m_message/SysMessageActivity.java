/*
 * Screen showing system messages from SysMessageViewModel in a reversed list with pull-to-refresh.
 * The view model's message list and refreshing LiveData drive the adapter and the refresh spinner,
 * and the first non-empty list jumps to position 0 once. Rows come in three kinds: plain system
 * items with avatar and text, link items with an optional poster, title and body, and an
 * EmptyModel row drawn as a fixed no-more layout. A link row opens its routed schema if present,
 * otherwise its URL in BrowserActivity. With neither, a tap on the poster opens the image gallery.
 */
package com.evsaria.android.m_message;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.EmptyModel;
import com.evsaria.android.m_message.data.SystemItem;
import com.evsaria.android.m_message.data.SystemLinkItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.m_message.viewmodel.SysMessageViewModel;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.router.Router;

import java.util.ArrayList;
import java.util.List;

public class SysMessageActivity extends BaseActivity implements View.OnClickListener {

    private SysMessageViewModel viewModel;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private CommonRefreshLayout refreshLayout;
    /**
     * Makes the jump to position 0 happen only for the first non-empty list, so later list updates
     * do not scroll.
     */
    private boolean hasScrolled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity_system;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SysMessageViewModel.class);

        // initViews creates adapter and refreshLayout, which the observers and the refresh
        // listener below use.
        initViews();

        viewModel.getMessageList().observe(this, new Observer<List<BaseModel>>() {
            @Override
            public void onChanged(List<BaseModel> items) {
                onItemsChanged(items);
            }

            public void onItemsChanged(List<BaseModel> items) {
                adapter.notifyDataSetChanged();
                if (!hasScrolled && items != null && items.size() > 0) {
                    // With the reversed layout, position 0 is the lowest row.
                    recyclerView.scrollToPosition(0);
                    hasScrolled = true;
                }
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
        refreshLayout.setOnRefreshListener(new CommonRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refresh();
            }
        });

        // Starts the first load after both observers are registered.
        viewModel.loadMessages();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        // reverseLayout true orders rows from the bottom up, so position 0 is the lowest row and
        // later positions sit above it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // View types: 1 is a plain system row, 2 a link row, 3 the no-more footer for an
                // EmptyModel; any other value throws.
                switch (viewType) {
                    case 1:
                        holder = new SystemMessageViewHolder(parent);
                        break;
                    case 2:
                        holder = new LinkMessageViewHolder(parent);
                        break;
                    case 3:
                        View view = LayoutInflater.from(SysMessageActivity.this).inflate(R.layout.message_sys_item_no_more, parent, false);
                        // The footer needs no fields, so an anonymous holder just wraps the
                        // inflated view.
                        holder = new RecyclerView.ViewHolder(view) {
                        };
                        break;
                    default:
                        throw new RuntimeException("unknow view type");
                }
                return holder;
            }

            @Override
            public int getItemViewType(int position) {
                BaseModel baseModel = viewModel.getMessageList().getValue().get(position);
                if (baseModel instanceof EmptyModel) {
                    return 3;
                }
                // EmptyModel is checked first. Every other model that is not a SystemLinkItem, not
                // only SystemItem, gets type 1.
                return (!(baseModel instanceof SystemLinkItem)) ? 1 : 2;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final BaseModel baseModel = viewModel.getMessageList().getValue().get(position);
                if ((baseModel instanceof SystemLinkItem)) {
                    final SystemLinkItem temp = (SystemLinkItem)baseModel;
                    final LinkMessageViewHolder linkMessageViewHolder = (LinkMessageViewHolder)holder;
                    // Title and body each collapse when empty, so a link item can show the poster
                    // alone.
                    linkMessageViewHolder.title.setVisibility(TextUtils.isEmpty(temp.title) ? View.GONE : View.VISIBLE);
                    linkMessageViewHolder.title.setText(temp.title);
                    linkMessageViewHolder.content.setVisibility(TextUtils.isEmpty(temp.text) ? View.GONE : View.VISIBLE);
                    linkMessageViewHolder.content.setText(temp.text);
                    // Holders are recycled, so the poster's listener and clickability from a
                    // previous item are cleared before this item may set its own.
                    linkMessageViewHolder.poster.setOnClickListener(null);
                    linkMessageViewHolder.poster.setClickable(false);
                    if (temp.images != null && temp.images.size() > 0) {
                        // Only the first image is displayed, but the whole list is handed to the
                        // gallery.
                        ImageModel imageModel = temp.images.get(0);
                        FrescoHelper.display(linkMessageViewHolder.poster, imageModel.toImageInfo());
                        // The poster opens the gallery only when the item has neither a schema nor
                        // a link; otherwise the poster stays unclickable and taps reach the
                        // posterLayout listener below.
                        if (TextUtils.isEmpty(temp.schema) && TextUtils.isEmpty(temp.linkUrl)) {
                            linkMessageViewHolder.poster.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent mIntent = new Intent("com.evsaria.android.superb.image.gallery");
                                    mIntent.putExtra("images", new ArrayList<ImageModel>(temp.images));
                                    startActivity(mIntent);
                                }
                            });
                        }
                        // poster is rounded on all corners when no text is shown below it
                        GenericDraweeHierarchy hierarchy;
                        if (TextUtils.isEmpty(temp.title) && TextUtils.isEmpty(temp.text)) {
                            hierarchy = linkMessageViewHolder.allRoundedHierarchy.build();
                        } else {
                            hierarchy = linkMessageViewHolder.topRoundedHierarchy.build();
                        }
                        // A fresh hierarchy is built on each bind from the builders the holder
                        // made once.
                        linkMessageViewHolder.poster.setHierarchy(hierarchy);
                    } else {
                        // With no images the poster is cleared, so a recycled holder shows nothing
                        // from its previous item.
                        linkMessageViewHolder.poster.setImageURI((Uri) null);
                    }
                    linkMessageViewHolder.calendar.setText(MessageTextUtils.formatTime(SysMessageActivity.this, temp.timestamp));
                    // Set on every bind to capture this item. The schema wins over linkUrl, and
                    // with both empty the tap does nothing here.
                    linkMessageViewHolder.posterLayout.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            if (!TextUtils.isEmpty(temp.schema)) {
                                Router.buildRoute(SysMessageActivity.this, temp.schema).open();
                            } else if (!TextUtils.isEmpty(temp.linkUrl)) {
                                Intent intent = new Intent(SysMessageActivity.this, BrowserActivity.class);
                                // The item title becomes the browser's title extra and the link
                                // URL becomes its data.
                                intent.putExtra("title", temp.title);
                                intent.setData(Uri.parse(temp.linkUrl));
                                startActivity(intent);
                            }
                        }
                    });

                } else {
                    // Type 1 rows whose model is not a SystemItem, and footer rows, are left as
                    // inflated.
                    if ((baseModel instanceof SystemItem) && (holder instanceof SystemMessageViewHolder)) {
                        SystemItem temp = (SystemItem)baseModel;
                        SystemMessageViewHolder systemMessageViewHolder = (SystemMessageViewHolder)holder;
                        // The avatar is cleared when missing, so a recycled row does not keep the
                        // previous avatar.
                        if (temp.avatar != null) {
                            FrescoHelper.display(systemMessageViewHolder.avatar, temp.avatar.toImageInfo());
                        } else {
                            systemMessageViewHolder.avatar.setImageURI((Uri) null);
                        }
                        systemMessageViewHolder.content.setText(temp.text);
                        systemMessageViewHolder.calendar.setText(MessageTextUtils.formatTime(SysMessageActivity.this, temp.timestamp));
                    }
                }
            }

            @Override
            public int getItemCount() {
                // The count includes any EmptyModel footer present in the list.
                return viewModel.getMessageList().getValue().size();
            }
        };
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.layout_swipe_listener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Holder for link rows. Its view fields are set in field initializers, which run after the
     * super constructor has inflated itemView. It builds two rounding builders once: one with only
     * the top corners rounded, for when text sits below the poster, and one with all four corners
     * rounded.
     */
    private class LinkMessageViewHolder extends RecyclerView.ViewHolder {
        private final View posterLayout = itemView.findViewById(R.id.layout_poster);
        private final SimpleDraweeView poster = itemView.findViewById(R.id.iv_poster);
        private final TextView title = itemView.findViewById(R.id.txt_title);
        private final TextView content = itemView.findViewById(R.id.txt_content);
        private final TextView calendar = itemView.findViewById(R.id.txt_calendar);
        private final GenericDraweeHierarchyBuilder topRoundedHierarchy;
        private final GenericDraweeHierarchyBuilder allRoundedHierarchy;

        LinkMessageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(SysMessageActivity.this).inflate(R.layout.message_item_system_link_message_detail, parent, false));
            Resources res = getResources();
            float radius = res.getDimension(R.dimen.message_syslink_poster_radius);
            // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that
            // order, so this builder rounds only the top two corners.
            topRoundedHierarchy = new GenericDraweeHierarchyBuilder(res)
                .setRoundingParams(RoundingParams.fromCornersRadii(radius, radius, 0, 0));
            allRoundedHierarchy = new GenericDraweeHierarchyBuilder(res)
                .setRoundingParams(RoundingParams.fromCornersRadii(radius, radius, radius, radius));
        }
    }

    /**
     * Holder for plain system rows with avatar, text and time, looked up in field initializers
     * once itemView exists.
     */
    private class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatar = itemView.findViewById(R.id.iv_portrait);
        private final TextView content = itemView.findViewById(R.id.txt_content);
        private final TextView calendar = itemView.findViewById(R.id.txt_calendar);

        SystemMessageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(SysMessageActivity.this).inflate(R.layout.message_item_system_message_detail, parent, false));
        }
    }
}
