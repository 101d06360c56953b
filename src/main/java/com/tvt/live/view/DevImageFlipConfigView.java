/*
 * Shows mirror and flip as two switches. A toggle stores 1 or 0 in params, passes both values to
 * configInterface.updateMirrorFlip (flip first) and sends one request with only the toggled
 * element. showFlipParams keeps the caller's params and rebinds, hiding a switch whose value is
 * -1.
 */
package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import unnamed.LensParams;
import unnamed.R;

/** Mirror and flip. */
public class DevImageFlipConfigView extends DevConfigView {
    /**
     * These select the single element appendFlipItem writes; other values write nothing.
     */
    public static final int MODE_MIRROR = 0;
    public static final int MODE_FLIP = 1;

    public Switch mirrorSwitch;
    public Switch flipSwitch;
    public final ContentAdapter contentAdapter = new ContentAdapter();

    public DevImageFlipConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mirrorSwitch = addSwitch(R.string.lens_mirror, on -> {
            params.mirror = on;
            onFlipChanged(MODE_MIRROR);
        });
        flipSwitch = addSwitch(R.string.lens_flip, on -> {
            params.flip = on;
            onFlipChanged(MODE_FLIP);
        });
    }

    public int getMODE_MIRROR() {
        return MODE_MIRROR;
    }

    public int getMODE_FLIP() {
        return MODE_FLIP;
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void showFlipParams(LensParams params) {
        this.params = params;
        bindRows();
    }

    public void appendFlipItem(StringBuffer buffer, LensParams params, int mode) {
        if (mode == MODE_MIRROR) {
            buffer.append(LensParams.element("mirror", params.mirror));
        } else if (mode == MODE_FLIP) {
            buffer.append(LensParams.element("flip", params.flip));
        }
    }

    @Override
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
        appendFlipItem(buffer, params, mode);
    }

    @Override
    void bindRows() {
        bind(mirrorSwitch, params.mirror);
        bind(flipSwitch, params.flip);
    }

    private void onFlipChanged(int mode) {
        // Both values go to the interface on every toggle, the unchanged one included.
        configInterface.updateMirrorFlip(params.flip, params.mirror);
        send(mode);
    }

    public class ContentAdapter {
        public void refreshFlipItems() {
            bindRows();
        }
    }
}
