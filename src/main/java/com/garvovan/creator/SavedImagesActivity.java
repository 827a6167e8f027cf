package com.garvovan.creator;

import android.content.Intent;
import android.os.Bundle;

import com.garvovan.creator.model.ImageFile;

import java.util.ArrayList;

/**
 * The saved-image screen as SavedImagesAdapter opens it: the whole list under "outputfile" and the
 * tapped index under "pos". It is ImageShowActivity showing the file at that index.
 */
public class SavedImagesActivity extends ImageShowActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object extra = getIntent().getSerializableExtra("outputfile");
        // A recreated screen may already hold the single file.
        if (extra instanceof ArrayList) {
            ArrayList<ImageFile> items = (ArrayList<ImageFile>) extra;
            setIntent(new Intent(getIntent()).putExtra("outputfile", items.get(getIntent().getIntExtra("pos", 0)).getFile()));
        }
        super.onCreate(savedInstanceState);
    }
}
