/*
 * Shows a channel's brightness, contrast, hue and saturation as four sliders and writes each
 * release into params, mirroring all four to configInterface. For any display type but 7, a
 * release also sends one request holding that value. For type 7, edits stay in params until
 * saveColorChanges sends all four if they differ from saved, or until discardColorChanges puts
 * saved back. saved is reset whenever values are shown, restored or saved.
 */
package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Arrays;

import unnamed.ChannelConfig;
import unnamed.LensParams;
import unnamed.R;

/** Colour: brightness, contrast, hue, saturation. Device type 7 sends its edits only on save. */
public class DevColorConfigView extends DevConfigView {
    /**
     * The mode numbers select the element appendColorItem writes and also match the slots of
     * current() and saved: 0 brightness, 1 contrast, 2 hue, 3 saturation.
     */
    public static final int MODE_BRIGHTNESS = 0;
    public static final int MODE_CONTRAST = 1;
    public static final int MODE_HUE = 2;
    public static final int MODE_SATURATION = 3;

    public SeekBar brightnessBar;
    public SeekBar contrastBar;
    public SeekBar hueBar;
    public SeekBar saturationBar;
    /** The values last shown or saved: what a save compares with and a discard goes back to. */
    public int[] saved = {-1, -1, -1, -1};
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevColorConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each slider stores the released value in params first, so onColorChanged and send read
        // the new value.
        brightnessBar = addSlider(R.string.lens_brightness, v -> {
            params.brightness = v;
            onColorChanged(MODE_BRIGHTNESS);
        });
        contrastBar = addSlider(R.string.lens_contrast, v -> {
            params.contrast = v;
            onColorChanged(MODE_CONTRAST);
        });
        hueBar = addSlider(R.string.lens_hue, v -> {
            params.hue = v;
            onColorChanged(MODE_HUE);
        });
        saturationBar = addSlider(R.string.lens_saturation, v -> {
            params.saturation = v;
            onColorChanged(MODE_SATURATION);
        });
    }

    public int getMODE_BRIGHTNESS() {
        return MODE_BRIGHTNESS;
    }

    public int getMODE_CONTRAST() {
        return MODE_CONTRAST;
    }

    public int getMODE_HUE() {
        return MODE_HUE;
    }

    public int getMODE_SATURATION() {
        return MODE_SATURATION;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showColorParams(LensParams params) {
        this.params = params;
        // Makes the incoming values the baseline, so a save straight after finds nothing changed
        // and sends nothing.
        saved = current();
        bindRows();
    }

    /** The colour values of the HTTP image config. */
    public void applyChannelConfig(ChannelConfig config) {
        // Goes through showColors, so these values also become saved and need no save.
        showColors(config.brightness, config.contrast, config.hue, config.saturation);
    }

    /** value packs the maxima: brightness << 24 | contrast << 16 | saturation << 8 | hue; subMode 0 = all. */
    public void applyColorRange(int subMode, int value) {
        // -1 or any subMode other than 0 leaves the sliders with their current maxima, which are
        // 100 until first set.
        if (value == -1 || subMode != 0) {
            return;
        }
        // For example, 0x64326432 gives brightness 100, contrast 50, saturation 100 and hue 50;
        // the & 0xFF keeps each byte in 0..255 even when a top byte of 128 or more makes value
        // negative.
        brightnessBar.setMax((value >> 24) & 0xFF);
        contrastBar.setMax((value >> 16) & 0xFF);
        saturationBar.setMax((value >> 8) & 0xFF);
        hueBar.setMax(value & 0xFF);
    }

    public void restoreColorDefaults(LensParams params) {
        this.params = params;
        // Makes the defaults both the shown and the saved values, then sends all four in one
        // request whatever the display type.
        showColors(params.defaultBrightness, params.defaultContrast, params.defaultHue, params.defaultSaturation);
        configInterface.updateColorValues(params.brightness, params.contrast, params.hue, params.saturation);
        send(MODE_BRIGHTNESS, MODE_CONTRAST, MODE_HUE, MODE_SATURATION);
    }

    public void saveColorChanges() {
        // Compares the four slots in order; if nothing moved since the last show or save, no
        // request goes out.
        if (!Arrays.equals(saved, current())) {
            // saved is taken before sending, so a second save with no new edits sends nothing.
            saved = current();
            send(MODE_BRIGHTNESS, MODE_CONTRAST, MODE_HUE, MODE_SATURATION);
        }
    }

    public void discardColorChanges() {
        // Restores the baseline by slot (0 brightness through 3 saturation), rebinds the sliders
        // and mirrors the values to configInterface, and sends no request.
        params.brightness = saved[0];
        params.contrast = saved[1];
        params.hue = saved[2];
        params.saturation = saved[3];
        bindRows();
        configInterface.updateColorValues(params.brightness, params.contrast, params.hue, params.saturation);
    }

    /**
     * Writes one element for a mode from 0 to 3; any other mode appends nothing.
     */
    public void appendColorItem(StringBuffer buffer, LensParams params, int mode) {
        if (mode == MODE_BRIGHTNESS) {
            buffer.append(LensParams.element("brightness", params.brightness));
        } else if (mode == MODE_CONTRAST) {
            buffer.append(LensParams.element("contrast", params.contrast));
        } else if (mode == MODE_HUE) {
            buffer.append(LensParams.element("hue", params.hue));
        } else if (mode == MODE_SATURATION) {
            buffer.append(LensParams.element("saturation", params.saturation));
        }
    }

    @Override
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
        appendColorItem(buffer, params, mode);
    }

    @Override
    void bindRows() {
        bind(brightnessBar, params.brightness);
        bind(contrastBar, params.contrast);
        bind(hueBar, params.hue);
        bind(saturationBar, params.saturation);
    }

    /** Sets and shows the four values as the last shown ones. */
    private void showColors(int brightness, int contrast, int hue, int saturation) {
        params.brightness = brightness;
        params.contrast = contrast;
        params.hue = hue;
        params.saturation = saturation;
        saved = current();
        bindRows();
    }

    private int[] current() {
        // Builds a new array on each call, so saved keeps its ints when params changes later.
        return new int[]{params.brightness, params.contrast, params.hue, params.saturation};
    }

    private void onColorChanged(int mode) {
        configInterface.updateColorValues(params.brightness, params.contrast, params.hue, params.saturation);
        // For display type 7 the edit stays local and reaches the device only through
        // saveColorChanges or restoreColorDefaults.
        if (configInterface.getDisplayType() != 7) {
            send(mode);
        }
    }

    public class ContentAdapter {
        public void refreshColorItems() {
            bindRows();
        }
    }
}
