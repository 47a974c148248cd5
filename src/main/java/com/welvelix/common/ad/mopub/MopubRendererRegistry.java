/*
 * Lazily created, process-wide holder, using double-checked locking, for renderer factories that
 * MopubNativeAdapter reads on each native request.
 */
package com.welvelix.common.ad.mopub;

import java.util.ArrayList;
import java.util.List;

public class MopubRendererRegistry {

    /**
     * A mutable public list that fetchAd iterates on every request.
     */
    public List<MopubRendererFactory> renderers = new ArrayList<>();

    private static volatile MopubRendererRegistry instance;

    private MopubRendererRegistry() {
    }

    public static MopubRendererRegistry getInstance() {
        if (instance == null) {
            synchronized (MopubRendererRegistry.class) {
                if (instance == null) {
                    instance = new MopubRendererRegistry();
                }
            }
        }
        return instance;
    }

}
