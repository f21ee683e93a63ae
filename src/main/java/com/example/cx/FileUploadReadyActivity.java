/*
 * chooseFile() keeps the page's callback and starts the system picker for any openable file under
 * FILE_CHOOSER_REQUEST. onActivityResult() answers that callback once, with a one-element array or
 * null, and then drops it.
 */
package com.example.cx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Activity that answers the page's file upload: it opens a file picker and returns the picked
 * file to the page, or nothing when the pick is cancelled.
 */
public class FileUploadReadyActivity extends Activity {
    static final int FILE_CHOOSER_REQUEST = 1;
    private ValueCallback<Uri[]> filePathCallback;

    void chooseFile(ValueCallback<Uri[]> callback) {
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no callback waiting, are left alone.
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        // A cancelled pick, missing data or a result without a Uri all become null.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Cleared so a callback is answered only once.
        filePathCallback = null;
    }
}
