package com.tvt.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import unnamed.ConfigDeviceInterface;
import unnamed.LensParams;

/**
 * The shared part of the lens-adjustment views: a vertical list of rows (a label and a control) built in
 * code, the popup's interface, the params last shown, and the edit request.
 */
public abstract class DevConfigView extends LinearLayout {
    public ConfigDeviceInterface configInterface;
    public LensParams params = new LensParams();

    public DevConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDeviceConfigInterface(ConfigDeviceInterface configInterface) {
        this.configInterface = configInterface;
    }

    /** Shows params in the rows. */
    abstract void bindRows();

    /** Appends the XML items of one mode; the views that send edits override it. */
    void appendItem(StringBuffer buffer, LensParams params, int mode) {
    }

    /** Sends one editChlVideoParam request holding the items of the given modes. */
    void send(int... modes) {
        StringBuffer xml = configInterface.buildXmlHeader();
        for (int mode : modes) {
            appendItem(xml, params, mode);
        }
        configInterface.sendColorItemCommand(configInterface.appendXmlFooter(xml).toString());
    }

    void addRow(int label, View control) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(control, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** A slider from 0 to 100 (until a range is known); onChange gets the value the user let go at. */
    SeekBar addSlider(int label, IntConsumer onChange) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onChange.accept(seekBar.getProgress());
            }
        });
        addRow(label, bar);
        return bar;
    }

    /** A switch; onChange gets 1 (on) or 0 (off) when the user toggles it. */
    Switch addSwitch(int label, IntConsumer onChange) {
        Switch toggle = new Switch(getContext());
        toggle.setOnClickListener(v -> onChange.accept(toggle.isChecked() ? 1 : 0));
        addRow(label, toggle);
        return toggle;
    }

    Choice addChoice(int label, List<String> items, Consumer<String> onChange) {
        Choice choice = new Choice();
        choice.items = items;
        choice.button.setOnClickListener(v -> {
            choice.index = (choice.index + 1) % choice.items.size();
            choice.button.setText(choice.value());
            onChange.accept(choice.value());
        });
        addRow(label, choice.button);
        return choice;
    }

    TextView addText(int label) {
        TextView text = new TextView(getContext());
        addRow(label, text);
        return text;
    }

    /** Shows or hides the row that holds control. */
    void showRow(View control, boolean visible) {
        ((View) control.getParent()).setVisibility(visible ? VISIBLE : GONE);
    }

    void bind(SeekBar bar, int value) {
        bar.setProgress(value);
        showRow(bar, value != -1);
    }

    void bind(Switch toggle, int value) {
        toggle.setChecked(value == 1);
        showRow(toggle, value != -1);
    }

    void bind(Choice choice, String value) {
        choice.show(value);
        showRow(choice.button, value != null);
    }

    void bind(TextView text, String value) {
        text.setText(value);
        showRow(text, value != null);
    }

    /** A button that steps through its items on each click and shows the current one. */
    public class Choice {
        public final Button button = new Button(getContext());
        public List<String> items = new ArrayList<>();
        public int index = -1;

        public String value() {
            return items.get(index);
        }

        public void show(String value) {
            index = items.indexOf(value);
            button.setText(value);
        }
    }
}
