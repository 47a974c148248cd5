/*
 * Loads one native ad per load call. It waits for device info, posts a JSON request to the ad
 * server, parses the reply and preloads the images, then hands the finished ad to the response
 * listener. Each failure goes to nativeAdListener.onFailure with an ErrorCode for the stage that
 * failed. Subclasses supply extra carry-on values and build the concrete ad from the parsed info
 * and bitmaps. Loaders are configured through the generic Builder, which writes straight into the
 * loader it is preparing.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;

import com.garleno.sdk.commons.cache.ResourceCache;
import com.garleno.sdk.commons.net.HttpRequest;
import com.garleno.sdk.commons.net.HttpResponse;
import com.garleno.sdk.commons.net.HttpResponseListener;
import com.garleno.sdk.nativeads.converters.NativeAdInfo;
import com.garleno.sdk.nativeads.converters.NativeAdInfoConverter;
import com.garleno.sdk.nativeads.converters.NativeAdRequestFactory;
import com.garleno.sdk.nativeads.listeners.EmptyNativeAdListener;
import com.garleno.sdk.nativeads.listeners.EmptyNativeAdResponseListener;
import com.garleno.sdk.nativeads.listeners.NativeAdListener;
import com.garleno.sdk.nativeads.listeners.NativeAdResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class NativeAdLoader {
  protected String adUnitId;
  protected String accessToken;
  /**
   * These defaults hold for each new loader until a Builder setter changes them.
   */
  protected NativeTypes.CreativeType creativeType = NativeTypes.CreativeType.Static;
  protected boolean userConsent = true;
  protected boolean ageRestrictedUser = false;
  protected Context context;
  /**
   * Listeners start as the Empty* singletons, so these fields are non-null even when no listener
   * was set.
   */
  protected NativeAdResponseListener nativeAdResponseListener = EmptyNativeAdResponseListener.INSTANCE;
  protected NativeAdListener nativeAdListener = EmptyNativeAdListener.INSTANCE;
  protected EnvironmentSelector environmentSelector = new EnvironmentSelector();

  private String getServerUrl() {
    return environmentSelector.getBaseUrl(context);
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public NativeTypes.CreativeType getCreativeType() {
    return creativeType;
  }

  public boolean hasUserConsent() {
    return userConsent;
  }

  public boolean isAgeRestrictedUser() {
    return ageRestrictedUser;
  }

  public boolean isUserRestricted() {
    // True when consent is withheld or the user is age-restricted: consent true with age false
    // gives false, while consent false gives true whatever the age flag.
    return !userConsent || ageRestrictedUser;
  }

  public void load() {
    load(new AdRequest.Builder().build());
  }

  public void load(final AdRequest adRequest) {
    // Nothing is sent until device info is ready. The callback may run on this thread at once, or
    // later on whichever thread delivers the last device callback.
    DeviceInfoProvider.getInstance().requestDeviceInfo(context, new DeviceInfoProvider.DeviceInfoListener() {
      @Override
      public void onDeviceInfoReady(DeviceInfoProvider deviceInfoProvider) {
        // The crash handler uses the same base URL with /log appended, and it is installed again
        // on every load.
        CrashReporter.getInstance().installHandler(getServerUrl() + LOG_SERVICE_PATH, accessToken, ageRestrictedUser, deviceInfoProvider);

        NativeAdRequest nativeAdRequest = new NativeAdRequestFactory().buildRequest(context, deviceInfoProvider,
                NativeAdLoader.this, adRequest);

        try {
          String requestJson = nativeAdRequest.toJson();
          String adsServicePath = getServerUrl() + ADS_SERVICE_PATH;

          // RestrictedUser goes in first, so a subclass entry with the same key replaces it during
          // putAll.
          Map<String, Object> carryOns = new HashMap<>();
          carryOns.put(NativeTypes.CarryOn.RestrictedUser.name(), NativeAdLoader.this.isUserRestricted());
          carryOns.putAll(NativeAdLoader.this.getCarryOns());

          // The target is the selector's base URL plus /ads, and the handler carries the carry-ons
          // into conversion.
          HttpRequest httpRequest = new HttpRequest.Builder(adsServicePath)
                  .timeout(15000)
                  .method(HttpRequest.HttpMethod.POST)
                  .header("Content-Type", "application/json")
                  .body(requestJson)
                  .listener(new ServerResponseHandler(carryOns))
                  .build();

          httpRequest.execute();
        } catch (JSONException e) {
          // A toJson failure is reported as PARSE_ERROR; anything else thrown while building or
          // starting the request becomes GENERAL_ERROR.
          nativeAdListener.onFailure(NativeTypes.ErrorCode.PARSE_ERROR, e);
        } catch (Exception e) {
          nativeAdListener.onFailure(NativeTypes.ErrorCode.GENERAL_ERROR, e);
        }
      }
    });
  }

  protected abstract Map<String, Object> getCarryOns();

  protected abstract NativeAd getNativeAd(NativeAdInfo nativeAdInfo, Bitmap bitmapIcon,
                                          Bitmap bitmapMedia, NativeAdListener nativeAdListener);

  private static final String ADS_SERVICE_PATH = "/ads";
  private static final String LOG_SERVICE_PATH = "/log";

  /**
   * A self-typed builder: B is the concrete builder, so chained setters keep its type. Each setter
   * mutates nativeAdLoaderToBuild in place and returns nativeAdBuilder.
   */
  public abstract static class Builder<T extends NativeAdLoader, B extends Builder<T, B>> {
    protected T nativeAdLoaderToBuild;
    protected B nativeAdBuilder;

    public Builder(Context context, String accessToken, String adUnitId) {
      // These abstract factories run inside the base constructor, before subclass fields are
      // initialised, so overrides must not read such fields.
      nativeAdLoaderToBuild = createNativeAdLoader();
      nativeAdBuilder = createNativeAdBuilder();

      nativeAdLoaderToBuild.context = context;
      nativeAdLoaderToBuild.accessToken = accessToken;
      nativeAdLoaderToBuild.adUnitId = adUnitId;
    }

    protected abstract T createNativeAdLoader();

    protected abstract B createNativeAdBuilder();

    /**
     * Hands out the configured loader and starts a fresh one that carries over only context,
     * access token and ad unit id. For example, setUserConsent(false).build() followed by build()
     * yields a second loader with consent back to true and the Empty listeners.
     */
    public T build() {
      T nativeAdLoader = nativeAdLoaderToBuild;
      nativeAdLoaderToBuild = createNativeAdLoader();
      nativeAdLoaderToBuild.context = nativeAdLoader.context;
      nativeAdLoaderToBuild.accessToken = nativeAdLoader.accessToken;
      nativeAdLoaderToBuild.adUnitId = nativeAdLoader.adUnitId;
      return nativeAdLoader;
    }

    public B setAgeRestrictedUser(boolean ageRestrictedUser) {
      nativeAdLoaderToBuild.ageRestrictedUser = ageRestrictedUser;
      return nativeAdBuilder;
    }

    B setEnvironmentSelector(EnvironmentSelector environmentSelector) {
      nativeAdLoaderToBuild.environmentSelector = environmentSelector;
      return nativeAdBuilder;
    }

    public B setNativeAdListener(NativeAdListener nativeAdListener) {
      nativeAdLoaderToBuild.nativeAdListener = nativeAdListener;
      return nativeAdBuilder;
    }

    public B setNativeAdResponseListener(NativeAdResponseListener nativeAdResponseListener) {
      nativeAdLoaderToBuild.nativeAdResponseListener = nativeAdResponseListener;
      return nativeAdBuilder;
    }

    public B setUserConsent(boolean userConsent) {
      nativeAdLoaderToBuild.userConsent = userConsent;
      return nativeAdBuilder;
    }
  }

  /**
   * Handles the HTTP reply and passes the carry-ons captured at load time into
   * NativeAdInfoConverter.
   */
  class ServerResponseHandler implements HttpResponseListener {
    private Map<String, Object> carryOns;

    ServerResponseHandler(Map<String, Object> carryOns) {
      this.carryOns = carryOns;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
      // Any status other than 200, including other 2xx codes, is a SERVER_ERROR whose message
      // holds the code and body.
      if (httpResponse.getStatusCode() != 200) {
        nativeAdListener.onFailure(NativeTypes.ErrorCode.SERVER_ERROR, new Exception("Server returned error code: "
                + httpResponse.getStatusCode() + " with body: " + httpResponse.getBody()));
        return;
      }
      final String body = httpResponse.getBody();
      try {
        NativeAdResponse nativeAdResponse = NativeAdResponse.parse(body);

        NativeAdInfoConverter nativeAdInfoConverter = new NativeAdInfoConverter();
        final NativeAdInfo nativeAdInfo = nativeAdInfoConverter.convert(nativeAdResponse, carryOns, nativeAdResponse.getResponseId());

        // A null conversion is reported as NO_FILL, with no exception attached.
        if (nativeAdInfo == null) {
          nativeAdListener.onFailure(NativeTypes.ErrorCode.NO_FILL, null);
          return;
        }

        // URL order fixes bitmap order: index 0 is always the icon, and static ads add the media
        // image at index 1.
        final String[] urls;
        switch (nativeAdInfo.getNativeAdType()) {
          case StaticNativeAd:
            urls = new String[]{nativeAdInfo.getIconUrl(), nativeAdInfo.getMediaUrl()};
            break;
          case VideoNativeAd:
            urls = new String[]{nativeAdInfo.getIconUrl()};
            break;
          default:
            // This is thrown inside the try, so an unknown type is reported through the catch
            // below as PARSE_ERROR.
            throw new IllegalStateException("Unsupported native ad type: " + nativeAdInfo.getNativeAdType());
        }

        NativeAdPreloader.getInstance().preload(context, urls, new ResourceCache.LoadCallback<Bitmap>() {
          @Override
          public void onError(ResourceCache.LoadException e) {
            nativeAdListener.onFailure(NativeTypes.ErrorCode.PRELOAD_ERROR, e);
          }

          @Override
          public void onLoaded(List<Bitmap> result) {
            NativeAd nativeAd;
            switch (nativeAdInfo.getNativeAdType()) {
              case StaticNativeAd: {
                // A static ad needs both bitmaps; any other count is a PRELOAD_ERROR that lists
                // what came back.
                if (result.size() == 2) {
                  Bitmap iconBitmap = result.get(0);
                  Bitmap mediaBitmap = result.get(1);
                  nativeAd = getNativeAd(nativeAdInfo, iconBitmap, mediaBitmap, nativeAdListener);
                  nativeAdResponseListener.onNativeAdResponse(nativeAd);
                  return;
                }

                nativeAdListener.onFailure(NativeTypes.ErrorCode.PRELOAD_ERROR,
                        new Exception("Failed preloading Static Native Ad assets: " + result));
                break;
              }
              case VideoNativeAd: {
                // Only the icon is preloaded for a video ad, so the media bitmap passed on is
                // null.
                if (result.size() == 1) {
                  Bitmap iconBitmap = result.get(0);
                  nativeAd = getNativeAd(nativeAdInfo, iconBitmap, null, nativeAdListener);
                  nativeAdResponseListener.onNativeAdResponse(nativeAd);
                  return;
                }

                nativeAdListener.onFailure(NativeTypes.ErrorCode.PRELOAD_ERROR,
                        new Exception("Failed preloading Video Native Ad assets: " + result));
                break;
              }
              default:
            }
          }
        });
      } catch (Exception e) {
        // Covers parse and converter failures, the unsupported-type exception, and anything thrown
        // while starting the preload.
        nativeAdListener.onFailure(NativeTypes.ErrorCode.PARSE_ERROR, e);
      }
    }

    @Override
    public void onError(Exception e) {
      // Request-level failures reported by the HTTP layer become LOAD_ERROR.
      nativeAdListener.onFailure(NativeTypes.ErrorCode.LOAD_ERROR, e);
    }
  }
}
