/*
 * Shows one downloaded item as a preview page: an image in a zoomable view, or a video thumbnail
 * with a video marker that opens a fuller preview on tap. The item must be given through
 * setFileInfo before the view is created, because it is kept only in a field and not in the
 * arguments. Without it, the host activity is finished. onDestroy drops the view references,
 * empties the ad container and clears Glide's memory cache.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.common.ZoomImageView;
import com.dralavia.videodownloaderforinstagram.myview.MyImageView;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;

import java.io.File;

import unnamed.DownloadTools;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener{
    private ZoomImageView zoomImage;
    private MyImageView previewImage;
    private RelativeLayout videoFlag;
    private FileInfo fileInfo;
    private LinearLayout nativeAdLayout;

    public ImagePreviewFragment (){
    }

    public static ImagePreviewFragment newInstance(int type) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("index", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView; the value isn't saved, so a fragment re-created by the
     * system has none.
     */
    public void setFileInfo(FileInfo fileInfo){
        this.fileInfo = fileInfo;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.item_multi,null);
        if(getActivity() == null || fileInfo == null){
            getActivity().finish();
            return view;
        }

        zoomImage = view.findViewById(R.id.image_preview);
        previewImage = view.findViewById(R.id.video_preview);
        videoFlag = view.findViewById(R.id.video_flag);
        nativeAdLayout = view.findViewById(R.id.native_ad_layout);

        // Types other than 0 and 1 load nothing, and the inflated layout is returned as is.
        switch (fileInfo.getFileType()){
            //图片
            case 0:
                //显示大图
                Glide.with(this)
                        .load(fileInfo.getFilePath())
                        .into(zoomImage);
                break;

            case 1:
                videoFlag.setVisibility(View.VISIBLE);
                // Prefers the local image saved for imageLink; only if that file is missing is
                // filePath loaded as the thumbnail.
                File file = new File(DownloadTools.getImageSavePath(getContext(), fileInfo.getImageLink()));
                if(file.exists()){
                    Glide.with(this)
                            .load(file)
                            .into(previewImage);
                }else {
                    Glide.with(this)
                            .load(fileInfo.getFilePath())
                            .into(previewImage);
                }
                // Only video items get a click listener, so onClick only ever sees video_preview.
                previewImage.setOnClickListener(this);
                break;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.video_preview:
                if(fileInfo != null){
                    DownloadTools.openMultiPreview(getContext(), fileInfo);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the view fields and emptying the ad layout lets them be released along with
        // this fragment.
        zoomImage = null;
        previewImage = null;
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
        }
        nativeAdLayout = null;

        Glide.get(getContext()).clearMemory();
    }
}
