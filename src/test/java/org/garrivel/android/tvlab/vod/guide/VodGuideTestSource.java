/*
 * Stands in for the VOD data contract with a reflection proxy whose answers come straight from the
 * public fields a test fills in, each callback being called synchronously before the proxied call
 * returns. The constructor wraps that proxy in a provider and swaps the app component for a second
 * proxy that hands out this provider and forwards every other call to the component that was
 * active before. Only lookups made after construction see this source, so a test builds it first.
 * The constructor also resets every guide context value, so tests do not see each other's stored
 * positions or ids.
 */
package org.garrivel.android.tvlab.vod.guide;

import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.garrivel.android.tvlab.app.dependencies.AppComponent;
import org.garrivel.android.tvlab.data.contract.VodDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.VideoStreamingService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideContext;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideDirectory;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingPage;
import org.robolectric.RuntimeEnvironment;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A VOD source for the guide tests that answers at once from the catalogue a test sets here; it
 * becomes the app component's active VOD source. The guide context starts empty.
 */
public final class VodGuideTestSource {

    /**
     * Passed to the directory callback; stays null until a test sets it.
     */
    public VodGuideDirectory directory;
    /**
     * Queried by hasFeature; empty by default, so a feature is absent unless a test adds it.
     */
    public final Set<VideoStreamingService.Feature> features = EnumSet.noneOf(VideoStreamingService.Feature.class);
    /** Listing pages by page number. */
    public final Map<Integer, VodGuideListingPage> pages = new HashMap<>();
    /**
     * Returned as is by lastVodListingPromo; null when unset.
     */
    public VodGuideListingPage promo;
    /** Full item info by id (getVodInfo). */
    public final Map<Long, VodGuideListingItem> info = new HashMap<>();

    @SuppressWarnings("unchecked")
    public VodGuideTestSource() {
        // Arguments are picked by position in the contract's parameter list, so changing that
        // order means changing these indexes.
        VodDataContract source = (VodDataContract) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VodDataContract.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Login succeeds at once by calling the third argument.
                        case "login": ((Action0) args[2]).call(); return null;
                        case "getVodDirectory": ((Action1<Object>) args[0]).call(directory); return null;
                        case "hasFeature": return features.contains(args[0]);
                        // The third argument is the page number and the fifth is the callback; a
                        // page that was never put answers null.
                        case "getVodListingPage": ((Action1<Object>) args[4]).call(pages.get((Integer) args[2])); return null;
                        // The query is ignored: every search answers with page 1.
                        case "searchVodListing": ((Action1<Object>) args[3]).call(pages.get(1)); return null;
                        case "lastVodListingPromo": return promo;
                        case "getVodInfo": ((Action1<Object>) args[1]).call(info.get((Long) args[0])); return null;
                        default:
                            Class<?> type = method.getReturnType();
                            // Methods not handled here return false for boolean and 0 for int,
                            // because a null returned for a primitive return type would fail when
                            // unboxed.
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    }
                });
        // The same proxy fills both provider roles.
        VodDataSourceProvider provider = new VodDataSourceProvider(source, source);
        // Read before the swap, so delegated calls reach the previous component rather than this
        // proxy.
        AppComponent real = App.getComponent();
        ((App) RuntimeEnvironment.getApplication()).setComponent((AppComponent) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{AppComponent.class}, (proxy, method, args) ->
                        method.getName().equals("getDataSourceProviderVod") ? provider : method.invoke(real, args)));
        for (VodGuideContext field : VodGuideContext.values()) field.reset();
    }
}
