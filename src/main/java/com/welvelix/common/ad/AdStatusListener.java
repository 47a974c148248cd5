/*
 * Callbacks for the start, success and failure of an ad load, each given the presenter string.
 */
package com.welvelix.common.ad;

import androidx.annotation.NonNull;

public interface AdStatusListener {

    void onLoadStart(@NonNull String adPresenterStr);

    void onLoadSuccess(@NonNull String adPresenterStr);

    void onLoadFailed(@NonNull String adPresenterStr);

}
