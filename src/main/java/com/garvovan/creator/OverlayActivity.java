package com.garvovan.creator;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.adapters.ImageAdsAdapter;
import com.garvovan.creator.model.PageResponse;
import com.garvovan.creator.parsing.AppUtils;

import retrofit2.Call;

/**
 * Overlay images for the quote editor: BgImageActivity's grid, search and paging over overlay.php.
 * A tap in ImageAdsAdapter sets the editor's overlay image and closes this screen.
 */
public class OverlayActivity extends BgImageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "Overlay Images";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Call<? extends PageResponse<?>> request(String keyword, String page) {
        return apiService.getOverlay(AppUtils.getSignatureHash(getApplicationContext()), keyword, page);
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        return new ImageAdsAdapter(this, SPAN_COUNT, images);
    }
}
