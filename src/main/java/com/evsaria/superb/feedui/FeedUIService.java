/*
 * Singleton implementing FeedUiModule. initialize fills the view-holder and cell registries with
 * the feed's dockers and mappers. The remaining methods hand out the feed fragment class, a new
 * presenter per call, a shared filter and the stored cell context. FeedUIModule calls initialize
 * before it publishes the instance, so registration precedes any lookup made through that module.
 */
package com.evsaria.superb.feedui;

import android.support.v4.app.Fragment;

import com.evsaria.android.uikit.ids.LoadMoreBinder;
import com.evsaria.android.uikit.ids.LoadMoreCellFactory;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.superb.dockerbase.CellRegistry;
import com.evsaria.superb.dockerbase.ViewHolderRegistry;
import com.evsaria.superb.feedui.cell.ButtonBannerMapper;
import com.evsaria.superb.feedui.cell.CountCellMapper;
import com.evsaria.superb.feedui.cell.ItemCellMapper;
import com.evsaria.superb.feedui.cell.TextCellMapper;
import com.evsaria.superb.feedui.cell.UserCellMapper;
import com.evsaria.superb.feedui.docker.BannerSecondaryCellDelegate;
import com.evsaria.superb.feedui.docker.ButtonBannerDocker;
import com.evsaria.superb.feedui.docker.DroppedCellDocker;
import com.evsaria.superb.feedui.docker.EmptyViewDocker;
import com.evsaria.superb.feedui.docker.LinkCellDocker;
import com.evsaria.superb.feedui.docker.NoteCellDocker;
import com.evsaria.superb.feedui.docker.ReLoginButtonBannerDocker;
import com.evsaria.superb.feedui.docker.SpaceViewDocker;
import com.evsaria.superb.feedui.docker.VideoDocker;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;
import com.evsaria.superb.feedui.util.analytics.CellEventTracker;
import com.evsaria.superb.feedui.view.FeedTabFragment;
import com.evsaria.superb.i_feedui.FeedUiModule;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.callback.FeedCellFilter;

/**
 * <p/>
 * Registers the feed cells and view holders and provides
 * the feed fragment, presenter and filter.
 */
public class FeedUIService implements FeedUiModule {

    /**
     * Null until setCellContext runs; getCallback returns whatever was last set.
     */
    private FeedCellContext callback;

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private FeedUIService() {
    }

    public static FeedUIService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when the JVM first initializes this nested class, which
     * happens on the first getInstance call rather than when FeedUIService loads.
     */
    private static class SingletonHolder {
        private static final FeedUIService INSTANCE = new FeedUIService();
    }

    /**
     * Only registers cells; calling it again repeats every register call below.
     */
    @Override
    public void initialize() {
        registerCells();
    }

    /**
     * Feed dockers and mappers go to the registries named feedui, while the load-more binder and
     * cell factory go to the default instances returned by getInstance.
     */
    private static void registerCells() {
        // Nine view-holder dockers are registered here, one per call.
        ViewHolderRegistry viewHolderRegistry = ViewHolderRegistry.ViewHolderRegistryInstances.getNamed("feedui");
        viewHolderRegistry.register(new NoteCellDocker());
        viewHolderRegistry.register(new LinkCellDocker());
        viewHolderRegistry.register(new VideoDocker());
        viewHolderRegistry.register(new BannerSecondaryCellDelegate());
        viewHolderRegistry.register(new EmptyViewDocker());
        viewHolderRegistry.register(new SpaceViewDocker());
        viewHolderRegistry.register(new DroppedCellDocker());
        viewHolderRegistry.register(new ButtonBannerDocker());
        viewHolderRegistry.register(new ReLoginButtonBannerDocker());

        // Five cell mappers; ButtonBannerMapper chooses between the primary and secondary banner
        // view types at map time.
        CellRegistry registry = CellRegistry.CellRegistryInstances.getNamed("feedui");
        registry.register(new ItemCellMapper());
        registry.register(new UserCellMapper());
        registry.register(new TextCellMapper());
        registry.register(new CountCellMapper());
        registry.register(new ButtonBannerMapper());

        ViewHolderRegistry.getInstance().register(new LoadMoreBinder());
        CellRegistry.getInstance().register(new LoadMoreCellFactory());
    }

    /**
     * Returns the class rather than an instance, so the caller creates the fragment.
     */
    @Override
    public Class<? extends Fragment> getFeedFragmentClass() {
        return FeedTabFragment.class;
    }

    @Override
    public void setCellContext(FeedCellContext cellContext) {
        callback = cellContext;
    }

    /**
     * Builds a new tracker on each call, bound to the given map source.
     */
    @Override
    public FeedCellPresenter createPresenter(MapSource mapSource) {
        return new CellEventTracker(mapSource);
    }

    /**
     * Every caller receives the same shared instance.
     */
    @Override
    public FeedCellFilter getFeedConfig() {
        return ForbidTouchHandler.INSTANCE;
    }

    public FeedCellContext getCallback() {
        return callback;
    }
}
