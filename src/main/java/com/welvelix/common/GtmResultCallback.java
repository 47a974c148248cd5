/*
 * Handles the result of the container load started in GtmHelper.init. A failed status sends a
 * "gtm_init" analytics event with "failure" and nothing else, so GtmHelper stays not ready. On
 * success, the current container goes to GtmHelper now, and each later one goes through a
 * listener. onContainerReady always runs before onRefreshed, because onRefreshed reads the version
 * through getLong2, which returns 0 until the container is stored.
 */
package com.welvelix.common;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.welvelix.common.track.AnalyticsTracker;

final class GtmResultCallback implements ResultCallback<ContainerHolder> {

    @Override // com.google.android.gms.common.api.ResultCallback
    public void onResult(ContainerHolder containerHolder) {
        GtmHelper.logger.info("GTM container onResult");

        if (!containerHolder.getStatus().isSuccess()) {
            GtmHelper.logger.debug("Failure loading container");

            AnalyticsTracker.getInstance().sendEvent("gtm_init", AnalyticsTracker.EventParams.create("failure"));
        } else {
            // Registered so that container versions arriving later also reach GtmHelper. Repeat
            // onContainerReady calls are ignored there, while onRefreshed compares versions.
            containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                @Override
                public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
                    GtmHelper.logger.info("GTM container onContainerAvailable");
                    if (containerHolder != null) {
                        Container container = containerHolder.getContainer();
                        if (container != null) {
                            GtmHelper.onContainerReady(containerHolder, container);
                            GtmHelper.onRefreshed();
                        }
                    }
                }
            });

            final Container container = containerHolder.getContainer();
            if (container != null) {
                GtmHelper.onContainerReady(containerHolder, container);
                GtmHelper.onRefreshed();
            }
        }
    }
}
