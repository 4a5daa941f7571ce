// Stand-in for the enicqq picture picker's ImageConfig (not served by any registry): the picker's settings,
// and the grid of picked pictures (with an add cell) that build() puts into the given container.
package com.enicqq.selectpicturepickerslibrary;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.enicqq.selectpicturepickerslibrary.container.RecyclerViewSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageConfig {

    private static final int GRID_COLUMNS = 4;

    final int maxSize;
    final int requestCode;
    private final RecyclerViewSimpleAdapter mContainerAdapter;

    private ImageConfig(Builder builder) {
        maxSize = builder.mutiSelect ? builder.mutiSelectMaxSize : 1;
        requestCode = builder.requestCode;
        mContainerAdapter = new RecyclerViewSimpleAdapter(builder.loader, builder.pathList, maxSize);
        if (builder.container != null) {
            Context context = builder.container.getContext();
            // The picked list is refilled by the screen while the picker is open, so the grid
            // redraws when its window has focus again.
            RecyclerView grid = new RecyclerView(context) {
                @Override
                public void onWindowFocusChanged(boolean hasWindowFocus) {
                    super.onWindowFocusChanged(hasWindowFocus);
                    if (hasWindowFocus) {
                        mContainerAdapter.notifyDataSetChanged();
                    }
                }
            };
            grid.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
            grid.setAdapter(mContainerAdapter);
            builder.container.addView(grid, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public RecyclerViewSimpleAdapter getContainerAdapter() {
        return mContainerAdapter;
    }

    /**
     * The colours, camera and file path set the stand-in picker's own screen, which it does not draw;
     * they are taken and not used.
     */
    public static class Builder {

        private final ImageLoader loader;
        private boolean mutiSelect;
        private int mutiSelectMaxSize = 9;
        private ViewGroup container;
        private List<String> pathList = new ArrayList<String>();
        private int requestCode;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int max) {
            mutiSelectMaxSize = max;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * The list of picked paths; the grid shows this same list object.
         */
        public Builder pathList(List<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        public Builder filePath(String path) {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
