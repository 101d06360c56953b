package com.tvt.network;

/** A screen that shows a loading indicator; both calls may come from any thread. */
public interface LoadingHost {
    void showLoadingDialog();

    void dismissLoadingDialog();
}
