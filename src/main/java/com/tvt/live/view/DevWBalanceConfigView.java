/*
 * Shows white balance as a mode choice filled from the device's list, plus X and Y sliders. Any
 * change writes params, passes mode, X and Y to configInterface.updateBalanceInfo and sends one
 * request. appendBalanceItem ignores its mode argument, so that request always holds all three
 * elements. The choice has no items until bindRows sees a balanceModeList.
 */
package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

import unnamed.LensParams;
import unnamed.R;

/** White balance: the mode (from the device's list) and its X / Y values. */
public class DevWBalanceConfigView extends DevConfigView {
    public static final int MODE_BALANCE = 0;

    public Choice modeChoice;
    public SeekBar xBar;
    public SeekBar yBar;
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevWBalanceConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with an empty list, which bindRows replaces once params carries the device's
        // modes.
        modeChoice = addChoice(R.string.lens_balance_mode, new ArrayList<>(), v -> {
            params.balanceMode = v;
            onBalanceChanged();
        });
        xBar = addSlider(R.string.lens_balance_x, v -> {
            params.balanceX = v;
            onBalanceChanged();
        });
        yBar = addSlider(R.string.lens_balance_y, v -> {
            params.balanceY = v;
            onBalanceChanged();
        });
    }

    public int getMODE_BALANCE() {
        return MODE_BALANCE;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showBalanceParams(LensParams params) {
        this.params = params;
        bindRows();
    }

    public void appendBalanceItem(StringBuffer buffer, LensParams params, int mode) {
        // Writes all three elements whatever mode is, so X and Y always go along with a mode
        // change.
        buffer.append(LensParams.element("balanceMode", params.balanceMode));
        buffer.append(LensParams.element("balanceX", params.balanceX));
        buffer.append(LensParams.element("balanceY", params.balanceY));
    }

    @Override
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
        appendBalanceItem(buffer, params, mode);
    }

    @Override
    void bindRows() {
        // A null list keeps the previous items, and a non-null list is used as is rather than
        // copied.
        if (params.balanceModeList != null) {
            modeChoice.items = params.balanceModeList;
        }
        // Binding after the items are set lets show find the mode's index in the new list; a mode
        // not in it leaves index -1, so the next tap picks the first item.
        bind(modeChoice, params.balanceMode);
        bind(xBar, params.balanceX);
        bind(yBar, params.balanceY);
    }

    private void onBalanceChanged() {
        configInterface.updateBalanceInfo(params.balanceMode, params.balanceX, params.balanceY);
        send(MODE_BALANCE);
    }

    public class ContentAdapter {
        public void refreshBalanceItems() {
            bindRows();
        }
    }
}
