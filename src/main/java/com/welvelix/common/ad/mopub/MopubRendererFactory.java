/*
 * Creates an extra native ad renderer that MopubNativeAdapter registers after its built-in ones.
 */
package com.welvelix.common.ad.mopub;

import com.mopub.nativeads.MoPubAdRenderer;

public abstract class MopubRendererFactory {

    public abstract MoPubAdRenderer createRenderer();
}
