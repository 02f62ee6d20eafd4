/*
 * Feeds a list of stickers to a RecyclerView, where each row shows the sticker's animated
 * thumbnail and a click adds that sticker to the shared edit controller. When a row is bound, its
 * thumbnail is marked ready if the resource manager reports it cached. Otherwise the holder
 * registers for the thumbnail's notification key and starts a download, showing a progress bar
 * meanwhile. Once ready, the thumbnail file is loaded and prepared off the main thread, and the
 * drawable is installed on the main thread only if the holder still shows the same sticker. The
 * holder cancels the drawable it owns when rebound or finalized.
 */
package com.dradeno.groovo.ui.adapter;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMRecyclerViewHolder;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationListner;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.manager.BMStickerDownloadManager;
import com.dradeno.groovo.utils.Log;
import com.github.lorronix.apngview.ApngDrawable;
import com.github.lorronix.apngview.ApngImageLoader;
import com.github.lorronix.apngview.Dispatcher;
import com.github.lorronix.apngview.assist.PrepareCompletion;

import java.util.List;

public class BMStickerRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = BMStickerRecycleAdapter.class.getSimpleName();

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private List<BMSticker> itemList;
    private Context mContext;
    /**
     * Static, so one counter is shared by every adapter instance; it grows by one for each view
     * holder created, is never reset here, and its value is copied into each loaded drawable.
     */
    public static int pageIndex = 0;
    public static int viewHolderCount = 0;


    public BMStickerRecycleAdapter(Context context, List<BMSticker> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_recycleview, viewGroup, false);
        SolventViewHolder viewHolder = new SolventViewHolder(view);
        // The first holder ever created gets id 0, the next 1, and so on, counting across all
        // adapters.
        viewHolder.id = pageIndex++;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds a SolventViewHolder for every view
        // type.
        SolventViewHolder viewHolder = (SolventViewHolder) holder;
        int count = viewHolder.id;
        viewHolder.bindData(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * No notify call is made here, so the RecyclerView keeps showing the old rows until the caller
     * notifies the adapter.
     */
    public void setListItem(List<BMSticker> items){
        this.itemList = items;
    }

    public class SolventViewHolder extends BMRecyclerViewHolder implements View.OnClickListener, BMNotificationListner {

        public ImageView imageViewSticker;
        public ProgressBar progressBar;
        private  ImageView mPremiumIcon;
        public int id;
        private BMSticker sticker;
        private String stickerName;
        /**
         * The drawable this holder currently shows; it is replaced only on the main thread in
         * updateUI and is stopped and cancelled on each rebind.
         */
        public ApngDrawable apngDrawable ;
        boolean enableDebug = false ;

        public SolventViewHolder(@NonNull View v) {
            super(v);
            if(enableDebug) Log.d(TAG, "new sticker SolventViewHolder");
            v.setOnClickListener(this);
            imageViewSticker = v.findViewById(R.id.sticker_image);
            progressBar = v.findViewById(R.id.sticker_progres);
            mPremiumIcon = v.findViewById(R.id.sticker_premium);
            mPremiumIcon.setVisibility(View.GONE);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();

            if ( apngDrawable != null ) {
                apngDrawable.cancel();
            }
        }

        @Override
        public void onClick(View v) {
            // Only a sticker whose thumbnail is Ready is passed on, with its local thumbnail path;
            // an unbound holder or a thumbnail not yet ready only logs a warning.
            if(sticker != null){
                BMEditController controller = BMEditController.getInstance() ;
                if(sticker.thumbnailStatus == BMSticker.BMStickerStatus.Ready  ){
                    String thumbnailPath = BMResourceManager.getInstance().getThumbnailLocalPath(sticker ) ;
                    controller.addSticker(thumbnailPath , sticker);
                    Log.d(TAG, "not downloaded stciker: " + sticker.name);
                }else {
                    Log.w(TAG, "not downloaded stciker: " + sticker.name);
                }
            }else{
                Log.w(TAG, "not sticker is not binded ");
            }
        }

        @Override
        public void bindData(Object data) {
            super.bindData(data);

            // The old drawable is released on every bind, even when the same sticker comes back,
            // so that two animations never run for one holder.
            if ( apngDrawable != null ) {
                apngDrawable.stop();
                apngDrawable.cancel();
                apngDrawable = null ;
            }

            // The same object bound again returns here, after the previous drawable has already
            // been stopped, cancelled and cleared; it reloads without registering again.
            if ( sticker == data ) {
                Log.w(TAG, "error: already binded data: " + sticker.name + "");
                updateUI();
                return;
            }
            sticker = (BMSticker) data ;
            stickerName = sticker.name ;

            // Runs before any new registration, so this holder stops listening before it listens
            // for the new sticker's thumbnail key.
            BMNotificationManager.getInstance().removeNotification(this);
            imageViewSticker.setImageDrawable(null);
            if(enableDebug)Log.d(TAG, "paageindex: "+ BMStickerRecycleAdapter.pageIndex + ",  sticker name: " + sticker.name );

            //check cached thumbnail

            if(sticker.thumbnailStatus != BMSticker.BMStickerStatus.Ready && BMResourceManager.getInstance().isCachedThumbnail(sticker)){
                // A thumbnail already on disk is promoted to Ready on the shared sticker object
                // itself, which skips the download.
                sticker.thumbnailStatus = BMSticker.BMStickerStatus.Ready;
            }

            // Only thumbnails that are not ready register and download; onNotified then refreshes
            // the row when the download reports.
            if(sticker.thumbnailStatus != BMSticker.BMStickerStatus.Ready){
                BMNotificationManager.getInstance().register(sticker.getThumbnailNotiKey() ,   this);
                BMStickerDownloadManager.getInstance().downloadStickerThumbnail(sticker); // start downloading
            }
            updateUI();

        }

        @Override
        public void onNotified(String key, BMNotiMessage msg) {
            if(enableDebug) Log.d(TAG, "key: "  + key + ",  name: " + stickerName );
            updateOnBackgroundThread();
        }


        @Override
        public void updateUI(){
            if(enableDebug) Log.d(TAG, "paageindex: "+ BMStickerRecycleAdapter.pageIndex + ",  sticker name: " + sticker.name );
            final String stickerName = sticker.name ;

            // Captured so the background and main-thread callbacks can tell whether bindData has
            // since moved this holder to another sticker.
            final BMSticker boundSticker = sticker ;
            if(sticker.thumbnailStatus == BMSticker.BMStickerStatus.Ready ){
                imageViewSticker.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Dispatcher.runOnBack(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the captured name with the current one using != (object
                        // identity), so work stops before touching the file when the holder was
                        // rebound in the meantime.
                        if( stickerName != sticker.name ) {
                            Log.w(TAG, "not matched: " + stickerName + ", " + stickerName );
                            return ;
                        }

                        String thumbnailPath =  BMResourceManager.getInstance().getThumbnailLocalPath(boundSticker );

                        if(enableDebug) Log.d(TAG, "name: " + stickerName  +  ", generate thumbanilPath: " + thumbnailPath );
                        final ApngDrawable drawable = ApngImageLoader.getInstance().loadApngFromFile(thumbnailPath);
                        // Receives the count of holders created so far, not this holder's id.
                        drawable.pageIndex = BMStickerRecycleAdapter.pageIndex ;

                        drawable.preapre ( new PrepareCompletion() {
                            @Override
                            public void completedPrepare(boolean ok) {
                                // After a failed prepare the progress bar stays visible and the
                                // image stays hidden.
                                if(!ok){
                                    Log.d(TAG, "can't prepared "  );
                                    return ;
                                }

                                // A different bound sticker means bindData rebound the holder
                                // while the drawable was being prepared.
                                if(boundSticker != sticker ) { drawable.cancel(); return; } // already rebound

                               Dispatcher.runOnMain(new Runnable() {
                                   @Override
                                   public void run() {

                                       // A mismatch cancels the prepared drawable; it is not shown.
                                       if(boundSticker != sticker ) {
                                           Log.w(TAG , "==== not matched: " +  boundSticker.name  + "  " + sticker.name );
                                           drawable.cancel();
                                           return;
                                       }

                                       // A different drawable still held is stopped and cancelled
                                       // before it is replaced, so each holder runs at most one
                                       // animation.
                                       if(apngDrawable != null && apngDrawable != drawable ) {
                                           apngDrawable.stop();
                                           apngDrawable.cancel();
                                       }
                                       apngDrawable = drawable ;
                                       if(apngDrawable != null ) {
                                           progressBar.setVisibility(View.GONE);
                                           imageViewSticker.setVisibility(View.VISIBLE);
                                           imageViewSticker.getDrawable();
                                           imageViewSticker.setImageDrawable(apngDrawable);
                                           apngDrawable.start();
                                       }
                                   }
                               });
                            }
                        });
                    }
                });
            }else{
                imageViewSticker.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_ITEM; the header and footer constants are never returned.
        return TYPE_ITEM;
    }

    public boolean isPositionHeader (int position) {
        // Position 0 counts as the header here, although getItemViewType never reports a header
        // type.
        return position == 0 ;
    }
}
