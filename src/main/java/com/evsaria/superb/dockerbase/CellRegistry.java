/*
 * Turns CellData into a CellModel by looking up a TypedCellMapper registered under the data's cell
 * type. There is one default registry plus named ones created on first request. A named registry
 * that lacks a type delegates the lookup to the default, so shared mappers can be registered once
 * on the default.
 */
package com.evsaria.superb.dockerbase;

import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import com.evsaria.superb.dockerbase.cell.CellMapper;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;

import java.util.concurrent.ConcurrentHashMap;

public class CellRegistry implements CellMapper {
    private static final String logTag = CellRegistry.class.getSimpleName();
    private final SparseArrayCompat<TypedCellMapper> cellCreators = new SparseArrayCompat<>();

    private CellRegistry() {
    }

    public static CellRegistry getNamed(String name) {
        return CellRegistryInstances.getNamed(name);
    }

    public static CellRegistry getInstance() {
        return CellRegistryInstances.INSTANCE;
    }

    public boolean isRegistered(int cellType) {
        return cellCreators.get(cellType) != null;
    }

    public void register(TypedCellMapper cellCreator) {
        // The first mapper registered for a type wins; later ones and null are silently ignored.
        if (cellCreator != null && !isRegistered(cellCreator.getType())) {
            cellCreators.put(cellCreator.getType(), cellCreator);
        }
    }

    // 本实例中找不到时回退到默认实例
    private TypedCellMapper findCreator(int cellType) {
        TypedCellMapper cellCreator = cellCreators.get(cellType);
        // The fallback is one level deep: the default instance fails the this != getInstance()
        // test and returns its own result, null included.
        return (cellCreator == null && this != getInstance()) ? getInstance().findCreator(cellType) : cellCreator;
    }

    @Override
    public CellModel toModel(CellData cellData) {
        CellModel result = null;
        // Null data yields null, and so does an unknown type, the latter with an error log.
        if (cellData != null) {
            TypedCellMapper cellCreator = findCreator(cellData.getCellType());
            if (cellCreator != null) {
                result = cellCreator.map(cellData);
            } else {
                Log.e(logTag, "failed to create cell, unknown cellType: " + cellData.getCellType());
            }
        }
        return result;
    }

    public static final class CellRegistryInstances {
        /**
         * Because it sits in a nested class, the default registry is created when
         * CellRegistryInstances is first loaded.
         */
        private static final CellRegistry INSTANCE = new CellRegistry();
        private static final ConcurrentHashMap<String, CellRegistry> namedInstances = new ConcurrentHashMap<>();

        public static CellRegistry getNamed(String name) {
            CellRegistry registry;
            if (name == null || name.isEmpty()) {
                registry = INSTANCE;
            } else {
                registry = namedInstances.get(name);
                if (registry == null) {
                    registry = new CellRegistry();
                    // If another thread stored a registry for the name first, that one is returned
                    // and the new one is dropped, so each name keeps a single instance.
                    if (namedInstances.putIfAbsent(name, registry) != null) {
                        registry = namedInstances.get(name);
                    }
                }
            }
            return registry;
        }
    }
}
