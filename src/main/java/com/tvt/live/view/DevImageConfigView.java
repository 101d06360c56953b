/*
 * Shows shift, WDR, denoise, sharpen and backlight compensation, with level sliders for WDR,
 * sharpen and BLC. A control writes its field in params, passes params to
 * configInterface.updateImageParams and sends one request for its group. A switch and its level
 * share one mode, so their request carries both. blcLevel is kept as text and parsed back for its
 * slider, and a null or -1 field hides its row.
 */
package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.Switch;

import java.util.Arrays;

import unnamed.LensParams;
import unnamed.R;

/** Image: shift, WDR (+ level), denoise, sharpen (+ level), backlight compensation (+ level). */
public class DevImageConfigView extends DevConfigView {
    /**
     * The mode numbers group the elements appendImageItem writes; each level slider sends under
     * its switch's mode.
     */
    public static final int MODE_SHIFT = 0;
    public static final int MODE_WDR = 1;
    public static final int MODE_DENOISE = 2;
    public static final int MODE_SHARPEN = 3;
    public static final int MODE_BLC = 4;

    public Switch shiftSwitch;
    public Switch wdrSwitch;
    public SeekBar wdrLevelBar;
    public SeekBar denoiseBar;
    public Switch sharpenSwitch;
    public SeekBar sharpenLevelBar;
    public Choice blcChoice;
    public SeekBar blcLevelBar;
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevImageConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shiftSwitch = addSwitch(R.string.lens_shift, on -> {
            // on is 1 or 0, stored as the int shift value.
            params.shift = on;
            onImageChanged(MODE_SHIFT);
        });
        wdrSwitch = addSwitch(R.string.lens_wdr, on -> {
            params.wdr = on;
            onImageChanged(MODE_WDR);
        });
        wdrLevelBar = addSlider(R.string.lens_wdr_level, v -> {
            params.wdrLevel = v;
            onImageChanged(MODE_WDR);
        });
        denoiseBar = addSlider(R.string.lens_denoise, v -> {
            params.denoise = v;
            onImageChanged(MODE_DENOISE);
        });
        sharpenSwitch = addSwitch(R.string.lens_sharpen, on -> {
            params.sharpen = on;
            onImageChanged(MODE_SHARPEN);
        });
        sharpenLevelBar = addSlider(R.string.lens_sharpen_level, v -> {
            params.sharpenLevel = v;
            onImageChanged(MODE_SHARPEN);
        });
        // Taps step through off, BLC, HLC and back; a reported mode not in the list starts the
        // next tap at off.
        blcChoice = addChoice(R.string.lens_blc, Arrays.asList("off", "BLC", "HLC"), v -> {
            params.blcMode = v;
            onImageChanged(MODE_BLC);
        });
        blcLevelBar = addSlider(R.string.lens_blc_level, v -> {
            // Stored as text, so 40 becomes "40", which bindRows parses back.
            params.blcLevel = String.valueOf(v);
            onImageChanged(MODE_BLC);
        });
    }

    public int getMODE_SHIFT() {
        return MODE_SHIFT;
    }

    public int getMODE_WDR() {
        return MODE_WDR;
    }

    public int getMODE_DENOISE() {
        return MODE_DENOISE;
    }

    public int getMODE_SHARPEN() {
        return MODE_SHARPEN;
    }

    public int getMODE_BLC() {
        return MODE_BLC;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showImageParams(LensParams params) {
        this.params = params;
        bindRows();
    }

    public void appendImageItem(StringBuffer buffer, LensParams params, int mode) {
        // Shift and WDR add their level only when it is not -1, so a device with no level gets no
        // level element.
        if (mode == MODE_SHIFT) {
            buffer.append(LensParams.element("shift", params.shift));
            if (params.shiftLevel != -1) {
                buffer.append(LensParams.element("shiftLevel", params.shiftLevel));
            }
        } else if (mode == MODE_WDR) {
            buffer.append(LensParams.element("wdr", params.wdr));
            if (params.wdrLevel != -1) {
                buffer.append(LensParams.element("wdrLevel", params.wdrLevel));
            }
        } else if (mode == MODE_DENOISE) {
            buffer.append(LensParams.element("denoise", params.denoise));
        } else if (mode == MODE_SHARPEN) {
            // Unlike shift and WDR, sharpenLevel is written with no -1 check.
            buffer.append(LensParams.element("sharpen", params.sharpen));
            buffer.append(LensParams.element("sharpenLevel", params.sharpenLevel));
        } else if (mode == MODE_BLC) {
            // Each BLC element is written only when it is non-null; blcSetting has no row here and
            // is sent as params holds it.
            if (params.blcMode != null) {
                buffer.append(LensParams.element("blcMode", params.blcMode));
            }
            if (params.blcLevel != null) {
                buffer.append(LensParams.element("blcLevel", params.blcLevel));
            }
            if (params.blcSetting != null) {
                buffer.append(LensParams.element("blcSetting", params.blcSetting));
            }
        }
    }

    @Override
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
        appendImageItem(buffer, params, mode);
    }

    @Override
    void bindRows() {
        bind(shiftSwitch, params.shift);
        bind(wdrSwitch, params.wdr);
        bind(wdrLevelBar, params.wdrLevel);
        bind(denoiseBar, params.denoise);
        bind(sharpenSwitch, params.sharpen);
        bind(sharpenLevelBar, params.sharpenLevel);
        bind(blcChoice, params.blcMode);
        // blcLevel is the level's number as text
        bind(blcLevelBar, params.blcLevel == null ? -1 : Integer.parseInt(params.blcLevel));
    }

    private void onImageChanged(int mode) {
        // Rows are not rebound, since the control already shows the user's value.
        configInterface.updateImageParams(params);
        send(mode);
    }

    public class ContentAdapter {
        public void refreshImageItems() {
            bindRows();
        }
    }
}
