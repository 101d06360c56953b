/*
 * Builds the AZ lens tab: a three-item mode button, a one-time-focus button, the IR-change-focus
 * switch and three read-only text rows. Taps go straight to configInterface, and unlike the other
 * lens views it never calls send, so it builds no edit request. showAzFocusParams stores the
 * params and bean and rebinds, and bindRows hides each row whose value is -1 or null.
 */
package com.tvt.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import com.tvt.live.popup.bean.IPCAZValue;

import unnamed.LensParams;
import unnamed.R;

/**
 * AZ lens: what a pinch on the video drives (zoom, focus or nothing), one-time focus, the IR-change-focus
 * switch, and the device's focus type and time interval.
 */
public class DevAZFocusConfigView extends DevConfigView {
    public Choice modeChoice;
    public Switch irSwitch;
    public TextView focusTypeText;
    public TextView intervalText;
    public TextView intervalListText;
    /**
     * Starts as an empty bean, so a bindRows before showAzFocusParams sees -1 and nulls and hides
     * the switch and the text rows.
     */
    public IPCAZValue azValue = new IPCAZValue();
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevAZFocusConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // items in the order of getCurModeType: 0 zoom, 1 focus, then none
        modeChoice = addChoice(R.string.lens_az_mode, Arrays.asList(context.getString(R.string.lens_zoom),
                context.getString(R.string.lens_focus), context.getString(R.string.lens_none)),
                v -> configInterface.setLayoutTouchEnabled(getCurModeType() != -1));
        // Starts on none, so getCurModeType returns -1 until a tap; the first tap moves index 2 to
        // (2 + 1) % 3 = 0, which is zoom.
        modeChoice.show(context.getString(R.string.lens_none));

        Button focusButton = new Button(context);
        focusButton.setText(R.string.lens_focus_now);
        focusButton.setOnClickListener(v -> configInterface.onOneTimeFocus());
        addRow(R.string.lens_one_time_focus, focusButton);

        // on is 1 or 0 from addSwitch; on == 1 also turns day-night auto on, and 0 turns it off.
        irSwitch = addSwitch(R.string.lens_ir_change_focus, on -> {
            configInterface.setIrChangeFocusSwitch(on);
            configInterface.setDayNightAuto(on == 1);
        });
        focusTypeText = addText(R.string.lens_focus_type);
        intervalText = addText(R.string.lens_time_interval);
        intervalListText = addText(R.string.lens_time_interval_list);
    }

    /** 0 zoom, 1 focus, -1 none. */
    public int getCurModeType() {
        // Index 2 maps to -1 and 0 or 1 pass through; an index of -1, left by show with a label
        // not in the list, also comes back as -1.
        return modeChoice.index == 2 ? -1 : modeChoice.index;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showAzFocusParams(LensParams params, IPCAZValue azValue) {
        this.params = params;
        // Keeps the caller's bean instead of copying it, so later changes to it show on the next
        // bindRows.
        this.azValue = azValue;
        bindRows();
    }

    @Override
    void bindRows() {
        bind(irSwitch, azValue.getM_iIRChangeFoucsSwitch());
        bind(focusTypeText, azValue.getM_strFocusType());
        bind(intervalText, azValue.getM_strTimeInterval());
        // A null array hides the row; a one-item array shows that item alone, with no separator.
        bind(intervalListText, azValue.getM_strTimeIntervalList() == null ? null
                : TextUtils.join(", ", azValue.getM_strTimeIntervalList()));
    }

    public class ContentAdapter {
        /**
         * Rebinds from the current bean but leaves modeChoice alone, so the mode stays as the user
         * left it.
         */
        public void refreshAzFocusItems() {
            bindRows();
            // back on this tab: a chosen zoom / focus mode takes the gesture again
            configInterface.setLayoutTouchEnabled(getCurModeType() != -1);
        }
    }
}
