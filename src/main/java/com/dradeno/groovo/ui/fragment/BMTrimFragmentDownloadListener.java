/*
 * Handles the track download for BMTrimFragment: success reports one finished preparation job
 * through completePrepare, and failure deletes the partial file and shows a retry popup.
 */
package com.dradeno.groovo.ui.fragment;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import java.io.File;

class BMTrimFragmentDownloadListener
        implements DownloadListener
{
    final BMTrimFragment trimFragment;

    BMTrimFragmentDownloadListener(BMTrimFragment f)
    {
        super();
        this.trimFragment = f;
    }

    @Override
    public void onDownloadComplete()
    {
        Log.d( BMTrimFragment.TAG, "" );
        // This counts as one of the two jobs that completePrepare waits for.
        trimFragment.completePrepare();
    }

    @Override
    public void onError(ANError error)
    {
        Log.d( BMTrimFragment.TAG, "" );
        BMResult.printANError( error, "download audio file" );
        // Removes the partly written file so the retry starts from nothing.
        BMResourceManager.getInstance().removeFileOrDirectory( new File(trimFragment.mTrack.getFilePath()) );

        BMTrimFragmentDownloadListener retry = this;

        // The popup is shown on the main thread. Retry repeats only the download, leaving
        // lockCount unchanged, and cancel finishes the fragment.
        BMDispatcher.runOnMain( () -> {
            BMUIUtils.errorMessagePopup(
                    retry.trimFragment.getContext(), R.string.FAILED_TO_LOAD_2,
                    () -> {
                        Log.d(BMTrimFragment.TAG, "retry getKickSnare");
                        retry.trimFragment.downloadAudioFile();
                    },
                    () -> {
                        Log.d(BMTrimFragment.TAG, "cancel getKickSnare");
                        BMDispatcher.runOnMain(() -> retry.trimFragment.finish());
                    });
        });
    }
}
