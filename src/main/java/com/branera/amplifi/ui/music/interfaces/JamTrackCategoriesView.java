/*
 * Callbacks to the categories view: receiving the downloaded category list, a notice before one
 * category downloads, failures, and a Context supplier.
 */
package com.branera.amplifi.ui.music.interfaces;

import android.content.Context;

import com.branera.amplifi.ui.music.view.CategoryView;

import java.util.List;

public interface JamTrackCategoriesView {
    void onDownloadCategory(List<CategoryView> categories);
    void beforeDownload(CategoryView categoryView);
    void onError();
    Context returnContext();
}
