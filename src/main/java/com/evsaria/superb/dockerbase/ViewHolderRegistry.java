/*
 * Routes view-holder creation and the bind, recycle, attach and detach callbacks to the
 * CellDelegate registered for a view type. Besides one default registry, named registries are
 * created on demand through ViewHolderRegistryInstances.getNamed, since the outer class has no
 * getNamed of its own. A lookup that misses in a named registry is retried once in the default
 * one, so delegates registered on the default serve every registry. Each callback after creation
 * finds its delegate again from the holder's getViewType2().
 */
package com.evsaria.superb.dockerbase;

import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evsaria.superb.dockerbase.adapter.CellDelegate;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;

import java.util.concurrent.ConcurrentHashMap;

public class ViewHolderRegistry {
    private static final String logTag = ViewHolderRegistry.class.getSimpleName();
    private final SparseArrayCompat<CellDelegate> viewHolderCreators = new SparseArrayCompat<>();

    private ViewHolderRegistry() {
    }

    public static ViewHolderRegistry getInstance() {
        return ViewHolderRegistry.ViewHolderRegistryInstances.INSTANCE;
    }

    /**
     * Unlike hasCreator, this also counts types known only to the default registry. For example,
     * an empty named registry reports true for a type the default holds.
     */
    public boolean isRegistered(int type) {
        return hasCreator(type)
                || (this != getInstance() && getInstance().hasCreator(type));
    }

    public boolean hasCreator(int type) {
        return viewHolderCreators.get(type) != null;
    }

    public void register(CellDelegate creator) {
        // Duplicates are checked with hasCreator, so a named registry may register its own
        // delegate for a type the default already has. That local delegate then takes precedence
        // in findCreator.
        if (creator != null && !hasCreator(creator.getViewType())) {
            viewHolderCreators.put(creator.getViewType(), creator);
        }
    }

    // 本实例中找不到时回退到默认实例
    private CellDelegate findCreator(int type) {
        CellDelegate creator = viewHolderCreators.get(type);
        return (creator == null && this != getInstance()) ? getInstance().findCreator(type) : creator;
    }

    public CellViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Returns null, after logging, when neither this nor the default registry has a delegate
        // for the type.
        CellViewHolder result = null;
        CellDelegate creator = findCreator(viewType);
        if (creator != null) {
            result = creator.createViewHolder(inflater, parent);
        } else {
            Log.e(logTag, "failed to create holder, unknown viewType: " + viewType);
        }
        return result;
    }

    public void bind(ControllerContext controllerContext, CellViewHolder viewHolder, CellModel cellModel) {
        // An unknown type only logs; the model is not bound and no exception is thrown.
        CellDelegate creator = findCreator(viewHolder.getViewType2());
        if (creator != null) {
            creator.bindView(controllerContext, viewHolder, cellModel);
        } else {
            Log.e(logTag, "failed to bind holder, unknown viewType: " + viewHolder.getViewType2());
        }
    }

    public void notifyRecycled(ControllerContext controllerContext, CellViewHolder viewHolder) {
        CellDelegate creator = findCreator(viewHolder.getViewType2());
        if (creator != null) {
            creator.onViewRecycled(controllerContext, viewHolder);
        } else {
            Log.e(logTag, "failed to notify recycle, unknown viewType: " + viewHolder.getViewType2());
        }
    }

    public void notifyDetached(ControllerContext controllerContext, CellViewHolder viewHolder) {
        CellDelegate creator = findCreator(viewHolder.getViewType2());
        if (creator != null) {
            creator.onViewDetached(controllerContext, viewHolder);
        } else {
            Log.e(logTag, "failed to notify attach, unknown viewType: " + viewHolder.getViewType2());
        }
    }

    public void notifyAttached(ControllerContext controllerContext, CellViewHolder viewHolder) {
        CellDelegate creator = findCreator(viewHolder.getViewType2());
        if (creator != null) {
            creator.onViewAttached(controllerContext, viewHolder);
        } else {
            Log.e(logTag, "failed to notify detach, unknown viewType: " + viewHolder.getViewType2());
        }
    }

    public static final class ViewHolderRegistryInstances {
        private static final ViewHolderRegistry INSTANCE = new ViewHolderRegistry();
        private static final ConcurrentHashMap<String, ViewHolderRegistry> namedInstances = new ConcurrentHashMap();

        public static ViewHolderRegistry getNamed(String name) {
            ViewHolderRegistry registry;
            if (name != null && !name.isEmpty()) {
                registry = namedInstances.get(name);
                if (registry == null) {
                    registry = new ViewHolderRegistry();
                    ViewHolderRegistry old = namedInstances.putIfAbsent(name, registry);
                    // putIfAbsent returns the registry another thread stored first; that one is
                    // used so a name never ends up with two instances.
                    if (old != null) {
                        registry = namedInstances.get(name);
                    }
                }

                return registry;
            } else {
                return INSTANCE;
            }
        }
    }
}
