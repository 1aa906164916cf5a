/*
 * Declares an Otto-subscribed handler that takes the shared base type of tone search outcome
 * events.
 */
package com.branera.amplifi.cloud.tones;

import com.squareup.otto.Subscribe;

public interface SearchTonesActionInterface {
    @Subscribe
    void searchResponse(TonesSearchResponseEvent response);
}
