/*
 * Shows the IR mode as a four-item choice and the smart-IR on and off light levels as sliders.
 * Each tap or release writes params, hands the whole params to configInterface.updateLensParams
 * and sends one request with that mode's elements. Both sliders share SMART_IR, so moving either
 * one sends the on and off levels together. restoreIrDefaults copies the three defaults and sends
 * both modes in one request.
 */
package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Arrays;

import unnamed.LensParams;
import unnamed.R;

/** IR: the IR mode and the smart-IR on / off light levels. */
public class DevIRConfigView extends DevConfigView {
    /**
     * The mode numbers appendIrItem switches on; they are not the order of the rows.
     */
    public static final int SMART_IR = 0;
    public static final int IR_MODE = 1;

    public Choice modeChoice;
    public SeekBar onLevelBar;
    public SeekBar offLevelBar;
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevIRConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps step through auto, day, night, smart and back to auto; a reported mode outside this
        // list leaves index -1, so the next tap lands on auto.
        modeChoice = addChoice(R.string.lens_ir_mode, Arrays.asList("auto", "day", "night", "smart"), v -> {
            params.irMode = v;
            onIrChanged(IR_MODE);
        });
        onLevelBar = addSlider(R.string.lens_ir_on_level, v -> {
            params.irOnLightLevel = v;
            onIrChanged(SMART_IR);
        });
        offLevelBar = addSlider(R.string.lens_ir_off_level, v -> {
            params.irOffLightLevel = v;
            onIrChanged(SMART_IR);
        });
    }

    public int getSMART_IR() {
        return SMART_IR;
    }

    public int getIR_MODE() {
        return IR_MODE;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showIrParams(LensParams params) {
        // Keeps the caller's params object, so the controls write straight into it.
        this.params = params;
        bindRows();
    }

    public void restoreIrDefaults(LensParams params) {
        this.params = params;
        // Copies the defaults before bindRows, so the rows and the request both carry them.
        params.irMode = params.defaultIrMode;
        params.irOnLightLevel = params.defaultIrOnLightLevel;
        params.irOffLightLevel = params.defaultIrOffLightLevel;
        bindRows();
        configInterface.updateLensParams(params);
        // One request with both level elements followed by irMode.
        send(SMART_IR, IR_MODE);
    }

    /**
     * Any mode other than the two constants appends nothing.
     */
    public void appendIrItem(StringBuffer buffer, LensParams params, int mode) {
        if (mode == SMART_IR) {
            buffer.append(LensParams.element("irOnLightLevel", params.irOnLightLevel));
            buffer.append(LensParams.element("irOffLightLevel", params.irOffLightLevel));
        } else if (mode == IR_MODE) {
            buffer.append(LensParams.element("irMode", params.irMode));
        }
    }

    @Override
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
        appendIrItem(buffer, params, mode);
    }

    @Override
    void bindRows() {
        // A null irMode hides the mode row, and -1 in a level hides its slider.
        bind(modeChoice, params.irMode);
        bind(onLevelBar, params.irOnLightLevel);
        bind(offLevelBar, params.irOffLightLevel);
    }

    private void onIrChanged(int mode) {
        // The interface gets the new values before the request is sent.
        configInterface.updateLensParams(params);
        send(mode);
    }

    public class ContentAdapter {
        public void refreshIrItems() {
            bindRows();
        }
    }
}
